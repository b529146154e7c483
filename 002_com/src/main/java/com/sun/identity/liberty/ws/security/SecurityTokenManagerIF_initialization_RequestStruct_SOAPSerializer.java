/*
 * Converts the one-member initialization request struct to and from SOAP-encoded XML, carrying its
 * string as a child element named String_1 in no namespace. initialize must run first, because it
 * fetches the string serializer from the registry, and both doSerializeInstance and doDeserialize
 * call through that field. Both directions use the same element name. Reading returns either the
 * finished struct or, when the string is not yet available, a deserialization state that completes
 * the struct later through the request builder.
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

public class SecurityTokenManagerIF_initialization_RequestStruct_SOAPSerializer
    extends ObjectSerializerBase implements Initializable {
    /**
     * Element name of the only member, set in the static block; the empty namespace makes the
     * element unqualified.
     */
    private static final QName string1QName;
    private static final QName stringTypeQName;
    /**
     * Stays null until initialize runs, and every read and write of String_1 goes through it.
     */
    private CombinedSerializer stringSerializer;
    /**
     * Position of String_1 in the struct, passed to registerWithMemberState so the builder knows
     * which member to fill when the value arrives.
     */
    private static final int string1Index = 0;

    public SecurityTokenManagerIF_initialization_RequestStruct_SOAPSerializer(
        QName type, boolean encodeType,
        boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception {
        // Looked up under the SOAP encoding style URI for a Java String mapped to the XML Schema
        // string type.
        stringSerializer = (CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.lang.String.class, stringTypeQName);

    }

    public Object doDeserialize(
        SOAPDeserializationState state,
        XMLReader reader,
        SOAPDeserializationContext context) throws Exception {
        SecurityTokenManagerIF_initialization_RequestStruct instance =
            new SecurityTokenManagerIF_initialization_RequestStruct();
        Object member = null;
        SecurityTokenManagerIF_initialization_RequestStruct_SOAPBuilder builder_ =
            null;
        boolean isComplete = true;
        QName elementName;

        // Moves from the struct's start tag to its first child, or to its end tag when the struct
        // element is empty.
        reader.nextElementContent();
        elementName = reader.getName();
        // String_1 is optional: if the reader is not on its start tag, setString_1 is never called
        // and reading goes straight to the end check.
        if ((reader.getState() == XMLReader.START) &&
            elementName.equals(string1QName)) {
            member = stringSerializer.deserialize(
                string1QName, reader, context);
            if (member instanceof SOAPDeserializationState) {
                if (builder_ == null) {
                    builder_ = new SecurityTokenManagerIF_initialization_RequestStruct_SOAPBuilder();
                }
                // member not yet resolved; complete it through the builder later
                state = registerWithMemberState(instance, state, member,
                    string1Index, builder_);
                // From here on, the caller receives the updated state rather than the instance.
                isComplete = false;
            } else {
                instance.setString_1((java.lang.String)member);
            }
            // Steps past the String_1 element so the end check below sees the struct's closing
            // tag.
            reader.nextElementContent();
        }

        // Any other content still waiting here, such as a second or unknown child, is not
        // accepted, since the reader must now be at END.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        // Example: <String_1>abc</String_1> sets "abc" and returns the instance; an unresolved
        // String_1 returns the state instead.
        return isComplete ? instance : state;
    }

    public void doSerializeAttributes(
        Object instance_, XMLWriter writer_,
        SOAPSerializationContext context)
        throws Exception {
        // The struct has no XML attributes, so nothing is written; the cast still throws
        // ClassCastException for an object of another type.
        SecurityTokenManagerIF_initialization_RequestStruct instance =
            (SecurityTokenManagerIF_initialization_RequestStruct)instance_;
    }

    public void doSerializeInstance(
        Object instance_, XMLWriter writer_,
        SOAPSerializationContext context)
        throws Exception {
        SecurityTokenManagerIF_initialization_RequestStruct instance =
            (SecurityTokenManagerIF_initialization_RequestStruct)instance_;
        // Writes the String_1 element under the same name that doDeserialize looks for.
        stringSerializer.serialize(
            instance.getString_1(), string1QName, null,
            writer_, context);
    }
    static {
        string1QName = new QName("", "String_1");
        stringTypeQName = SchemaConstants.QNAME_TYPE_STRING;
    }
}
