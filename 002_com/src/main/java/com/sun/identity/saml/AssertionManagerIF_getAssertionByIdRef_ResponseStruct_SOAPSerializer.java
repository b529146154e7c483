/*
 * Maps the response, a SOAP-encoded element with one string child named result, to and from
 * AssertionManagerIF_getAssertionByIdRef_ResponseStruct. initialize looks up the string serializer
 * used in both directions, so it has to be called before any deserialization or serialization.
 * Reading accepts zero or one result child followed by the closing tag. It returns either the
 * filled struct or, when the string is still pending, the deserialization state that the caller
 * must finish. Writing emits only the result child and no attributes.
 */
package com.sun.identity.saml;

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
 * This class is a deserialization and serialization helper class.
 * It helps in deserializing xml into 
 * AssertionManagerIF_getAssertionByIdRef_ResponseStruct object
 * or serializing the object into xml.
 * When a member cannot be deserialized at once, the object is completed
 * later by AssertionManagerIF_getAssertionByIdRef_ResponseStruct_SOAPBuilder.
 */
public class AssertionManagerIF_getAssertionByIdRef_ResponseStruct_SOAPSerializer extends ObjectSerializerBase implements Initializable {
    /**
     * Children are matched on this local name with no namespace; a namespaced result element does
     * not match.
     */
    private final static javax.xml.namespace.QName ns1_result_QNAME = new javax.xml.namespace.QName("", "result");
    private final static javax.xml.namespace.QName ns2_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer ns2_myns2_string__java_lang_String_String_Serializer;
    /**
     * Index of result, passed along with the builder when the value must be filled in later.
     */
    private final static int myRESULT_INDEX = 0;

    public AssertionManagerIF_getAssertionByIdRef_ResponseStruct_SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    @Override
    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception {
        ns2_myns2_string__java_lang_String_String_Serializer = (CombinedSerializer) registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns2_string_TYPE_QNAME);
    }

    public Object doDeserialize(SOAPDeserializationState state,
                                XMLReader reader,
                                SOAPDeserializationContext context)
        throws Exception {
        AssertionManagerIF_getAssertionByIdRef_ResponseStruct instance =
            new AssertionManagerIF_getAssertionByIdRef_ResponseStruct();
        AssertionManagerIF_getAssertionByIdRef_ResponseStruct_SOAPBuilder builder = null;
        boolean isComplete = true;
        javax.xml.namespace.QName elementName;
        Object member;

        reader.nextElementContent();
        elementName = reader.getName();

        // When the response body is empty, the reader already sits on the closing tag, so the
        // struct comes back with result unset.
        if (reader.getState() == XMLReader.START) {
            // A wrong child name is an error, not skipped: <other/> raises a
            // DeserializationException naming result and other.
            if (!elementName.equals(ns1_result_QNAME)) {
                throw new DeserializationException(
                    "soap.unexpectedElementName",
                    new Object [] { ns1_result_QNAME, elementName });
            }

            member = ns2_myns2_string__java_lang_String_String_Serializer.deserialize(ns1_result_QNAME, reader, context);

            // The builder is created only here, so it exists only when the result value is still
            // pending.
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder =
                        new AssertionManagerIF_getAssertionByIdRef_ResponseStruct_SOAPBuilder();
                }
                state = registerWithMemberState(
                    instance, state, member, myRESULT_INDEX, builder);
                isComplete = false;
            } else {
                instance.setResult((java.lang.String)member);
            }
            // Moves past the result element; any further child fails the END check on the next
            // line.
            reader.nextElementContent();
        }
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        return isComplete ? (Object)instance : (Object)state;
    }

    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context)
        throws Exception {
        // Casts only: no attributes are written, and an argument that is not this struct fails the
        // cast with ClassCastException.
        AssertionManagerIF_getAssertionByIdRef_ResponseStruct instance =
            (AssertionManagerIF_getAssertionByIdRef_ResponseStruct)obj;
    }

    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context)
        throws Exception {
        AssertionManagerIF_getAssertionByIdRef_ResponseStruct instance =
            (AssertionManagerIF_getAssertionByIdRef_ResponseStruct)obj;

        ns2_myns2_string__java_lang_String_String_Serializer
            .serialize(
                instance.getResult(),
                ns1_result_QNAME, null,
                writer, context);
    }

    /**
     * Empty override, so no check of the enclosing element's name is performed here.
     */
    protected void verifyName(XMLReader reader, javax.xml.namespace.QName expectedName)
        throws Exception {
    }
}
