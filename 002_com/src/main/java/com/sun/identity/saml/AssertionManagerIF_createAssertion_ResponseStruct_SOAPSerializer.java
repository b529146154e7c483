/*
 * Converts a response structure with one string result to and from SOAP-encoded XML. initialize
 * must run first, since it looks up the string serializer that both directions share. Unlike a
 * field that is merely skipped when absent, a child with any name other than result is rejected.
 * verifyName is overridden with an empty body, so any name check the base class makes through it
 * does nothing.
 */
package com.sun.identity.saml;

import javax.xml.namespace.QName;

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

public class AssertionManagerIF_createAssertion_ResponseStruct_SOAPSerializer extends ObjectSerializerBase implements Initializable {
    private static final QName RESULT_QNAME = new QName("", "result");
    private static final QName STRING_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
    /**
     * Null until initialize runs, so initialize must be called before any reading or writing.
     */
    private CombinedSerializer stringSerializer;
    private static final int RESULT_INDEX = 0;

    public AssertionManagerIF_createAssertion_ResponseStruct_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        stringSerializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, STRING_TYPE_QNAME);
    }
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        AssertionManagerIF_createAssertion_ResponseStruct instance = new AssertionManagerIF_createAssertion_ResponseStruct();
        Object member = null;
        QName elementName = null;
        AssertionManagerIF_createAssertion_ResponseStruct_SOAPBuilder builder = null;

        boolean isComplete = true;

        reader.nextElementContent();
        elementName = reader.getName();
        // With no child at all, result stays null and the empty struct is returned; with a child,
        // its name must be result.
        if (reader.getState() == XMLReader.START) {
            if (!elementName.equals(RESULT_QNAME)) {
                // The error carries the expected name and the actual name, for example result and
                // foo when a stray foo element appears.
                throw new DeserializationException("soap.unexpectedElementName", new Object[] {RESULT_QNAME, elementName});
            }

            member = stringSerializer.deserialize(RESULT_QNAME, reader, context);
            // A pending value cannot be set yet, so the struct is handed to the deserialization
            // state instead of being completed here.
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new AssertionManagerIF_createAssertion_ResponseStruct_SOAPBuilder();
                }
                // Records the struct, the pending member and RESULT_INDEX so that the builder can
                // store the result once it is resolved.
                state = registerWithMemberState(instance, state, member, RESULT_INDEX, builder);
                isComplete = false;
            } else {
                instance.setResult((java.lang.String) member);
            }

            reader.nextElementContent();
        }
        // A second child after result leaves the reader on a start tag, so it fails here instead
        // of being ignored.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        return isComplete ? instance : state;
    }
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        AssertionManagerIF_createAssertion_ResponseStruct instance = (AssertionManagerIF_createAssertion_ResponseStruct) obj;
    }
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        AssertionManagerIF_createAssertion_ResponseStruct instance = (AssertionManagerIF_createAssertion_ResponseStruct) obj;
        // A null result is passed to the string serializer unchanged, with no type name.
        stringSerializer.serialize(instance.getResult(), RESULT_QNAME, null, writer, context);
    }
    protected void verifyName(XMLReader reader, QName expectedName) throws Exception {}
}
