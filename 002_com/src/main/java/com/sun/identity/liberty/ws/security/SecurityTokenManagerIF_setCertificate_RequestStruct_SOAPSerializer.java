/*
 * Converts the setCertificate request struct to and from SOAP-encoded XML as two unqualified child
 * elements, String_1 followed by boolean_2. initialize must be called before use, because it
 * fetches the string and boolean serializers that both directions call through. doDeserialize
 * checks the children in the same fixed order that doSerializeInstance writes them. The string may
 * come back unresolved and be finished later by the request builder, while the boolean is stored
 * at once. The result is the struct itself or, when the string is pending, the deserialization
 * state.
 */
package com.sun.identity.liberty.ws.security;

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

public class SecurityTokenManagerIF_setCertificate_RequestStruct_SOAPSerializer
    extends ObjectSerializerBase implements Initializable {
    private static final QName string1QName;
    private static final QName stringTypeQName;
    /**
     * Stays null until initialize runs.
     */
    private CombinedSerializer stringSerializer;
    private static final QName boolean2QName;
    private static final QName booleanTypeQName;
    /**
     * Stays null until initialize runs; it handles the primitive boolean member through its
     * Boolean wrapper.
     */
    private CombinedSerializer booleanSerializer;
    /**
     * Passed to registerWithMemberState so the builder fills String_1 once it resolves.
     */
    private static final int string1Index = 0;
    private static final int boolean2Index = 1;

    public SecurityTokenManagerIF_setCertificate_RequestStruct_SOAPSerializer(
        QName type, boolean encodeType,
        boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception {
        stringSerializer = (CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.lang.String.class, stringTypeQName);

        // Looked up for the primitive boolean class, paired with the XML Schema boolean type.
        booleanSerializer = (CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                boolean.class, booleanTypeQName);

    }

    public Object doDeserialize(
        SOAPDeserializationState state,
        XMLReader reader,
        SOAPDeserializationContext context) throws Exception {
        SecurityTokenManagerIF_setCertificate_RequestStruct instance =
            new SecurityTokenManagerIF_setCertificate_RequestStruct();
        Object member = null;
        SecurityTokenManagerIF_setCertificate_RequestStruct_SOAPBuilder builder_ =
            null;
        boolean isComplete = true;
        QName elementName;

        reader.nextElementContent();
        elementName = reader.getName();
        // String_1 is optional; when it is absent, setString_1 is not called and reading goes on
        // to boolean_2.
        if ((reader.getState() == XMLReader.START) &&
            elementName.equals(string1QName)) {
            member = stringSerializer.deserialize(
                string1QName, reader, context);
            if (member instanceof SOAPDeserializationState) {
                if (builder_ == null) {
                    builder_ = new SecurityTokenManagerIF_setCertificate_RequestStruct_SOAPBuilder();
                }
                // member not yet resolved; complete it through the builder later
                state = registerWithMemberState(instance, state, member,
                    string1Index, builder_);
                // The caller now receives the state rather than the instance, even if boolean_2 is
                // read successfully below.
                isComplete = false;
            } else {
                instance.setString_1((java.lang.String)member);
            }
            // Steps past String_1 so that the next check sees the following sibling.
            reader.nextElementContent();
        }

        // Read again because the reader has moved; the name taken before the first check belongs
        // to the previous position.
        elementName = reader.getName();
        if ((reader.getState() == XMLReader.START) &&
            elementName.equals(boolean2QName)) {
            member = booleanSerializer.deserialize(
                boolean2QName, reader, context);
            // The result is cast straight to Boolean, so this member must resolve at once and,
            // unlike String_1, is never deferred through the builder.
            instance.setBoolean_2(((Boolean)member).booleanValue());
            reader.nextElementContent();
        }

        // Because the checks run in order, a boolean_2 placed before String_1 is read, but the
        // String_1 after it is left unread, so the reader is not at END here.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        // Example: <String_1>x</String_1><boolean_2>true</boolean_2> sets "x" and true and returns
        // the struct; if String_1 is pending, the state is returned with boolean_2 already set on
        // the instance.
        return isComplete ? instance : state;
    }

    public void doSerializeAttributes(
        Object instance_, XMLWriter writer_,
        SOAPSerializationContext context)
        throws Exception {
        // The struct has no XML attributes, so nothing is written; the cast still rejects an
        // object of another type.
        SecurityTokenManagerIF_setCertificate_RequestStruct instance =
            (SecurityTokenManagerIF_setCertificate_RequestStruct)instance_;
    }

    public void doSerializeInstance(
        Object instance_, XMLWriter writer_,
        SOAPSerializationContext context)
        throws Exception {
        SecurityTokenManagerIF_setCertificate_RequestStruct instance =
            (SecurityTokenManagerIF_setCertificate_RequestStruct)instance_;
        // Written first, matching the order in which doDeserialize checks the elements.
        stringSerializer.serialize(
            instance.getString_1(), string1QName, null,
            writer_, context);
        // The primitive is boxed because the serializer takes an Object.
        booleanSerializer.serialize(
            new Boolean(instance.isBoolean_2()), boolean2QName, null,
            writer_, context);
    }
    static {
        // QName matching is exact, so the different capitalisation of String_1 and boolean_2 must
        // be kept in incoming XML.
        string1QName = new QName("", "String_1");
        stringTypeQName = SchemaConstants.QNAME_TYPE_STRING;
        boolean2QName = new QName("", "boolean_2");
        booleanTypeQName = SchemaConstants.QNAME_TYPE_BOOLEAN;
    }
}
