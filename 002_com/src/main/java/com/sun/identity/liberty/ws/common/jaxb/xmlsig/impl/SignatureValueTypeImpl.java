package com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl;

import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallableObject;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallingContext;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallingEventHandler;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.Util;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.ValidatableObject;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.XMLSerializable;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.XMLSerializer;
import com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignatureValueType;

import org.braledex.openam.sdk.internal.com.sun.msv.datatype.xsd.Base64BinaryType;
import org.braledex.openam.sdk.internal.com.sun.msv.grammar.Grammar;
import org.braledex.openam.sdk.internal.com.sun.msv.verifier.DocumentDeclaration;
import org.braledex.openam.sdk.internal.com.sun.msv.verifier.regexp.REDocumentDeclaration;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.JAXBObject;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.WhiteSpaceProcessor;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.marshaller.IdentifiableObject;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.validator.SchemaDeserializer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Java content class for SignatureValueType.
 */
public class SignatureValueTypeImpl implements SignatureValueType,
    JAXBObject,
    UnmarshallableObject,
    XMLSerializable,
    IdentifiableObject,
    ValidatableObject {
    
    protected byte[] _Value;
    protected java.lang.String _Id;
    public final static java.lang.Class version =
        (JAXBVersion.class);
    private static final java.lang.Class
        PRIMARY_INTERFACE_CLASS() {
            return
                (SignatureValueType.class);
        }
    
    /**
     * Java property value named value .
     */
    public byte[] getValue() {
        return _Value;
    }
    
    /**
     * Java property value named value .
     */
    public void setValue(byte[] value) {
        _Value = value;
    }
    
    /**
     * Internal usage only.
     */
    public String getId() {
        return _Id;
    }
    
    /**
     * Internal usage only.
     */
    public void setId(String value) {
        _Id = value;
    }
    
    /**
     * Returns the unmarshaller object for this derived class.
     * 
     * This method shall be implemented by a derived class.
     * This method needs to know the derived class (more precisely,
     * the unmarshaller) that it needs to know the derived unmarshaller to create. 
     * It also needs to know about the schema derivation.
     * This is not possible/realistic with multi-level inheritance, thus
     * derived classes need to override this method.
     */
    public UnmarshallingEventHandler createUnmarshaller(
                                                        UnmarshallingContext context) {
        return new Unmarshaller(context);
    }
    
    public void serializeBody(XMLSerializer context)
        throws SAXException {
        try {
            context.text(
                         Base64BinaryType.save(
                                               ((byte[]) _Value)),
                         "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(
                                                this,
                                                e,
                                                context);
        }
    }
    
    public void serializeAttributes(XMLSerializer context)
        throws SAXException {
        if (_Id != null) {

            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id),
                             "");
            } catch (Exception e) {
                Util.handlePrintConversionException(
                                                    this,
                                                    e,
                                                    context);
            }
            context.endAttribute();
        }
    }
    
    public void serializeURIs(XMLSerializer context)
        throws SAXException {
    }
    
    /**
     * Internal usage only
     */
    public java.lang.String ____jaxb____getId() {
        return _Id;
    }
    
    /**
     * Returns the Java interface that represents this class.
     */
    public java.lang.Class getPrimaryInterface() {
        return
            (SignatureValueType.class);
    }

    private static Grammar schemaFragment;
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.
                deserialize(
                            "");
        }
        return new REDocumentDeclaration(
                                         schemaFragment);
    }
    
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
        
        
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----");
        }
        
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        public java.lang.Object owner() {
            return (SignatureValueTypeImpl.this);
        }
        
        public void enterElement(java.lang.String ___uri,
                                 java.lang.String ___local, java.lang.String ___qname,
                                 Attributes attributes)
            throws SAXException {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case 0:
                        attIdx = context.getAttribute(
                                                      "", "");
                        if (attIdx >= 0) {
                            final java.lang.String vv = context.eatAttribute(
                                                                             attIdx);
                            state = 3;
                            eatText1(vv);
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case 4:
                        revertToParentFromEnterElement(___uri,
                                                       ___local, ___qname, attributes);
                        return;
                }
                super.enterElement(___uri, ___local, ___qname,
                                   attributes);
                break;
            }
        }
        private void eatText1(java.lang.String value)
            throws SAXException {
            try {
                SignatureValueTypeImpl.this._Id =
                    context.addToIdTable(WhiteSpaceProcessor.collapse(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        
        public void leaveElement(java.lang.String ___uri,
                                 java.lang.String ___local, java.lang.String ___qname)
            throws SAXException {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case 0:
                        attIdx = context.getAttribute(
                                                      "", "");
                        if (attIdx >= 0) {
                            final java.lang.String vv = context.eatAttribute(
                                                                             attIdx);
                            state = 3;
                            eatText1(vv);
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case 4:
                        revertToParentFromLeaveElement(___uri,
                                                       ___local, ___qname);
                        return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }
        
        public void enterAttribute(java.lang.String ___uri,
                                   java.lang.String ___local, java.lang.String ___qname)
            throws SAXException {
            outer:
            while (true) {
                switch (state) {
                    case 0:
                        if (((___local == "") && (___uri == ""))) {
                            state = 1;
                            return;
                        }
                        state = 3;
                        continue outer;
                    case 4:
                        revertToParentFromEnterAttribute(___uri,
                                                         ___local, ___qname);
                        return;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }
        
        public void leaveAttribute(java.lang.String ___uri,
                                   java.lang.String ___local, java.lang.String ___qname)
            throws SAXException {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case 2:
                        if (((___local == "") && (___uri == ""))) {
                            state = 3;
                            return;
                        }
                        break;
                    case 0:
                        attIdx = context.getAttribute(
                                                      "", "");
                        if (attIdx >= 0) {
                            final java.lang.String vv = context.eatAttribute(
                                                                             attIdx);
                            state = 3;
                            eatText1(vv);
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case 4:
                        revertToParentFromLeaveAttribute(___uri,
                                                         ___local, ___qname);
                        return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }
        
        public void handleText(java.lang.String value)
            throws SAXException {
            try {
                int attIdx;
                outer:
                while (true) {
                    switch (state) {
                        case 1:
                            state = 2;
                            eatText1(value);
                            return;
                        case 0:
                            attIdx = context.getAttribute(
                                                          "", "");
                            if (attIdx >= 0) {
                                final java.lang.String vv = context.
                                    eatAttribute(attIdx);
                                state = 3;
                                eatText1(vv);
                                continue outer;
                            }
                            state = 3;
                            continue outer;
                        case 3:
                            state = 4;
                            eatText2(value);
                            return;
                        case 4:
                            revertToParentFromText(value);
                            return;
                    }
                    break;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
        private void eatText2(java.lang.String value)
            throws SAXException {
            try {
                SignatureValueTypeImpl.this._Value =
                    Base64BinaryType.load(
                                          WhiteSpaceProcessor.collapse(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
    }
    
}
