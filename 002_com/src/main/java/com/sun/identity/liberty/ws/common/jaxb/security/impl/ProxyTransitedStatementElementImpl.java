package com.sun.identity.liberty.ws.common.jaxb.security.impl;

public class ProxyTransitedStatementElementImpl extends com.sun.identity.liberty.ws.common.jaxb.assertion.impl.SubjectStatementAbstractTypeImpl implements com.sun.identity.liberty.ws.common.jaxb.security.ProxyTransitedStatementElement, org.braledex.openam.sdk.internal.com.sun.xml.bind.RIElement, org.braledex.openam.sdk.internal.com.sun.xml.bind.JAXBObject, com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallableObject, com.sun.identity.federation.jaxb.entityconfig.impl.runtime.XMLSerializable, com.sun.identity.federation.jaxb.entityconfig.impl.runtime.ValidatableObject {

    
    public static final Class version = JAXBVersion.class;
    private static org.braledex.openam.sdk.internal.com.sun.msv.grammar.Grammar schemaFragment;
    
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (com.sun.identity.liberty.ws.common.jaxb.security.ProxyTransitedStatementElement.class);
    }
    
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:liberty:sec:2003-08";
    }
    
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "ProxyTransitedStatement";
    }
    
    public com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallingContext context) {
        return new com.sun.identity.liberty.ws.common.jaxb.security.impl.ProxyTransitedStatementElementImpl.Unmarshaller(context);
    }
    
    public void serializeBody(com.sun.identity.federation.jaxb.entityconfig.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("urn:liberty:sec:2003-08", "ProxyTransitedStatement");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }
    
    public void serializeAttributes(com.sun.identity.federation.jaxb.entityconfig.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    public void serializeURIs(com.sun.identity.federation.jaxb.entityconfig.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    public Class getPrimaryInterface() {
        return (com.sun.identity.liberty.ws.common.jaxb.security.ProxyTransitedStatementElement.class);
    }
    
    public org.braledex.openam.sdk.internal.com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = org.braledex.openam.sdk.internal.com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new org.braledex.openam.sdk.internal.com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    
    public class Unmarshaller
        extends com.sun.identity.federation.jaxb.entityconfig.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller(com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallingContext context) {
            super(context, "----");
        }
        
        protected Unmarshaller(com.sun.identity.federation.jaxb.entityconfig.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        public java.lang.Object owner() {
            return ProxyTransitedStatementElementImpl.this;
        }
        
        public void enterElement(java.lang.String ns, java.lang.String local, java.lang.String qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 0 :
                    if ("ProxyTransitedStatement" == local && "urn:liberty:sec:2003-08" == ns) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case 1 :
                    if ("Subject" == local && "" == ns) {
                        spawnHandlerFromEnterElement(((com.sun.identity.liberty.ws.common.jaxb.assertion.impl.SubjectStatementAbstractTypeImpl)ProxyTransitedStatementElementImpl.this).new Unmarshaller(context), 2, ns, local, qname, __atts);
                        return ;
                    }
                    if ("ProxySubject" == local && "urn:liberty:sec:2003-08" == ns) {
                        spawnHandlerFromEnterElement(((com.sun.identity.liberty.ws.common.jaxb.assertion.impl.SubjectStatementAbstractTypeImpl)ProxyTransitedStatementElementImpl.this).new Unmarshaller(context), 2, ns, local, qname, __atts);
                        return ;
                    }
                    if ("Subject" == local && "urn:oasis:names:tc:SAML:1.0:assertion" == ns) {
                        spawnHandlerFromEnterElement(((com.sun.identity.liberty.ws.common.jaxb.assertion.impl.SubjectStatementAbstractTypeImpl)ProxyTransitedStatementElementImpl.this).new Unmarshaller(context), 2, ns, local, qname, __atts);
                        return ;
                    }
                    if ("Subject" == local && "urn:oasis:names:tc:SAML:1.0:assertion" == ns) {
                        spawnHandlerFromEnterElement(((com.sun.identity.liberty.ws.common.jaxb.assertion.impl.SubjectStatementAbstractTypeImpl)ProxyTransitedStatementElementImpl.this).new Unmarshaller(context), 2, ns, local, qname, __atts);
                        return ;
                    }
                    spawnHandlerFromEnterElement(((com.sun.identity.liberty.ws.common.jaxb.assertion.impl.SubjectStatementAbstractTypeImpl)ProxyTransitedStatementElementImpl.this).new Unmarshaller(context), 2, ns, local, qname, __atts);
                    return ;
                case 3 :
                    revertToParentFromEnterElement(ns, local, qname, __atts);
                    return ;
                default :
                    break;
            }
            super.enterElement(ns, local, qname, __atts);
        }
        
        public void leaveElement(java.lang.String ns, java.lang.String local, java.lang.String qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 1 :
                    spawnHandlerFromLeaveElement(((com.sun.identity.liberty.ws.common.jaxb.assertion.impl.SubjectStatementAbstractTypeImpl)ProxyTransitedStatementElementImpl.this).new Unmarshaller(context), 2, ns, local, qname);
                    return ;
                case 2 :
                    if ("ProxyTransitedStatement" == local && "urn:liberty:sec:2003-08" == ns) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case 3 :
                    revertToParentFromLeaveElement(ns, local, qname);
                    return ;
                default :
                    break;
            }
            super.leaveElement(ns, local, qname);
        }
        
        public void enterAttribute(java.lang.String ns, java.lang.String local, java.lang.String qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 1 :
                    spawnHandlerFromEnterAttribute(((com.sun.identity.liberty.ws.common.jaxb.assertion.impl.SubjectStatementAbstractTypeImpl)ProxyTransitedStatementElementImpl.this).new Unmarshaller(context), 2, ns, local, qname);
                    return ;
                case 3 :
                    revertToParentFromEnterAttribute(ns, local, qname);
                    return ;
                default :
                    super.enterAttribute(ns, local, qname);
                    return ;
            }
        }
        
        public void leaveAttribute(java.lang.String ns, java.lang.String local, java.lang.String qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 1 :
                    spawnHandlerFromLeaveAttribute(((com.sun.identity.liberty.ws.common.jaxb.assertion.impl.SubjectStatementAbstractTypeImpl)ProxyTransitedStatementElementImpl.this).new Unmarshaller(context), 2, ns, local, qname);
                    return ;
                case 3 :
                    revertToParentFromLeaveAttribute(ns, local, qname);
                    return ;
                default :
                    super.leaveAttribute(ns, local, qname);
                    return ;
            }
        }
        
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case 1 :
                        spawnHandlerFromText(((com.sun.identity.liberty.ws.common.jaxb.assertion.impl.SubjectStatementAbstractTypeImpl)ProxyTransitedStatementElementImpl.this).new Unmarshaller(context), 2, value);
                        return ;
                    case 3 :
                        revertToParentFromText(value);
                        break;
                    default :
                        return ;
                }
                return ;
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
                return ;
            }
        }
        
    }
    
}
