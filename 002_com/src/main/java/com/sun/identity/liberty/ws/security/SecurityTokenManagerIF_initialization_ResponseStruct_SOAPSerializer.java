/*
 * Converts the initialization response struct, which has no members, to and from SOAP-encoded XML.
 * Serializing writes no child content, and deserializing accepts only an empty element, returning
 * a new struct each time. initialize has nothing to look up, so this serializer needs no registry
 * entries, and verifyName is overridden to do nothing.
 */
package com.sun.identity.liberty.ws.security;

import javax.xml.namespace.QName;

import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.Initializable;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.ObjectSerializerBase;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationState;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPSerializationContext;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReaderUtil;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLWriter;

public class SecurityTokenManagerIF_initialization_ResponseStruct_SOAPSerializer
    extends ObjectSerializerBase implements Initializable {

    public SecurityTokenManagerIF_initialization_ResponseStruct_SOAPSerializer(
        QName type, boolean encodeType,
        boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    /**
     * No member serializers are needed, so the registry is not consulted.
     */
    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception {
    }

    public Object doDeserialize(
        SOAPDeserializationState state,
        XMLReader reader,
        SOAPDeserializationContext context) throws Exception {
        SecurityTokenManagerIF_initialization_ResponseStruct instance =
            new SecurityTokenManagerIF_initialization_ResponseStruct();
        boolean isComplete = true;

        // Moves past the start tag; with no members, the next item must already be the end tag.
        reader.nextElementContent();
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        // isComplete is never cleared, so a new struct is always returned and never the incoming
        // state.
        return isComplete ? instance : state;
    }

    public void doSerializeAttributes(
        Object instance_, XMLWriter writer_,
        SOAPSerializationContext context)
        throws Exception {
        SecurityTokenManagerIF_initialization_ResponseStruct instance =
            (SecurityTokenManagerIF_initialization_ResponseStruct)instance_;
    }

    public void doSerializeInstance(
        Object instance_, XMLWriter writer_,
        SOAPSerializationContext context)
        throws Exception {
        // There are no members to write; only the cast runs.
        SecurityTokenManagerIF_initialization_ResponseStruct instance =
            (SecurityTokenManagerIF_initialization_ResponseStruct)instance_;
    }

    /**
     * Replaces the inherited name check with an empty body, so a call here never compares the
     * reader's element name against expectedName.
     */
    protected void verifyName(XMLReader reader, QName expectedName)
        throws Exception {
    }
}
