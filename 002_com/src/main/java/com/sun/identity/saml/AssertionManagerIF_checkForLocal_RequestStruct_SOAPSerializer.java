/*
 * Maps the request wrapper of the checkForLocal call, which has no members, to and from
 * SOAP-encoded XML. Reading builds an empty AssertionManagerIF_checkForLocal_RequestStruct and
 * requires the element to have no children. Writing emits no child content, so the two directions
 * agree on an empty element.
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
 * Has no member serializers, so initialize has nothing to look up in the registry and is left
 * empty.
 */
public class AssertionManagerIF_checkForLocal_RequestStruct_SOAPSerializer
    extends ObjectSerializerBase
    implements Initializable
{
    // Constructor

    public AssertionManagerIF_checkForLocal_RequestStruct_SOAPSerializer(
        QName type,
        boolean encodeType,
        boolean isNullable,
        java.lang.String encodingStyle)
    {
        // The XML type, xsi:type flag, nullability and encoding style are passed to
        // ObjectSerializerBase unchanged.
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
        AssertionManagerIF_checkForLocal_RequestStruct instance = new AssertionManagerIF_checkForLocal_RequestStruct();
        // Nothing in this method clears the flag, so the state branch of the return below is never
        // taken.
        boolean isComplete = true;
        
        // Advance reader to first child element
        reader.nextElementContent();

        // check if the reader state is END
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        
        // Returns the freshly built empty instance; there is no deferred href member that could
        // leave it incomplete.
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
        AssertionManagerIF_checkForLocal_RequestStruct instance = (AssertionManagerIF_checkForLocal_RequestStruct)obj;
    }

    /**
     * Writes no members, which mirrors doDeserialize expecting END straight after the start tag.
     */
    public void doSerializeInstance(
        Object obj, 
        XMLWriter writer, 
        SOAPSerializationContext context)
        throws Exception
    {
        // Cast the object instance to the correct type
        AssertionManagerIF_checkForLocal_RequestStruct instance = (AssertionManagerIF_checkForLocal_RequestStruct)obj;
    }
}
