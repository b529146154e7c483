package com.sun.identity.liberty.ws.common.jaxb.ps.impl;

import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallableObject;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallingContext;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallingEventHandler;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.Util;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.ValidatableObject;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.XMLSerializable;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.XMLSerializer;
import com.sun.identity.liberty.ws.common.jaxb.ps.GetCompleteElement;

import org.braledex.openam.sdk.internal.com.sun.msv.grammar.Grammar;
import org.braledex.openam.sdk.internal.com.sun.msv.verifier.DocumentDeclaration;
import org.braledex.openam.sdk.internal.com.sun.msv.verifier.regexp.REDocumentDeclaration;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.JAXBObject;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.RIElement;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.WhiteSpaceProcessor;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.validator.SchemaDeserializer;
import org.xml.sax.SAXException;

public class GetCompleteElementImpl implements com.sun.identity.liberty.ws.common.jaxb.ps.GetCompleteElement, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    protected String _Value;
    public static final java.lang.Class version = (JAXBVersion.class);
    private static Grammar schemaFragment;

    public GetCompleteElementImpl() {
        super();
    }

    public GetCompleteElementImpl(final String value) {
        super();
        _Value = value;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (com.sun.identity.liberty.ws.common.jaxb.ps.GetCompleteElement.class);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "GetComplete";
    }

    public java.lang.String getValue() {
        return _Value;
    }

    public void setValue(final java.lang.String value) {
        _Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(final UnmarshallingContext context) {
        return new GetCompleteElementImpl.Unmarshaller(context);
    }

    public void serializeBody(final XMLSerializer context) throws SAXException {
        context.startElement("", "GetComplete");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value, "Value");
        } catch (final Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(final XMLSerializer context) throws SAXException {
    }

    public void serializeURIs(final XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return (GetCompleteElement.class);
    }

    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return (new REDocumentDeclaration(schemaFragment));
    }

    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(final UnmarshallingContext context) {
            super(context, "----");
        }

        protected Unmarshaller(final UnmarshallingContext context, final int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return (GetCompleteElementImpl.this);
        }

        public void enterElement(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname, final org.xml.sax.Attributes __atts) throws SAXException {
            switch (state) {
                case  0 :
                    if (("GetComplete" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname) throws SAXException {
            switch (state) {
                case  2 :
                    if (("GetComplete" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname) throws SAXException {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return;
            }
        }

        public void leaveAttribute(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname) throws SAXException {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;
            }
        }

        public void handleText(final java.lang.String value) throws SAXException {
            try {
                switch (state) {
                    case  1 :
                        state = 2;
                        eatText1(value);
                        return;
                    case  3 :
                        revertToParentFromText(value);
                        return;
                }
            } catch (final RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(final java.lang.String value) throws SAXException {
            try {
                GetCompleteElementImpl.this._Value = WhiteSpaceProcessor.collapse(value);
            } catch (final Exception e) {
                handleParseConversionException(e);
            }
        }
    }
}
