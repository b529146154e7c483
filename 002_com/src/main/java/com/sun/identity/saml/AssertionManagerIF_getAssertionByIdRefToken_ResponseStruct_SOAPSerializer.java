/*
 * Converts a SOAP-encoded response element holding a single string child named result to and from
 * an AssertionManagerIF_getAssertionByIdRefToken_ResponseStruct. initialize must run first,
 * because it fetches from the type mapping registry the string serializer that both doDeserialize
 * and doSerializeInstance call through a shared field. Deserializing reads at most one result
 * child and then requires the end of the enclosing element. If the string cannot be produced yet,
 * the method returns the pending deserialization state instead of the struct, so callers must
 * accept either type. Serializing writes the result child and no attributes.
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
 * AssertionManagerIF_getAssertionByIdRefToken_ResponseStruct object
 * or serializing the object into xml.
 * When a member cannot be deserialized at once, the object is completed
 * later by AssertionManagerIF_getAssertionByIdRefToken_ResponseStruct_SOAPBuilder.
 */
public class AssertionManagerIF_getAssertionByIdRefToken_ResponseStruct_SOAPSerializer extends ObjectSerializerBase implements Initializable {
    /**
     * Element name of the single member, with an empty namespace; incoming children are compared
     * against it and outgoing ones are written under it.
     */
    private final static javax.xml.namespace.QName ns1_result_QNAME = new javax.xml.namespace.QName("", "result");
    private final static javax.xml.namespace.QName ns2_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
    /**
     * Null until initialize runs; any call to doDeserialize or doSerializeInstance before that
     * throws NullPointerException where this field is used.
     */
    private CombinedSerializer ns2_myns2_string__java_lang_String_String_Serializer;
    /**
     * Member position handed to registerWithMemberState so that a pending result value is tied
     * back to the result field.
     */
    private final static int myRESULT_INDEX = 0;

    public AssertionManagerIF_getAssertionByIdRefToken_ResponseStruct_SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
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
        AssertionManagerIF_getAssertionByIdRefToken_ResponseStruct instance =
            new AssertionManagerIF_getAssertionByIdRefToken_ResponseStruct();
        AssertionManagerIF_getAssertionByIdRefToken_ResponseStruct_SOAPBuilder builder = null;
        boolean isComplete = true;
        javax.xml.namespace.QName elementName;
        Object member;

        // Moves from the struct's start tag to its first child content; for an empty struct the
        // reader lands on the end tag, the START branch is skipped, and an instance with an unset
        // result is returned.
        reader.nextElementContent();
        elementName = reader.getName();

        if (reader.getState() == XMLReader.START) {
            // Any child other than result, for example <value/>, fails here with the expected and
            // actual names rather than being skipped.
            if (!elementName.equals(ns1_result_QNAME)) {
                throw new DeserializationException(
                    "soap.unexpectedElementName",
                    new Object [] { ns1_result_QNAME, elementName });
            }

            member = ns2_myns2_string__java_lang_String_String_Serializer.deserialize(ns1_result_QNAME, reader, context);

            // A deserialization state instead of a String means the value is not yet available;
            // the struct is registered against that state, and the state, not the struct, becomes
            // the return value.
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder =
                        new AssertionManagerIF_getAssertionByIdRefToken_ResponseStruct_SOAPBuilder();
                }
                state = registerWithMemberState(
                    instance, state, member, myRESULT_INDEX, builder);
                isComplete = false;
            } else {
                instance.setResult((java.lang.String)member);
            }
            // Steps past the result element; the next item must be the struct's end tag, so a
            // second child makes the following check fail.
            reader.nextElementContent();
        }
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        return isComplete ? (Object)instance : (Object)state;
    }

    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context)
        throws Exception {
        AssertionManagerIF_getAssertionByIdRefToken_ResponseStruct instance =
            (AssertionManagerIF_getAssertionByIdRefToken_ResponseStruct)obj;
    }

    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context)
        throws Exception {
        AssertionManagerIF_getAssertionByIdRefToken_ResponseStruct instance =
            (AssertionManagerIF_getAssertionByIdRefToken_ResponseStruct)obj;

        ns2_myns2_string__java_lang_String_String_Serializer
            .serialize(
                instance.getResult(),
                ns1_result_QNAME, null,
                writer, context);
    }

    protected void verifyName(XMLReader reader, javax.xml.namespace.QName expectedName)
        throws Exception {
    }
}
