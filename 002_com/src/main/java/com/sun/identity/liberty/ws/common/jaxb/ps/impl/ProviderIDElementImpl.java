package com.sun.identity.liberty.ws.common.jaxb.ps.impl;

import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallableObject;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallingContext;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallingEventHandler;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.Util;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.ValidatableObject;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.XMLSerializable;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.XMLSerializer;
import com.sun.identity.liberty.ws.common.jaxb.ps.ProviderIDElement;

import org.braledex.openam.sdk.internal.com.sun.msv.grammar.Grammar;
import org.braledex.openam.sdk.internal.com.sun.msv.verifier.DocumentDeclaration;
import org.braledex.openam.sdk.internal.com.sun.msv.verifier.regexp.REDocumentDeclaration;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.JAXBObject;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.RIElement;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.WhiteSpaceProcessor;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.validator.SchemaDeserializer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProviderIDElementImpl implements ProviderIDElement, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

	public static final java.lang.Class version = JAXBVersion.class;

    public ProviderIDElementImpl() { super(); }
    public ProviderIDElementImpl(String _Value) { super(); this._Value = _Value; }
    protected String _Value;

// value property

    public String getValue() {
        return _Value;
    }
    public void setValue( String value ) {
        _Value = value;
    }

// org.braledex.openam.sdk.internal.com.sun.xml.bind.JAXBObject implementation **********************************************

    public String ____jaxb_ri____getNamespaceURI() { return "";    }
    public String ____jaxb_ri____getLocalName() { return "ProviderID";    }
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ProviderIDElementImpl.Unmarshaller(context);
    }

    private static final java.lang.Class	PRIMARY_INTERFACE_CLASS() { return com.sun.identity.liberty.ws.common.jaxb.ps.ProviderIDElement.class; }

// serialization methods **********************************************

    public void serializeBody(XMLSerializer context) throws SAXException  {
        context.startElement("", "ProviderID");
        context.endNamespaceDecls();

        context.endAttributes();

 {

     try {
         context.text(((String) _Value), "Value" );
     } catch( Exception e ) {
         Util.handlePrintConversionException(this,e,context);
     }
 }
        context.endElement();

    }

    public void serializeAttributes(XMLSerializer context) throws SAXException  {
    }

    public void serializeURIs(XMLSerializer context) throws SAXException  {
    }

    public Class getPrimaryInterface() { return com.sun.identity.liberty.ws.common.jaxb.ps.ProviderIDElement.class; }

// Unmarshaller implementation **********************************************

    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context,"----");
        }
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            this.state = startState;
        }

        public Object owner() { return ProviderIDElementImpl.this; }

        // state: 1
        private static final int BODY_VALUE = 1;
        // state: 2
        private static final int AFTER_BODY_VALUE = 2;
        // state: 3
        private static final int REVERT_TO_PARENT = 3;

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts__)
            throws SAXException {
            switch( state ) {
                case 0:
                    if( "ProviderID" == ___local && "" == ___uri ) {
                        context.pushAttributes(__atts__, true);
                        state = BODY_VALUE;
                        return;
                    }
                    break;
                case REVERT_TO_PARENT:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts__);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname,__atts__);
        }
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException {
            switch( state ) {
                case AFTER_BODY_VALUE:
                    if( "ProviderID" == ___local && "" == ___uri ) {
                        context.popAttributes();
                        state = REVERT_TO_PARENT;
                        return;
                    }
                    break;
                case REVERT_TO_PARENT:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
            switch( state ) {
                case REVERT_TO_PARENT:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
            switch( state ) {
                case REVERT_TO_PARENT:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }
        public void handleText(String str)
            throws SAXException {
            try {
                switch( state ) {
                    case BODY_VALUE:
                        state = AFTER_BODY_VALUE;
                        eatText1(str);
                        return;
                    case REVERT_TO_PARENT:
                        revertToParentFromText(str);
                        return;
                }
            } catch( RuntimeException e ) {
                handleUnexpectedTextException(str,e);
            }
        }
        // stores the whitespace-collapsed element text as the value
        private void eatText1(java.lang.String value) throws SAXException {
            try {
                _Value = WhiteSpaceProcessor.collapse(value);
            } catch( Exception e ) {
                handleParseConversionException(e);
            }
        }

    }

    private static Grammar schemaFragment;
    public DocumentDeclaration createRawValidator() {
        if(schemaFragment==null)    schemaFragment = SchemaDeserializer.deserialize(
             ""
          );
        return new REDocumentDeclaration(schemaFragment);
    }

}
