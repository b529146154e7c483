/*
 * Maps the request wrapper of the createAssertion2 call to and from SOAP-encoded XML; the wrapper
 * holds a String_1 string and a List_2 list. initialize must run first, because it fetches the
 * string and list serializers used by both directions. Reading expects the members in order
 * String_1, then List_2, and either may be absent. A member that arrives as an unresolved href is
 * registered with one shared builder, and the deserialization state is returned in place of the
 * instance. Writing always emits both members in that same order.
 */
package com.sun.identity.saml;

import javax.xml.namespace.QName;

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
 * Member serializers come from the registry in initialize; until then the deserialize and
 * serialize methods would dereference null fields.
 */
public class AssertionManagerIF_createAssertion2_RequestStruct_SOAPSerializer
    extends ObjectSerializerBase
    implements Initializable
{
    // Constructor

    public AssertionManagerIF_createAssertion2_RequestStruct_SOAPSerializer(
        QName type,
        boolean encodeType,
        boolean isNullable,
        java.lang.String encodingStyle)
    {
        // Type, xsi:type flag, nullability and encoding style are passed unchanged to
        // ObjectSerializerBase.
        super(type, encodeType, isNullable, encodingStyle);
    }

    // Methods

    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception
    {
        // Initialize serializers for members
        stringSerializer = 
            (CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.lang.String.class,
                STRING_TYPE_QNAME);
        // Looked up under the internal list type, so the java.util.List member uses the runtime's
        // list encoding.
        listSerializer = 
            (CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.util.List.class,
                LIST_TYPE_QNAME);
    }

    // Deserialize an instance

    public Object doDeserialize(
        SOAPDeserializationState state, 
        XMLReader reader,
        SOAPDeserializationContext context)
        throws Exception
    {
        // Create the result instance
        AssertionManagerIF_createAssertion2_RequestStruct instance = new AssertionManagerIF_createAssertion2_RequestStruct();
        // Created lazily and shared by both members, so one builder completes every deferred
        // member of this instance.
        AssertionManagerIF_createAssertion2_RequestStruct_SOAPBuilder builder = null;
        // Cleared as soon as either member is deferred; the method then returns the
        // deserialization state.
        boolean isComplete = true;
        
        // Member deserializer variables
        javax.xml.namespace.QName elementName;
        // Holds each decoded member in turn, either a value or a SOAPDeserializationState for an
        // unresolved href.
        java.lang.Object member;
    
        // Advance reader to first child element
        reader.nextElementContent();

        // Deserialize member
        elementName = reader.getName();
        // A missing or differently named element leaves String_1 unset and the reader where it is,
        // so the same element can still match List_2.
        if ((reader.getState() != XMLReader.START) || 
            !elementName.equals(STRING_1_QNAME)) {
            // Member is absent; leave it unset
        } else {
            // Decodes the String_1 element; the serializer consumes the element up to its end tag.
            member = 
                stringSerializer.deserialize(
                    STRING_1_QNAME, reader, 
                    context);
            // An unresolved href comes back as a state object and not as a String, so it must not
            // be cast.
            if (member instanceof SOAPDeserializationState) {
                // Found an Href, could not resolve 
                // - we need a deferred member deserializer
                if (builder == null) 
                    builder = new AssertionManagerIF_createAssertion2_RequestStruct_SOAPBuilder();
                // Index 0 marks the deferred value as String_1; the returned state replaces the
                // incoming one.
                state = registerWithMemberState(instance, state, member,
                    STRING_1_INDEX, 
                    builder);
                // The instance is now incomplete, so the caller receives the state until the href
                // resolves.
                isComplete = false;
            } else
                // Resolved Href or just normal ref
                // - member is already bound
                instance.setString_1((java.lang.String)member);
            
            // Steps past String_1 onto the next sibling or the wrapper's end tag.
            reader.nextElementContent();
            
        }

        // Deserialize member
        elementName = reader.getName();
        // Reached with the reader on the element after String_1, or on the first child when
        // String_1 was absent.
        if ((reader.getState() != XMLReader.START) || 
            !elementName.equals(LIST_2_QNAME)) {
            // Member is absent; leave it unset
        } else {
            // Decodes List_2 through the registry's list serializer.
            member = 
                listSerializer.deserialize(
                    LIST_2_QNAME, reader, 
                    context);
            // As for String_1, a state object means the list is an unresolved href.
            if (member instanceof SOAPDeserializationState) {
                // Found an Href, could not resolve 
                // - we need a deferred member deserializer
                if (builder == null) 
                    builder = new AssertionManagerIF_createAssertion2_RequestStruct_SOAPBuilder();
                // Index 1 marks the deferred value as List_2, and the same builder is reused if
                // String_1 created it.
                state = registerWithMemberState(instance, state, member,
                    LIST_2_INDEX, 
                    builder);
                // Either member being deferred is enough to return the state and not the instance.
                isComplete = false;
            } else
                // Resolved Href or just normal ref
                // - member is already bound
                instance.setList_2((java.util.List)member);
            
            // After this step the reader must be on the wrapper's end tag. For example, members in
            // the order List_2 then String_1 skip the first check, decode List_2 and leave
            // String_1 unread, so the END check below fails.
            reader.nextElementContent();
            
        }

        // check if the reader state is END
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        
        // Returns the populated instance, or the state when any member awaits an href.
        return isComplete ? (Object) instance : (Object) state;
    }

    // Serialize an instance

    public void doSerializeAttributes(
        Object obj, 
        XMLWriter writer, 
        SOAPSerializationContext context)
        throws Exception
    {
        // Cast the object instance to the correct type
        AssertionManagerIF_createAssertion2_RequestStruct instance = (AssertionManagerIF_createAssertion2_RequestStruct)obj;
    }

    /**
     * Writes the members in the order doDeserialize reads them, since reading accepts String_1
     * only before List_2.
     */
    public void doSerializeInstance(
        Object obj, 
        XMLWriter writer, 
        SOAPSerializationContext context)
        throws Exception
    {
        // Cast the object instance to the correct type
        AssertionManagerIF_createAssertion2_RequestStruct instance = (AssertionManagerIF_createAssertion2_RequestStruct)obj;
        
        // Serialize members
        stringSerializer.serialize(instance.getString_1(), 
            STRING_1_QNAME, 
            null,
            writer, context);
        // List_2 is written after String_1 whatever its value; how a null list is written is left
        // to the list serializer.
        listSerializer.serialize(instance.getList_2(), 
            LIST_2_QNAME, 
            null,
            writer, context);
    }

    // Member serializers
    private CombinedSerializer stringSerializer;
    /**
     * Null until initialize assigns it.
     */
    private CombinedSerializer listSerializer;
    
    // Member variables
    private static final QName STRING_1_QNAME
        = new QName("", "String_1");
    /**
     * The schema string type, used only for the registry lookup.
     */
    private static final QName STRING_TYPE_QNAME
        = SchemaConstants.QNAME_TYPE_STRING;
    /**
     * Element names use the empty namespace, so the incoming child elements must be unqualified to
     * match.
     */
    private static final QName LIST_2_QNAME
        = new QName("", "List_2");
    /**
     * The internal list type under which the list serializer is registered.
     */
    private static final QName LIST_TYPE_QNAME
        = InternalEncodingConstants.QNAME_TYPE_LIST;

    // Indices of members 
    private static final int STRING_1_INDEX = 0;
    /**
     * The slot for List_2 when its value is deferred; it must differ from the String_1 index.
     */
    private static final int LIST_2_INDEX = 1;
}
