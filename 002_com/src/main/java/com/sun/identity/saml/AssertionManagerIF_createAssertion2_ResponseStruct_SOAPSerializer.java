/*
 * Maps the response wrapper of the createAssertion2 call, holding one optional string named
 * result, to and from SOAP-encoded XML. initialize must run first to fetch the string serializer
 * that both directions use. Reading accepts an empty wrapper, or a single child that must be named
 * result. An unresolved href there is deferred through a builder, and the deserialization state is
 * returned. Writing always emits the result element, and the wrapper's own name is never checked.
 */
package com.sun.identity.saml;

import javax.xml.namespace.QName;

import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.CombinedSerializer;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.DeserializationException;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.Initializable;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.ObjectSerializerBase;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationState;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPSerializationContext;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReaderUtil;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLWriter;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

/**
 * The string serializer is assigned in initialize; before that call it is null.
 */
public class AssertionManagerIF_createAssertion2_ResponseStruct_SOAPSerializer
    extends ObjectSerializerBase
    implements Initializable
{
    // Constructor

    public AssertionManagerIF_createAssertion2_ResponseStruct_SOAPSerializer(
        QName type,
        boolean encodeType,
        boolean isNullable,
        java.lang.String encodingStyle)
    {
        // Type, xsi:type flag, nullability and encoding style are forwarded unchanged to
        // ObjectSerializerBase.
        super(type, encodeType, isNullable, encodingStyle);
    }

    // Methods

    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception
    {
        // Initialize serializers for members
        stringSerializer = 
            (CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.lang.String.class,
                STRING_TYPE_QNAME);
    }

    // Deserialize an instance

    public Object doDeserialize(
        SOAPDeserializationState state, 
        XMLReader reader,
        SOAPDeserializationContext context)
        throws Exception
    {
        // Create the result instance
        AssertionManagerIF_createAssertion2_ResponseStruct instance = new AssertionManagerIF_createAssertion2_ResponseStruct();
        // Created only if the result member turns out to be an unresolved href.
        AssertionManagerIF_createAssertion2_ResponseStruct_SOAPBuilder builder = null;
        // Set to false only on a deferred result, which switches the return value to the state.
        boolean isComplete = true;
        
        // Member deserializer variables
        javax.xml.namespace.QName elementName;
        // Holds the decoded result, or a SOAPDeserializationState when the href cannot be resolved
        // yet.
        java.lang.Object member;
    
        // Advance reader to first child element
        reader.nextElementContent();

        // Read before the state check; the name is only used when the reader sits on a start tag.
        elementName = reader.getName();
        // Any child element must be result. Unlike the request struct, a wrongly named child
        // raises DeserializationException with the expected and found names, where the request
        // would simply skip it. An empty wrapper skips this block and leaves result unset.
        if (reader.getState() == XMLReader.START) {
            // Verify element name
            if (!elementName.equals(RESULT_QNAME))
                throw new DeserializationException(
                    "soap.unexpectedElementName",
                    new Object[] {RESULT_QNAME, elementName});
            
            // Deserialize member
            member = 
                stringSerializer.deserialize(
                    RESULT_QNAME, reader, 
                    context);
            // A state object signals an href whose target has not been read, so it cannot be cast
            // to String.
            if (member instanceof SOAPDeserializationState) {
                // Found an Href, could not resolve 
                // - we need a deferred member deserializer
                if (builder == null) 
                    builder = new AssertionManagerIF_createAssertion2_ResponseStruct_SOAPBuilder();
                // Index 0 marks the deferred value as result; the returned state replaces the
                // incoming one.
                state = registerWithMemberState(instance, state, member,
                    RESULT_INDEX, 
                    builder);
                // Makes the method hand back the state until the href is resolved.
                isComplete = false;
            } else
                // Resolved Href or just normal ref
                // - member is already bound
                instance.setResult((java.lang.String)member);
            
            // Moves past result; only the wrapper's end tag may follow, since the check below
            // requires END.
            reader.nextElementContent();
        }

        // check if the reader state is END
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        
        // Returns the instance, or the state when result is still pending.
        return isComplete ? (Object) instance : (Object) state;
    }

    // Serialize an instance

    public void doSerializeAttributes(
        Object obj, 
        XMLWriter writer, 
        SOAPSerializationContext context)
        throws Exception
    {
        // Cast the object instance to the correct type
        AssertionManagerIF_createAssertion2_ResponseStruct instance = (AssertionManagerIF_createAssertion2_ResponseStruct)obj;
    }

    /**
     * Always writes result, matching the single child that doDeserialize reads.
     */
    public void doSerializeInstance(
        Object obj, 
        XMLWriter writer, 
        SOAPSerializationContext context)
        throws Exception
    {
        // Cast the object instance to the correct type
        AssertionManagerIF_createAssertion2_ResponseStruct instance = (AssertionManagerIF_createAssertion2_ResponseStruct)obj;
        
        // Serialize members
        stringSerializer.serialize(instance.getResult(), 
            RESULT_QNAME, 
            null,
            writer, context);
    }

    /**
     * The empty override of verifyName accepts the wrapper element under any name, so only its
     * content is validated.
     */
    protected void verifyName(
        XMLReader reader, 
        QName expectedElementName)
        throws Exception
    {
        // The element name is not verified.
    }

    // Member serializers
    private CombinedSerializer stringSerializer;
    
    // Member variables
    private static final QName RESULT_QNAME
        = new QName("", "result");
    /**
     * The schema string type, used only to find the string serializer in the registry.
     */
    private static final QName STRING_TYPE_QNAME
        = SchemaConstants.QNAME_TYPE_STRING;

    // Indices of members 
    private static final int RESULT_INDEX = 0;
}
