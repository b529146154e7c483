/*
 * Converts a request structure with two optional string fields to and from SOAP-encoded XML.
 * initialize must run first to fetch the string serializer used for both fields. Reading checks
 * for String_1 and then String_2, in that order only. Each field is stored directly, or, if its
 * value is still pending, registered with the deserialization state under its own index, with one
 * builder shared between them. Writing emits String_1 before String_2.
 */
package com.sun.identity.saml;

import javax.xml.namespace.QName;

import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.CombinedSerializer;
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

public class AssertionManagerIF_getAssertion2_RequestStruct_SOAPSerializer extends ObjectSerializerBase implements Initializable {
    private static final QName STRING_1_QNAME = new QName("", "String_1");
    private static final QName STRING_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer stringSerializer;
    private static final QName STRING_2_QNAME = new QName("", "String_2");
    private static final int STRING_1_INDEX = 0;
    /**
     * The indexes tell the builder which member a late value belongs to: 0 for String_1 and 1 for
     * String_2.
     */
    private static final int STRING_2_INDEX = 1;

    public AssertionManagerIF_getAssertion2_RequestStruct_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        stringSerializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, STRING_TYPE_QNAME);
    }
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        AssertionManagerIF_getAssertion2_RequestStruct instance = new AssertionManagerIF_getAssertion2_RequestStruct();
        Object member = null;
        QName elementName = null;
        AssertionManagerIF_getAssertion2_RequestStruct_SOAPBuilder builder = null;

        boolean isComplete = true;

        reader.nextElementContent();
        elementName = reader.getName();
        // If String_1 is absent the reader does not move, so the same tag is tested next against
        // String_2.
        if (reader.getState() == XMLReader.START && elementName.equals(STRING_1_QNAME)) {
            member = stringSerializer.deserialize(STRING_1_QNAME, reader, context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new AssertionManagerIF_getAssertion2_RequestStruct_SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, member, STRING_1_INDEX, builder);
                isComplete = false;
            } else {
                instance.setString_1((java.lang.String) member);
            }

            reader.nextElementContent();
        }
        // Order matters: input with String_2 followed by String_1 reads String_2 here, then stops
        // on String_1's start tag and fails the end-tag check.
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START && elementName.equals(STRING_2_QNAME)) {
            member = stringSerializer.deserialize(STRING_2_QNAME, reader, context);
            if (member instanceof SOAPDeserializationState) {
                // The builder is created once and reused, so a struct with both fields pending
                // registers both with the same builder.
                if (builder == null) {
                    builder = new AssertionManagerIF_getAssertion2_RequestStruct_SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, member, STRING_2_INDEX, builder);
                isComplete = false;
            } else {
                instance.setString_2((java.lang.String) member);
            }

            reader.nextElementContent();
        }
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        // Any pending field makes this return the state; for example, String_1 read directly and
        // String_2 pending still yields the state.
        return isComplete ? instance : state;
    }
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        AssertionManagerIF_getAssertion2_RequestStruct instance = (AssertionManagerIF_getAssertion2_RequestStruct) obj;
    }
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
    AssertionManagerIF_getAssertion2_RequestStruct instance = (AssertionManagerIF_getAssertion2_RequestStruct) obj;
    // Writes both fields unconditionally in the order the reader expects, passing null values to
    // the string serializer unchanged.
    stringSerializer.serialize(instance.getString_1(), STRING_1_QNAME, null, writer, context);
    stringSerializer.serialize(instance.getString_2(), STRING_2_QNAME, null, writer, context);
    }
}
