/*
 * Turns a Groovy Node into an XML string in two passes. First the node printer writes the node as
 * text. Then a JAXP identity transformer re-reads that text and writes it out as XML.
 */
package org.braledex.openam.amp.dsl.servicetransforms.saml2

import groovy.xml.XmlNodePrinter
import javax.xml.transform.OutputKeys
import javax.xml.transform.Transformer
import javax.xml.transform.TransformerException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.stream.StreamResult
import javax.xml.transform.stream.StreamSource
import org.apache.groovy.io.StringBuilderWriter

class XmlUtil {

    /**
     * Serializes the provided groovy Node to String.
     */
    public static String serialize(Node node) {
        Writer stringWriter = new StringBuilderWriter()
        def source = asStreamSource(asString(node))
        def target = new StreamResult(stringWriter)

        TransformerFactory factory = TransformerFactory.newInstance()
        try {
            // A transformer built without a stylesheet copies its input, so only the output
            // properties set here shape the result.
            Transformer transformer = factory.newTransformer()
            transformer.setOutputProperty(OutputKeys.METHOD, "xml")
            transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml")
            transformer.transform(source, target)
        } catch (TransformerException e) {
            // Only the message is kept, and callers get an unchecked Groovy exception instead of
            // the checked one.
            throw new GroovyRuntimeException(e.getMessage())
        }
        return stringWriter.toString()
    }

    private static StreamSource asStreamSource(String xmlString) {
        return new StreamSource(new StringReader(xmlString))
    }

    private static String asString(Node node) {
        Writer stringWriter = new StringBuilderWriter()
        PrintWriter printWriter = new PrintWriter(stringWriter)
        XmlNodePrinter nodePrinter = new XmlNodePrinter(printWriter)
        // Text content is kept as written instead of being trimmed, so element values come through
        // the round trip unchanged.
        nodePrinter.setPreserveWhitespace(true)
        nodePrinter.print(node)
        return stringWriter.toString()
    }

}
