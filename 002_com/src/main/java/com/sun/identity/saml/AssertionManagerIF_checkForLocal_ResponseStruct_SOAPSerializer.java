/*
 * Maps the response wrapper of the checkForLocal call, which has no members, to and from
 * SOAP-encoded XML. Reading builds an empty AssertionManagerIF_checkForLocal_ResponseStruct after
 * checking that the element has no child elements. Writing adds no child content. Unlike the
 * request serializer, it also accepts the wrapper element under any name.
 */
package com.sun.identity.saml;

import javax.xml.namespace.QName;

import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.Initializable;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.ObjectSerializerBase;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationState;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPSerializationContext;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReaderUtil;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLWriter;

/**
 * No member serializers are needed, so initialize below does no registry lookups.
 */
public class AssertionManagerIF_checkForLocal_ResponseStruct_SOAPSerializer
    extends ObjectSerializerBase
    implements Initializable
{
    // Constructor

    public AssertionManagerIF_checkForLocal_ResponseStruct_SOAPSerializer(
        QName type,
        boolean encodeType,
        boolean isNullable,
        java.lang.String encodingStyle)
    {
        // Type, xsi:type flag, nullability and encoding style go straight to ObjectSerializerBase.
        super(type, encodeType, isNullable, encodingStyle);
    }

    // Methods

    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception
    {
    }

    // Deserialize an instance

    public Object doDeserialize(
        SOAPDeserializationState state, 
        XMLReader reader,
        SOAPDeserializationContext context)
        throws Exception
    {
        // Create the result instance
        AssertionManagerIF_checkForLocal_ResponseStruct instance = new AssertionManagerIF_checkForLocal_ResponseStruct();
        // Never set to false here, so the method always returns the new instance.
        boolean isComplete = true;
        
        // Advance reader to first child element
        reader.nextElementContent();

        // check if the reader state is END
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        
        // The state branch is unreachable because the flag above cannot change.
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
        AssertionManagerIF_checkForLocal_ResponseStruct instance = (AssertionManagerIF_checkForLocal_ResponseStruct)obj;
    }

    /**
     * No member content is written, which keeps output in step with doDeserialize expecting an
     * empty element.
     */
    public void doSerializeInstance(
        Object obj, 
        XMLWriter writer, 
        SOAPSerializationContext context)
        throws Exception
    {
        // Cast the object instance to the correct type
        AssertionManagerIF_checkForLocal_ResponseStruct instance = (AssertionManagerIF_checkForLocal_ResponseStruct)obj;
    }

    /**
     * Overriding the inherited verifyName with an empty body lets a response wrapper with any
     * element name pass, so only its lack of children is checked.
     */
    protected void verifyName(
        XMLReader reader, 
        QName expectedElementName)
        throws Exception
    {
        // The element name is not verified.
    }
}
