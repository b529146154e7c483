/*
 * Reads and writes the detail of a SOAP fault for the createAssertion2 call, whose one typed entry
 * is a SAMLException. initialize must run first: it fetches the SAMLException serializer and its
 * innermost serializer, and both detail methods use them. On reading, an entry with the expected
 * name and a compatible type is decoded through that serializer. An unresolved href is handed to a
 * builder registered against the SOAPFaultInfo, and anything else falls back to the inherited
 * generic detail reader. On writing, only a SAMLException object produces an entry inside the
 * detail element.
 */
package com.sun.identity.saml;

import com.sun.identity.saml.common.SAMLException;

import javax.xml.namespace.QName;

import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.ArraySerializerBase;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.CombinedSerializer;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationState;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPFaultInfoSerializer;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPSerializationContext;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SerializationException;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.soap.SOAPConstants;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.soap.message.SOAPFaultInfo;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReaderUtil;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLWriter;

/**
 * The fault code, string and actor are handled by SOAPFaultInfoSerializer; this class only adds
 * the typed detail entry.
 */
public class AssertionManagerIF_createAssertion2_Fault_SOAPSerializer
    extends SOAPFaultInfoSerializer
{
    // Constructor

    public AssertionManagerIF_createAssertion2_Fault_SOAPSerializer(
        boolean encodeType,
        boolean isNullable)
    {
        // Unlike the struct serializers, no QName or encoding style is passed here; the base class
        // decides those.
        super(encodeType, isNullable);
    }

    // Methods

    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        // Calls the base initialize first so its own serializers are ready before the member
        // lookup below.
        super.initialize(registry);

        // Initialize serializers for members
        samlExceptionSerializer = 
            (CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                SAMLException.class,
                SAMLEXCEPTION_TYPE_QNAME);       
        // Kept apart from the outer serializer so the type check in deserializeDetail can test for
        // an array serializer, and so serializeDetail can write through it directly.
        samlExceptionInnermostSerializer = 
            samlExceptionSerializer.getInnermostSerializer();       
    }

    // Deserialize the fault detail

    protected Object deserializeDetail(
        SOAPDeserializationState state, 
        XMLReader reader,
        SOAPDeserializationContext context,
        SOAPFaultInfo faultInfo)
        throws Exception
    {
        // Becomes false only when the SAMLException entry is an unresolved href; then the
        // deserialization state is returned in place of the detail.
        boolean isComplete = true;
        QName elementName;
        QName elementType = null;
        SOAPInstanceBuilder builder = null;
        
        //memberExceptions
        Object memberException = null;
        // Remains null unless a SAMLException entry is decoded directly.
        Object detail = null;
        
        // Moves from the detail element onto its first child, or onto its end tag if it has none.
        reader.nextElementContent();

        // An empty detail element has no typed entry to decode, so the generic two-argument
        // deserializeDetail handles it.
        if (reader.getState() == XMLReader.END)
            return deserializeDetail(reader, context);

        // check if the next section of the doc is document element
        XMLReaderUtil.verifyReaderState(reader, XMLReader.START);

        // The name and xsi:type are captured before deserialization, because the reader moves on
        // past this entry afterwards.
        elementName = reader.getName();
        // getType returns null when the entry carries no xsi:type, and the check below accepts
        // that case.
        elementType = getType(reader);

        // Because && binds tighter than ||, the array clause applies only when the innermost
        // serializer is an ArraySerializerBase. For example, a SAMLException element with no
        // xsi:type is accepted through the null clause, while one with a different type falls to
        // the else branch.
        if (elementName.equals(SAMLEXCEPTION_QNAME) &&
            (elementType == null || 
            elementType.equals(samlExceptionSerializer.getXmlType()) || 
            (samlExceptionInnermostSerializer instanceof ArraySerializerBase) && 
            elementType.equals(SOAPConstants.QNAME_ENCODING_ARRAY))) {
            // Deserialize member
            memberException = 
                samlExceptionSerializer.deserialize(
                    SAMLEXCEPTION_QNAME, reader, 
                    context);
            // A SOAPDeserializationState return means the entry was an href whose target has not
            // been read yet.
            if (memberException instanceof SOAPDeserializationState) {
                // Found an Href, could not resolve 
                // - we need a deferred member exception deserializer
                builder = new AssertionManagerIF_createAssertion2_Fault_SOAPBuilder();
                // The builder is tied to faultInfo, and index 0 names the SAMLException slot. The
                // returned state replaces the incoming one and becomes the result.
                state = registerWithMemberState(faultInfo, state, memberException,
                    COM_SUN_IDENTITY_SAML_COMMON_SAMLEXCEPTION_INDEX, 
                    builder);
                // Marks the result as pending so the return below yields the state and not a null
                // detail.
                isComplete = false;
            } else
                // Resolved Href or just normal ref
                // - member is already bound
                detail = memberException;
            
            // advance to the next element
            reader.nextElementContent();

            // skip the remaining detail entries if any
            skipRemainingDetailEntries(reader);

            // check if the reader state is END
            XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        } else {
            // fall back to the generic detail deserialization
            return deserializeDetail(reader, context);
        }        
        // Either the resolved SAMLException or the state carrying the deferred builder.
        return isComplete ? detail : state;
    }

    // Serialize the fault detail

    protected void serializeDetail(
        Object obj, 
        XMLWriter writer, 
        SOAPSerializationContext context)
        throws Exception
    {  
        // A null detail object is rejected before any markup is written.
        if (obj == null)
            throw new SerializationException("soap.unexpectedNull");

        // The detail wrapper is always written, even when obj is not a SAMLException and no entry
        // follows.
        writer.startElement(DETAIL_QNAME);

        // Records whether an encoding style was actually pushed, so the pop below happens only
        // when there is a matching push.
        boolean pushedEncodingStyle = false;        
        if (encodingStyle != null) {
            pushedEncodingStyle = context.pushEncodingStyle(encodingStyle, writer);
        }

        // Only SAMLException instances get a child entry; any other object leaves the detail
        // element empty.
        if (obj instanceof SAMLException)
            samlExceptionInnermostSerializer.serialize(obj, 
                SAMLEXCEPTION_QNAME, null, writer, context);
        
        // Closes the detail element before the encoding style is popped, so the pushed style
        // covers the whole element.
        writer.endElement();

        // The pop is paired with the push above, keeping the context's style stack balanced for
        // later writes.
        if (pushedEncodingStyle) 
            context.popEncodingStyle();

    }

    // Member serializers
    private CombinedSerializer samlExceptionSerializer;
    /**
     * Both fields are null until initialize runs; the detail methods dereference them.
     */
    private CombinedSerializer samlExceptionInnermostSerializer;
    
    /**
     * The detail entry's element name, in the service's WSDL namespace.
     */
    private static final QName SAMLEXCEPTION_QNAME = 
        new QName("http://isp.com/wsdl", "SAMLException");
    /**
     * The XML schema type used to look up the SAMLException serializer in the registry.
     */
    private static final QName SAMLEXCEPTION_TYPE_QNAME = 
        new QName("http://isp.com/types", "SAMLException");
        

    /**
     * The only member slot of the fault, passed to registerWithMemberState for a deferred
     * SAMLException.
     */
    private static final int COM_SUN_IDENTITY_SAML_COMMON_SAMLEXCEPTION_INDEX = 0;
}
