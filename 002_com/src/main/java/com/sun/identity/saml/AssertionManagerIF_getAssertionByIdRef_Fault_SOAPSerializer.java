/*
 * Reads and writes the SOAP fault detail that carries a SAMLException. initialize obtains a
 * SAMLException serializer from the registry and also its innermost serializer; reading goes
 * through the outer one, while writing and the array-type check use the inner one.
 * deserializeDetail examines only the first detail entry. A matching name and an acceptable type
 * yield the exception object or a pending state, and any other shape is handed to the base class's
 * two-argument deserializeDetail. serializeDetail wraps the exception in a detail element and
 * pushes and pops the encoding style around it.
 */
package com.sun.identity.saml;

import com.sun.identity.saml.common.SAMLException;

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
 * This is a fault serializer.
 * An instance of this class knows how to (de)serialize a SAMLException
 * to/from the Soap Detail. When the exception cannot be deserialized
 * at once, it is completed later by
 * AssertionManagerIF_getAssertionByIdRef_Fault_SOAPBuilder.
 */
public class AssertionManagerIF_getAssertionByIdRef_Fault_SOAPSerializer extends SOAPFaultInfoSerializer {

    /**
     * Detail entry name that identifies the exception; an entry with any other name is not decoded
     * by this class.
     */
    private final static javax.xml.namespace.QName ns1_SAMLException_QNAME = new javax.xml.namespace.QName("http://isp.com/wsdl", "SAMLException");
    private final static javax.xml.namespace.QName ns2_SAMLException_TYPE_QNAME = new javax.xml.namespace.QName("http://isp.com/types", "SAMLException");
    private CombinedSerializer ns2_mySAMLException_SOAPSerializer;
    /**
     * Innermost serializer behind the registry result, used for writing and for deciding whether
     * an Array type is acceptable.
     */
    private CombinedSerializer ns2_mySAMLException_SOAPSerializer_Serializer;
    private final static int COM_SUN_IDENTITY_SAML_COMMON_SAMLEXCEPTION_INDEX = 0;

    public AssertionManagerIF_getAssertionByIdRef_Fault_SOAPSerializer(boolean encodeType, boolean isNullable) {
        super(encodeType, isNullable);
    }

    @Override
    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception {
        // Keeps the base class's own initialization ahead of the SAMLException lookup; both
        // serializer fields stay null until this method completes.
        super.initialize(registry);
        ns2_mySAMLException_SOAPSerializer = (CombinedSerializer) registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/", com.sun.identity.saml.common.SAMLException.class, ns2_SAMLException_TYPE_QNAME);
        ns2_mySAMLException_SOAPSerializer_Serializer = ns2_mySAMLException_SOAPSerializer.getInnermostSerializer();
    }

    protected Object deserializeDetail(
        SOAPDeserializationState state,
        XMLReader reader,
        SOAPDeserializationContext context,
        SOAPFaultInfo instance)
        throws Exception {
        boolean isComplete = true;

        Object member;
        javax.xml.namespace.QName elementName = null;
        javax.xml.namespace.QName elementType = null;
        SOAPInstanceBuilder builder = null;
        Object detail = null;

        // states:  looking for detail entries
        reader.nextElementContent();

        // An empty detail element has no entry to match, so decoding falls back to the base class
        // at once.
        if (reader.getState() == XMLReader.END) {
            return deserializeDetail(reader, context);
        }
        XMLReaderUtil.verifyReaderState(reader, XMLReader.START);

        elementName = reader.getName();
        elementType = getType(reader);

        // match incoming QName to a QName in the exception

        if (elementName.equals(ns1_SAMLException_QNAME)) {
            // Accepted types are: no type reported, the exception serializer's own XML type, or
            // the SOAP-encoding Array type when the innermost serializer is an array serializer.
            // Any other declared type falls back to the base class.
            if (elementType == null || elementType.equals(ns2_mySAMLException_SOAPSerializer.getXmlType()) || (ns2_mySAMLException_SOAPSerializer_Serializer instanceof ArraySerializerBase && (elementType.equals(SOAPConstants.QNAME_ENCODING_ARRAY)))){

                member = ns2_mySAMLException_SOAPSerializer.deserialize(ns1_SAMLException_QNAME, reader, context);

                // A pending state is registered against the SOAPFaultInfo at index 0, and that
                // state is returned instead of the detail object.
                if (member instanceof SOAPDeserializationState) {
                    builder = new AssertionManagerIF_getAssertionByIdRef_Fault_SOAPBuilder();
                    state = registerWithMemberState(instance, state, member,COM_SUN_IDENTITY_SAML_COMMON_SAMLEXCEPTION_INDEX, builder);
                    isComplete = false;
                } else { // nested value is not a soapDeserializationState
                    detail = member;
                }
                reader.nextElementContent();
                // Entries after the first recognised one are skipped rather than decoded, so only
                // one exception is taken from a detail block.
                skipRemainingDetailEntries(reader);
                XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
                return isComplete ? detail : (Object)state;
            } else {
               // we don't known this Detail element
               return deserializeDetail(reader, context);
            }
        }
        // we don't known this Detail element
        return deserializeDetail(reader, context);
    }

    protected void serializeDetail(
        Object detailObj,
        XMLWriter writer,
        SOAPSerializationContext context)
        throws Exception {
        boolean pushedEncodingStyle = false;

        // A null detail is rejected before anything is written, so no unterminated detail element
        // is left in the output.
        if (detailObj == null) {
            throw new SerializationException("soap.unexpectedNull");
        }

        writer.startElement(DETAIL_QNAME);

        // pushedEncodingStyle records whether the push changed the context, so the pop below
        // happens only in that case and the style stack stays balanced.
        if (encodingStyle != null) {
            pushedEncodingStyle = context.pushEncodingStyle(encodingStyle, writer);
        }

        // see if we serialize object from the OM
        if (detailObj instanceof SAMLException) {
            ns2_mySAMLException_SOAPSerializer_Serializer.serialize(detailObj, ns1_SAMLException_QNAME, null,
                writer, context);

        }

        // The element is closed before the encoding style is popped, which reverses the order in
        // which they were opened.
        writer.endElement();

        if (pushedEncodingStyle) {
            context.popEncodingStyle();
        }
    }
}
