/*
 * Converts a SOAP-encoded request element with two optional children, String_1 and then Set_2, to
 * and from an AssertionManagerIF_getAssertionByIdRef_RequestStruct. initialize must run before any
 * other call, because it looks up the string and set serializers held in fields. doDeserialize
 * tests each child in that fixed order and leaves a member unset when its element is absent. When
 * either value is still pending, one lazily created builder is shared by both members, and the
 * state is returned in place of the struct. doSerializeInstance always writes both children,
 * String_1 first.
 */
package com.sun.identity.saml;

import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.CombinedSerializer;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.Initializable;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.InternalEncodingConstants;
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
 * AssertionManagerIF_getAssertionByIdRef_RequestStruct object
 * or serializing the object into xml.
 * When a member cannot be deserialized at once, the object is completed
 * later by AssertionManagerIF_getAssertionByIdRef_RequestStruct_SOAPBuilder.
 */
public class AssertionManagerIF_getAssertionByIdRef_RequestStruct_SOAPSerializer extends ObjectSerializerBase implements Initializable {
    private final static javax.xml.namespace.QName ns1_String_1_QNAME = new javax.xml.namespace.QName("", "String_1");
    private final static javax.xml.namespace.QName ns2_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer ns2_myns2_string__java_lang_String_String_Serializer;
    private final static javax.xml.namespace.QName ns1_Set_2_QNAME = new javax.xml.namespace.QName("", "Set_2");
    /**
     * Internal set type, used together with java.util.Set to select the collection serializer from
     * the registry.
     */
    private final static javax.xml.namespace.QName ns3_set_TYPE_QNAME = InternalEncodingConstants.QNAME_TYPE_SET;
    private CombinedSerializer ns3_myns3_set__CollectionInterfaceSerializer;
    /**
     * Positions 0 and 1 tell registerWithMemberState which member a pending state belongs to;
     * String_1 and Set_2 must keep distinct indices.
     */
    private final static int mySTRING_1_INDEX = 0;
    private final static int mySET_2_INDEX = 1;

    public AssertionManagerIF_getAssertionByIdRef_RequestStruct_SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    @Override
    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception {
        ns2_myns2_string__java_lang_String_String_Serializer = (CombinedSerializer) registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns2_string_TYPE_QNAME);
        ns3_myns3_set__CollectionInterfaceSerializer = (CombinedSerializer) registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/", java.util.Set.class, ns3_set_TYPE_QNAME);
    }

    public Object doDeserialize(SOAPDeserializationState state,
                                XMLReader reader,
                                SOAPDeserializationContext context)
        throws Exception {
        AssertionManagerIF_getAssertionByIdRef_RequestStruct instance =
            new AssertionManagerIF_getAssertionByIdRef_RequestStruct();
        AssertionManagerIF_getAssertionByIdRef_RequestStruct_SOAPBuilder builder = null;
        boolean isComplete = true;
        javax.xml.namespace.QName elementName;
        Object member;

        reader.nextElementContent();
        elementName = reader.getName();

        // The child is read only if the reader is on a start tag with this exact name; otherwise
        // String_1 stays unset and the same position is tested against Set_2.
        if (reader.getState() == XMLReader.START
            && elementName.equals(ns1_String_1_QNAME)) {
            member = ns2_myns2_string__java_lang_String_String_Serializer.deserialize(ns1_String_1_QNAME, reader, context);

            if (member instanceof SOAPDeserializationState) {
                // The builder is created for the first pending member and reused for the second,
                // so both registrations share one builder.
                if (builder == null) {
                    builder =
                        new AssertionManagerIF_getAssertionByIdRef_RequestStruct_SOAPBuilder();
                }
                state = registerWithMemberState(
                    instance, state, member, mySTRING_1_INDEX, builder);
                isComplete = false;
            } else {
                instance.setString_1((java.lang.String)member);
            }
            reader.nextElementContent();
        }

        // The name is read again because the reader may have moved past String_1.
        elementName = reader.getName();

        // Order matters. For input <Set_2/><String_1/>, the first test fails and Set_2 is read
        // here; the reader then stands on String_1, which the END check below rejects.
        if (reader.getState() == XMLReader.START
            && elementName.equals(ns1_Set_2_QNAME)) {
            member = ns3_myns3_set__CollectionInterfaceSerializer.deserialize(ns1_Set_2_QNAME, reader, context);

            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder =
                        new AssertionManagerIF_getAssertionByIdRef_RequestStruct_SOAPBuilder();
                }
                state = registerWithMemberState(
                    instance, state, member, mySET_2_INDEX, builder);
                isComplete = false;
            } else {
                instance.setSet_2((java.util.Set)member);
            }
            reader.nextElementContent();
        }

        // Any unread child, such as an unknown element or a repeated member, leaves the reader off
        // the end tag and fails here.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        // If either member registered a pending state, the state is returned, even when the other
        // member was set directly.
        return isComplete ? (Object)instance : (Object)state;
    }

    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context)
        throws Exception {
        AssertionManagerIF_getAssertionByIdRef_RequestStruct instance =
            (AssertionManagerIF_getAssertionByIdRef_RequestStruct)obj;
    }

    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context)
        throws Exception {
        AssertionManagerIF_getAssertionByIdRef_RequestStruct instance =
            (AssertionManagerIF_getAssertionByIdRef_RequestStruct)obj;

        // Both members are passed to their serializers even when null; the write order must match
        // the read order in doDeserialize.
        ns2_myns2_string__java_lang_String_String_Serializer
            .serialize(
                instance.getString_1(),
                ns1_String_1_QNAME, null,
                writer, context);

        ns3_myns3_set__CollectionInterfaceSerializer
            .serialize(
                instance.getSet_2(),
                ns1_Set_2_QNAME, null,
                writer, context);

    }
}
