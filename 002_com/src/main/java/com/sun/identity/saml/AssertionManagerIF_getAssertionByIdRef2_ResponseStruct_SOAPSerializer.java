/*
 * Converts a response struct with one string member, result, to and from SOAP-encoded XML.
 * initialize fetches the string serializer that the other methods depend on, so it must run first.
 * Deserialization allows the result element to be absent, but rejects any other element found in
 * its place. An unresolved value is handed to a builder through the base class's member-state
 * registration.
 */
package com.sun.identity.saml;

import javax.xml.namespace.QName;

import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.CombinedSerializer;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.Initializable;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.ObjectSerializerBase;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReaderUtil;

public class AssertionManagerIF_getAssertionByIdRef2_ResponseStruct_SOAPSerializer
    extends ObjectSerializerBase implements Initializable
{
    /**
     * Unqualified element name; a result element with a namespace fails the name test below.
     */
    private static final QName ns1_result_QNAME =
        new QName("", "result");
    private static final QName ns2_string_TYPE_QNAME =
        org.braledex.openam.sdk.internal.com.sun.xml.rpc.wsdl.document.schema.
            SchemaConstants.QNAME_TYPE_STRING;
    /**
     * Null until initialize assigns it; both directions of conversion use it.
     */
    private CombinedSerializer ns2_myns2_string__java_lang_String_String_Serializer;
    private static final int myRESULT_INDEX = 0;
    
    public AssertionManagerIF_getAssertionByIdRef2_ResponseStruct_SOAPSerializer(javax.xml.namespace.QName type,
                                                                                 boolean encodeType,
                                                                                 boolean isNullable,
                                                                                 java.lang.String encodingStyle)
    {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    @Override
    public void initialize(org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry)
        throws java.lang.Exception
    {
        // Same lookup as for any String member: the SOAP encoding URI, the String class and the
        // XML Schema string type.
        ns2_myns2_string__java_lang_String_String_Serializer =
            (CombinedSerializer)
            registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/",
                                   java.lang.String.class,
                                   ns2_string_TYPE_QNAME);
    }
    
    public java.lang.Object doDeserialize(org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationState state,
                                          org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader reader,
                                          org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationContext context)
        throws java.lang.Exception
    {
        AssertionManagerIF_getAssertionByIdRef2_ResponseStruct instance =
            new AssertionManagerIF_getAssertionByIdRef2_ResponseStruct();
        AssertionManagerIF_getAssertionByIdRef2_ResponseStruct_SOAPBuilder builder =
            null;
        boolean isComplete = true;
        
        // Advances to the first child, or straight to the end tag for an empty struct.
        reader.nextElementContent();
        javax.xml.namespace.QName elementName = reader.getName();
        Object member;
        
        
        
        // No START means the struct had no child, so result stays unset. Example: the reader lands
        // on the end tag, this block is skipped, and the END check passes.
        if (reader.getState() == org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader.START)
        {
            // Unlike an optional member, a differently named element here is an error. The
            // exception carries the expected name and the name found.
            if (!elementName.equals(ns1_result_QNAME))
            {
                throw new org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.DeserializationException(
                    "soap.unexpectedElementName",
                    new Object[] { ns1_result_QNAME, elementName });
            }
            
            member = ns2_myns2_string__java_lang_String_String_Serializer.deserialize(ns1_result_QNAME, reader, context);
            
            // The string could not be produced yet, so the struct is registered for later
            // completion at slot myRESULT_INDEX, and the caller gets the state.
            if (member instanceof
                org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationState)
            {
                if (builder == null)
                {
                    builder =
                        new AssertionManagerIF_getAssertionByIdRef2_ResponseStruct_SOAPBuilder();
                }
                state =
                    registerWithMemberState(
                        instance,
                        state,
                        member,
                        myRESULT_INDEX,
                        builder);
                isComplete = false;
            }
            else
            {
                instance.setResult(
                    (java.lang.String)member);
            }
            
            // Moves past result so the following check sees the struct's end tag; a second child
            // would leave the reader at START.
            reader.nextElementContent();
        }
        
        
        XMLReaderUtil.verifyReaderState(reader, org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader.END);
        
        // Returns the struct when result was set directly or was absent, and the pending state
        // otherwise.
        return isComplete ? (Object)instance : (Object)state;
    }
    
    public void doSerializeAttributes(java.lang.Object obj,
                                      org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLWriter writer,
                                      org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws java.lang.Exception
    {
        // No attributes are written; the only effect is the cast, which rejects other types with
        // ClassCastException.
        AssertionManagerIF_getAssertionByIdRef2_ResponseStruct instance =
            (AssertionManagerIF_getAssertionByIdRef2_ResponseStruct)obj;
    }
    
    public void doSerializeInstance(java.lang.Object obj,
                                    org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLWriter writer,
                                    org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws java.lang.Exception
    {
        AssertionManagerIF_getAssertionByIdRef2_ResponseStruct instance =
            (AssertionManagerIF_getAssertionByIdRef2_ResponseStruct)obj;
        
        
        // Writes the single result element through the string serializer, named by
        // ns1_result_QNAME.
        ns2_myns2_string__java_lang_String_String_Serializer.serialize(
            instance.getResult(),
            ns1_result_QNAME,
            null,
            writer,
            context);
    }
    
    // Skips the check of the outer element name.
    protected void verifyName(org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader reader,
                              javax.xml.namespace.QName expectedName)
        throws java.lang.Exception
    {
    }
}
