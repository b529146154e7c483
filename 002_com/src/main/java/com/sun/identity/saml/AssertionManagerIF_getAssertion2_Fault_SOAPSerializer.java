/*
 * Reads and writes the detail part of a SOAP fault that carries a SAMLException. initialize runs
 * the parent's setup first and then looks up the SAMLException serializer and its innermost
 * serializer. On reading, the first detail entry is decoded as a SAMLException only when its name
 * matches and its declared type, if it has one, fits; every other shape goes to the parent's
 * generic detail reading. On writing, a SAMLException is emitted inside a detail element through
 * the innermost serializer.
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

public class AssertionManagerIF_getAssertion2_Fault_SOAPSerializer extends SOAPFaultInfoSerializer {
    private static final QName SAML_EXCEPTION_QNAME = new QName("http://isp.com/wsdl", "SAMLException");
    private static final QName SAML_EXCEPTION_TYPE_QNAME = new QName("http://isp.com/types", "SAMLException");
    private CombinedSerializer samlExceptionSerializer;
    private CombinedSerializer samlExceptionInnerSerializer;
    private static final int SAML_EXCEPTION_INDEX = 0;

    public AssertionManagerIF_getAssertion2_Fault_SOAPSerializer(boolean encodeType, boolean isNullable) {
        super(encodeType, isNullable);
    }
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        super.initialize(registry);
        samlExceptionSerializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", com.sun.identity.saml.common.SAMLException.class, SAML_EXCEPTION_TYPE_QNAME);
        // Kept separately so that serializeDetail and the array-type test in deserializeDetail can
        // use it directly.
        samlExceptionInnerSerializer = samlExceptionSerializer.getInnermostSerializer();
    }
    protected Object deserializeDetail(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context, SOAPFaultInfo instance) throws Exception {
        boolean isComplete = true;
        Object member = null;
        QName elementName = null;
        QName elementType = null;
        SOAPInstanceBuilder builder = null;

        Object detail = null;

        reader.nextElementContent();


        // An empty detail element has no entry to decode, so the parent's generic reading handles
        // it.
        if (reader.getState() == XMLReader.END) {
            return deserializeDetail(reader, context);
        }
        XMLReaderUtil.verifyReaderState(reader, XMLReader.START);
        elementName = reader.getName();
        // elementType can be null when the entry declares no type, and the condition below accepts
        // that case.
        elementType = getType(reader);

        // Three types are accepted: no declared type, the serializer's own XML type, or the
        // SOAP-encoded array type when the inner serializer handles arrays. A SAMLException
        // element of any other type falls through to the generic path.
        if (elementName.equals(SAML_EXCEPTION_QNAME) &&
            (elementType == null ||
             elementType.equals(samlExceptionSerializer.getXmlType()) ||
             (samlExceptionInnerSerializer instanceof ArraySerializerBase && elementType.equals(SOAPConstants.QNAME_ENCODING_ARRAY))))
        {
            member = samlExceptionSerializer.deserialize(SAML_EXCEPTION_QNAME, reader, context);
            if (member instanceof SOAPDeserializationState) {
                builder = new AssertionManagerIF_getAssertion2_Fault_SOAPBuilder();
                // The pending SAMLException is registered at index 0 so that the builder can
                // attach it to the fault info once it is resolved.
                state = registerWithMemberState(instance, state, member, SAML_EXCEPTION_INDEX, builder);
                isComplete = false;
            } else {
                detail = member;
            }

            reader.nextElementContent();

            // Only the first entry is decoded, and later detail entries are skipped so that the
            // end-tag check can pass.
            skipRemainingDetailEntries(reader);

            XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
            // Returns the decoded exception itself as the detail, or the state when it is still
            // pending.
            return isComplete ? detail : state;

        } else {
            return deserializeDetail(reader, context);
        }
    }
    protected void serializeDetail(Object detail, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        boolean pushedEncodingStyle = false;
        if (detail == null) {
            // A null detail is rejected instead of being written as an empty element.
            throw new SerializationException("soap.unexpectedNull");
        } else {
            writer.startElement(DETAIL_QNAME);
            // The style is pushed only when one is configured, and popped only when the push
            // reported a change, which keeps the context's style stack balanced.
            if (encodingStyle != null) {
                pushedEncodingStyle = context.pushEncodingStyle(encodingStyle, writer);
            }
            // A detail of any other class produces an empty detail element.
            if (detail instanceof SAMLException) {
                samlExceptionInnerSerializer.serialize(detail, SAML_EXCEPTION_QNAME, null, writer, context);
            }
            writer.endElement();
            if (pushedEncodingStyle) {
                context.popEncodingStyle();
            }
        }
    }
}
