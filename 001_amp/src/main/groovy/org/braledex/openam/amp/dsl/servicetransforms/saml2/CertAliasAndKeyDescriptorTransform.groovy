/*
 * Strips key material from a hosted SAML2 entity's stored configuration during upgrade. apply
 * reads the entity map selected by the data pointer and parses its entityConfig XML. Only when
 * that root is marked hosted does it remove KeyDescriptor elements from the standard metadata and
 * the signing and encryption alias attributes from the extended metadata. Both documents are then
 * serialized back into the map before the config is returned.
 */
package org.braledex.openam.amp.dsl.servicetransforms.saml2

import groovy.xml.XmlParser
import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

public class CertAliasAndKeyDescriptorTransform extends PointedServiceTransform {
    private static final String METADATA = "metadata"
    private static final String ENTITY_CONFIG = "entityConfig"
    private static final String NAMESPACE_METADATA = "{urn:oasis:names:tc:SAML:2.0:metadata}"
    private static final String NAMESPACE_ENTITY_CONFIG = "{urn:sun:fm:SAML:2.0:entityconfig}"

    // Detaches the given node from its parent
    def removeNode = {
        def parent = it.parent()
        parent.remove(it)
    }

    @Override
    public UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
        // Non-validating and namespace-aware, so element names come back as "{uri}local" strings,
        // which is why the helpers compare against the namespace-prefixed constants.
        XmlParser xmlParser = new XmlParser(false, true)
        Map newData = config.data
        Map pointedData = dataPointer.getPointer(newData)
        // A null or empty map skips all edits, and the config is still returned with its data.
        if (pointedData) {
            String entityConfig = pointedData.get(ENTITY_CONFIG)
            Node extendedMetadata = entityConfig != null ? xmlParser.parseText(entityConfig) : null
            // Only hosted entities carry key descriptors and cert aliases to strip
            if (extendedMetadata && extendedMetadata.@hosted == "true") {
                Node standardMetadata = xmlParser.parseText(pointedData.get(METADATA))
                removeKeyDescriptors(standardMetadata)
                pointedData.put(METADATA, XmlUtil.serialize(standardMetadata))
                removeCertAliases(extendedMetadata)
                pointedData.put(ENTITY_CONFIG, XmlUtil.serialize(extendedMetadata))
            }
        }
        return UpgradeResult.result(config.withData(newData))
    }

    private void removeCertAliases(Node extendedMetadata) {
        // Matches entityconfig Attribute elements by their name attribute, which covers the
        // signing alias, its key pass and the encryption alias.
        def certAliases = { node ->
            node.@name in ["signingCertAlias", "signingCertKeyPass", "encryptionCertAlias"]
        }
        extendedMetadata.children().each({
            // Only IDPSSOConfig and SPSSOConfig elements that are direct children of the root are
            // searched.
            if (it.name().toString() in [NAMESPACE_ENTITY_CONFIG + "IDPSSOConfig", NAMESPACE_ENTITY_CONFIG + "SPSSOConfig"]) {
                it.Attribute.findAll(certAliases).each(removeNode)
            }
        })
    }

    private void removeKeyDescriptors(Node standardMetadata) {
        standardMetadata.children().each({
            // Only SSO descriptors directly under the root are handled; any other descriptors keep
            // their KeyDescriptor elements.
            if (it.name().toString() in [NAMESPACE_METADATA + "IDPSSODescriptor", NAMESPACE_METADATA + "SPSSODescriptor"]) {
                it.KeyDescriptor.each(removeNode)
            }
        })
    }
}
