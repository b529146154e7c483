/*
 * Reads and writes the detail of a SOAP fault that carries a SAMLException, extending the generic
 * fault serializer. initialize calls the base class first, then fetches the SAMLException
 * serializer and its innermost serializer. deserializeDetail accepts a SAMLException entry only by
 * element name and xsi type, and skips any further entries. Anything else goes to the base class's
 * generic detail reader. serializeDetail writes a detail element, and puts a SAMLException entry
 * inside it only when the detail object is of that type.
 */
package com.sun.identity.saml;

import javax.xml.namespace.QName;

import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.ArraySerializerBase;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.CombinedSerializer;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationState;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPFaultInfoSerializer;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.soap.SOAPConstants;
import org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReaderUtil;

public class AssertionManagerIF_getAssertionByIdRefToken_Fault_SOAPSerializer
    extends SOAPFaultInfoSerializer
{
    /**
     * The element name is qualified by the wsdl namespace, while the type name below uses the
     * types namespace.
     */
    private static final QName ns1_SAMLException_QNAME =
        new QName("http://isp.com/wsdl", "SAMLException");
    private static final QName ns2_SAMLException_TYPE_QNAME =
        new QName("http://isp.com/types", "SAMLException");
    /**
     * The outer serializer is used for reading and for its XML type. The innermost one is used for
     * writing and for the array-type test.
     */
    private CombinedSerializer ns2_mySAMLException_SOAPSerializer;
    private CombinedSerializer ns2_mySAMLException_SOAPSerializer_Serializer;
    private static final int COM_SUN_IDENTITY_SAML_COMMON_SAMLEXCEPTION_INDEX = 0;
    
    public AssertionManagerIF_getAssertionByIdRefToken_Fault_SOAPSerializer(
        boolean encodeType,
        boolean isNullable)
    {
        super(encodeType, isNullable);
    }
    
    @Override
    public void initialize(org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry)
        throws java.lang.Exception
    {
        // The base fault serializer is set up before this class adds its own serializers.
        super.initialize(registry);
        
        ns2_mySAMLException_SOAPSerializer =
            (CombinedSerializer)
            registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/",
                                   com.sun.identity.saml.common.SAMLException.class,
                                   ns2_SAMLException_TYPE_QNAME);
        // Depends on the line above; if the registry has no SAMLException mapping, this call
        // throws a NullPointerException.
        ns2_mySAMLException_SOAPSerializer_Serializer =
            ns2_mySAMLException_SOAPSerializer.getInnermostSerializer();
    }
    
    protected java.lang.Object deserializeDetail(org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationState state,
                                                 org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader reader,
                                                 org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPDeserializationContext context,
                                                 org.braledex.openam.sdk.internal.com.sun.xml.rpc.soap.message.SOAPFaultInfo instance)
        throws java.lang.Exception
    {
        boolean isComplete = true;
        javax.xml.namespace.QName elementName;
        javax.xml.namespace.QName elementType = null;
        org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPInstanceBuilder builder =
            null;
        Object detail = null;
        Object member = null;
        
        // Moves from the detail start tag to its first entry.
        reader.nextElementContent();
        
        // An empty detail element has nothing typed to read, so the generic reader handles it.
        if (reader.getState() == org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader.END)
        {
            
            return deserializeDetail(reader, context);
        }
        
        // Requires an element start tag here; anything else fails this state check.
        XMLReaderUtil.verifyReaderState(reader, org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader.START);
        
        elementName = reader.getName();
        elementType = getType(reader);
        
        // Matches when the name is SAMLException and the xsi type is missing, equals the
        // serializer's type, or is the SOAP-encoding Array type for an array serializer. Example:
        // a SAMLException element typed as a different type falls through to the generic reader.
        if (elementName.equals(ns1_SAMLException_QNAME) &&
            (elementType == null ||
             elementType.equals(
                 ns2_mySAMLException_SOAPSerializer.getXmlType()) ||
             ((ns2_mySAMLException_SOAPSerializer_Serializer instanceof
               ArraySerializerBase) &&
              elementType.equals(SOAPConstants.QNAME_ENCODING_ARRAY))))
        {
            member =
                ns2_mySAMLException_SOAPSerializer.deserialize(
                    ns1_SAMLException_QNAME,
                    reader,
                    context);
            
            // The entry is not resolvable yet, so the fault info instance is registered with a new
            // builder at slot zero, and the state is returned instead.
            if (member instanceof SOAPDeserializationState)
            {
                builder =
                    new AssertionManagerIF_getAssertionByIdRefToken_Fault_SOAPBuilder();
                state =
                    registerWithMemberState(
                        instance,
                        state,
                        member,
                        COM_SUN_IDENTITY_SAML_COMMON_SAMLEXCEPTION_INDEX,
                        builder);
                isComplete = false;
            }
            else
            {
                detail = member;
            }
            
            reader.nextElementContent();
            
            // Entries after the first matched one are skipped, so only the first SAMLException
            // becomes the detail.
            skipRemainingDetailEntries(reader);
            
            XMLReaderUtil.verifyReaderState(reader, org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLReader.END);
            
            // Returns the SAMLException object, or the pending state when it must be completed
            // later.
            return isComplete ? detail : (Object)state;
        }
        
        // Reached when the first entry is not a matching SAMLException; the generic reader takes
        // over from the current reader position.
        return deserializeDetail(reader, context);
    }
    
    protected void serializeDetail(java.lang.Object detail,
                                   org.braledex.openam.sdk.internal.com.sun.xml.rpc.streaming.XMLWriter writer,
                                   org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws java.lang.Exception
    {
        // A null detail is refused with a SerializationException before anything is written.
        if (detail == null)
        {
            throw new org.braledex.openam.sdk.internal.com.sun.xml.rpc.encoding.SerializationException(
                "soap.unexpectedNull");
        }
        
        writer.startElement(DETAIL_QNAME);
        boolean pushedEncodingStyle = false;
        
        // The encoding style is pushed only when one is configured, and the flag records whether a
        // pop is owed at the end.
        if (encodingStyle != null)
        {
            pushedEncodingStyle = context.pushEncodingStyle(encodingStyle, writer);
        }
        
        
        
        // Only SAMLException instances are written; any other detail object leaves an empty detail
        // element.
        if (detail instanceof com.sun.identity.saml.common.SAMLException)
        {
            ns2_mySAMLException_SOAPSerializer_Serializer.serialize(
                detail,
                ns1_SAMLException_QNAME,
                null,
                writer,
                context);
        }
        
        
        // The detail element is closed before the pushed encoding style is popped.
        writer.endElement();
        
        if (pushedEncodingStyle)
        {
            context.popEncodingStyle();
        }
    }
}
