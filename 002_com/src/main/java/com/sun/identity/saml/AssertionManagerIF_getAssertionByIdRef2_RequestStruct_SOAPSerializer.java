/*
 * Converts a request struct with two string members, String_1 and String_2, to and from
 * SOAP-encoded XML. initialize must run first, because it fetches the shared string serializer
 * that every other method uses. doDeserialize reads child elements in fixed order and returns
 * either a finished struct or a pending deserialization state. A pending state arises when a
 * member cannot be resolved yet; a builder then fills the member later by its index.
 * doSerializeInstance writes both members in that same order.
 */
package com.sun.identity.saml;

import javax.xml.namespace.QName;

import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.CombinedSerializer;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.Initializable;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.ObjectSerializerBase;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReaderUtil;

/**
 * Handles the struct's child elements only; the constructor arguments (XML type, whether to encode
 * the type, nullability, encoding style) go unchanged to the base class.
 */
public class AssertionManagerIF_getAssertionByIdRef2_RequestStruct_SOAPSerializer
    extends ObjectSerializerBase implements Initializable
{
    /**
     * Both member names have an empty namespace, so the child elements must be unqualified to
     * match.
     */
    private static final QName ns1_String_1_QNAME =
        new QName("", "String_1");
    private static final QName ns2_string_TYPE_QNAME =
        org.braledex.openam.sdk.internal.com.sun.xml.rpc.wsdl.document.schema.
            SchemaConstants.QNAME_TYPE_STRING;
    /**
     * Stays null until initialize runs; calling serialize or deserialize before that fails with a
     * NullPointerException.
     */
    private CombinedSerializer ns2_myns2_string__java_lang_String_String_Serializer;
    private static final QName ns1_String_2_QNAME =
        new QName("", "String_2");
    /**
     * Slot numbers passed to registerWithMemberState so the builder knows which member a
     * late-resolved value belongs to.
     */
    private static final int mySTRING_1_INDEX = 0;
    private static final int mySTRING_2_INDEX = 1;
    
    public AssertionManagerIF_getAssertionByIdRef2_RequestStruct_SOAPSerializer(javax.xml.namespace.QName type,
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
        // Looks up the serializer registered for java.lang.String under the SOAP encoding URI and
        // the XML Schema string type, and keeps it for both members.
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
        AssertionManagerIF_getAssertionByIdRef2_RequestStruct instance =
            new AssertionManagerIF_getAssertionByIdRef2_RequestStruct();
        AssertionManagerIF_getAssertionByIdRef2_RequestStruct_SOAPBuilder builder =
            null;
        // Turns false as soon as either member comes back pending; it decides whether the caller
        // gets the struct or the state.
        boolean isComplete = true;
        
        // Moves from the struct's start tag to its first child, or to its end tag if it has no
        // children.
        reader.nextElementContent();
        javax.xml.namespace.QName elementName = reader.getName();
        Object member;
        
        
        
        // String_1 is optional. If the reader state is not START or the name differs, the field stays
        // unset and the same element is tried as String_2.
        if (reader.getState() == org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(ns1_String_1_QNAME))
        {
            member = ns2_myns2_string__java_lang_String_String_Serializer.deserialize(ns1_String_1_QNAME, reader, context);
            
            // A SOAPDeserializationState here means the value cannot be produced yet, so the
            // struct is registered for completion instead of having String_1 set now.
            if (member instanceof
                org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationState)
            {
                // One builder is created lazily and shared, so when both members are pending they
                // register with the same builder.
                if (builder == null)
                {
                    builder =
                        new AssertionManagerIF_getAssertionByIdRef2_RequestStruct_SOAPBuilder();
                }
                state =
                    registerWithMemberState(
                        instance,
                        state,
                        member,
                        mySTRING_1_INDEX,
                        builder);
                isComplete = false;
            }
            else
            {
                instance.setString_1(
                    (java.lang.String)member);
            }
            
            // Steps past the String_1 element so the String_2 test sees the next sibling.
            reader.nextElementContent();
        }
        
        // Reads the name again because the reader may have advanced; if String_1 was absent, this
        // is still the same element.
        elementName = reader.getName();
        
        
        if (reader.getState() == org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(ns1_String_2_QNAME))
        {
            member = ns2_myns2_string__java_lang_String_String_Serializer.deserialize(ns1_String_2_QNAME, reader, context);
            
            if (member instanceof
                org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationState)
            {
                if (builder == null)
                {
                    builder =
                        new AssertionManagerIF_getAssertionByIdRef2_RequestStruct_SOAPBuilder();
                }
                state =
                    registerWithMemberState(
                        instance,
                        state,
                        member,
                        mySTRING_2_INDEX,
                        builder);
                isComplete = false;
            }
            else
            {
                instance.setString_2(
                    (java.lang.String)member);
            }
            
            reader.nextElementContent();
        }
        
        
        // After at most two children the reader must be at the end tag. Example: children String_2
        // then String_1 set String_2 only, and the reader then sits on String_1, not END.
        XMLReaderUtil.verifyReaderState(reader, org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader.END);
        
        // Example: if String_1 resolves but String_2 is pending, the caller gets the state, and
        // the struct with String_1 already set is finished later.
        return isComplete ? (Object)instance : (Object)state;
    }
    
    public void doSerializeAttributes(java.lang.Object obj,
                                      org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLWriter writer,
                                      org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws java.lang.Exception
    {
        // Writes no attributes; the cast means a non-struct argument throws ClassCastException.
        AssertionManagerIF_getAssertionByIdRef2_RequestStruct instance =
            (AssertionManagerIF_getAssertionByIdRef2_RequestStruct)obj;
    }
    
    public void doSerializeInstance(java.lang.Object obj,
                                    org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLWriter writer,
                                    org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws java.lang.Exception
    {
        AssertionManagerIF_getAssertionByIdRef2_RequestStruct instance =
            (AssertionManagerIF_getAssertionByIdRef2_RequestStruct)obj;
        
        
        // Members are written String_1 first, matching the order doDeserialize expects when
        // reading.
        ns2_myns2_string__java_lang_String_String_Serializer.serialize(
            instance.getString_1(),
            ns1_String_1_QNAME,
            null,
            writer,
            context);
        ns2_myns2_string__java_lang_String_String_Serializer.serialize(
            instance.getString_2(),
            ns1_String_2_QNAME,
            null,
            writer,
            context);
    }
}
