package com.sun.identity.liberty.ws.paos.jaxb.impl;

import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallableObject;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallingContext;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallingEventHandler;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.ValidatableObject;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.XMLSerializable;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.XMLSerializer;
import com.sun.identity.liberty.ws.paos.jaxb.ExtensionType;

import java.util.ArrayList;
import java.util.List;

import org.braledex.openam.sdk.internal.com.sun.msv.grammar.Grammar;
import org.braledex.openam.sdk.internal.com.sun.msv.verifier.DocumentDeclaration;
import org.braledex.openam.sdk.internal.com.sun.msv.verifier.regexp.REDocumentDeclaration;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.JAXBObject;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.util.ListImpl;
import org.braledex.openam.sdk.internal.com.sun.xml.bind.validator.SchemaDeserializer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Java content class for ExtensionType complex type.
 */
public class ExtensionTypeImpl implements ExtensionType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    protected ListImpl _Any;
    /**
     * The default value of the version property.
     */
    public final static java.lang.Class version = JAXBVersion.class;

    private static Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return ExtensionType.class;
    }

    protected ListImpl _getAny() {
        if (_Any == null) {
            _Any = new ListImpl(new ArrayList());
        }
        return _Any;
    }

    /**
     * Get the value of the any property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is no <CODE>set</CODE> method.
     * <p>
     * Objects of the following type(s) are allowed in the list
     * <CODE>{@link Object }</CODE>
     * 
     * 
     * @return
     *     Returns a reference to the live list.
     */
    public List getAny() {
        return _getAny();
    }

    /**
     * Create an instance of the unmarshaller.
     * This method is used from the generated code.
     * 
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ExtensionTypeImpl.Unmarshaller(context);
    }


    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx1 = 0;
        int len1 = ((_Any == null)?0 :_Any.size());
        do {
            if (idx1 == len1) {
                break;
            }
            context.childAsBody(((JAXBObject) _Any.get(idx1++)), "Any");
        } while(true);
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int len1 = ((_Any == null)?0 :_Any.size());
        for (int idx1 = 0; idx1 != len1; idx1 = (idx1 + 1)) {
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int len1 = ((_Any == null)?0 :_Any.size());
        for (int idx1 = 0; idx1 != len1; idx1 = (idx1 + 1)) {
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return ExtensionType.class;
    }

    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return ExtensionTypeImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
            throws SAXException
        {
            java.lang.Object co = null;
            switch (state) {
                case  0:
                    if (("" != ___uri)&&("urn:liberty:paos:2003-08" != ___uri)) {
                        co = spawnWildcard(1, ___uri, ___local, ___qname, __atts);
                        if (co!= null) {
                            _getAny().add(co);
                        }
                        return ;
                    }
                    break;
                case  1:
                    if (("" == ___uri)||("urn:liberty:paos:2003-08" == ___uri)) {
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    co = spawnWildcard(1, ___uri, ___local, ___qname, __atts);
                    if (co!= null) {
                        _getAny().add(co);
                    }
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value) throws SAXException {
            try {
                do {
                    switch (state) {
                        case  1:
                            revertToParentFromText(value);
                            return ;
                    }
                    return ;
                } while(false);
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
