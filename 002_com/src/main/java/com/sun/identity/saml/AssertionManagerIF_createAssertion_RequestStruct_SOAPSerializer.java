/*
 * Converts a request structure with one optional string field to and from SOAP-encoded XML.
 * initialize must run before either direction, because it fetches the string serializer that both
 * reading and writing use. Reading stores a String_1 child if one is present, or registers it with
 * the deserialization state if its value is still pending. Writing emits the field as a String_1
 * child element.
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

public class AssertionManagerIF_createAssertion_RequestStruct_SOAPSerializer extends ObjectSerializerBase implements Initializable {
    private static final QName STRING_1_QNAME = new QName("", "String_1");
    private static final QName STRING_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
    /**
     * Set only by initialize, so until then every serialize or deserialize call here dereferences
     * null.
     */
    private CombinedSerializer stringSerializer;
    /**
     * Position of String_1 among the struct's members, passed along when a pending value is
     * registered so that it can be assigned later.
     */
    private static final int STRING_1_INDEX = 0;

    public AssertionManagerIF_createAssertion_RequestStruct_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        stringSerializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, STRING_TYPE_QNAME);
    }
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        AssertionManagerIF_createAssertion_RequestStruct instance = new AssertionManagerIF_createAssertion_RequestStruct();
        Object member = null;
        QName elementName = null;
        AssertionManagerIF_createAssertion_RequestStruct_SOAPBuilder builder = null;

        boolean isComplete = true;

        // Moves past the struct's start tag to the first child, or to the end tag when the struct
        // is empty.
        reader.nextElementContent();
        elementName = reader.getName();
        // String_1 is optional: on any other tag or on the end tag the field stays unset, and the
        // end-tag check below decides whether the input is accepted.
        if (reader.getState() == XMLReader.START && elementName.equals(STRING_1_QNAME)) {
            member = stringSerializer.deserialize(STRING_1_QNAME, reader, context);
            // A SOAPDeserializationState result means the value is not available yet, for example
            // because it refers to content elsewhere in the message, so it cannot be set directly.
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new AssertionManagerIF_createAssertion_RequestStruct_SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, member, STRING_1_INDEX, builder);
                isComplete = false;
            } else {
                instance.setString_1((java.lang.String) member);
            }

            reader.nextElementContent();
        }
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        // Callers get the finished struct when every member was read directly, and otherwise the
        // state that will complete it.
        return isComplete ? instance : state;
    }
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        AssertionManagerIF_createAssertion_RequestStruct instance = (AssertionManagerIF_createAssertion_RequestStruct) obj;
    }
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        AssertionManagerIF_createAssertion_RequestStruct instance = (AssertionManagerIF_createAssertion_RequestStruct) obj;
        // A null type name is passed, and a null String_1 goes to the string serializer unchanged.
        stringSerializer.serialize(instance.getString_1(), STRING_1_QNAME, null, writer, context);
    }
}
