/*
 * Upgrade step for SAML2 entity data: for a hosted entity, it collects the EncryptionMethod
 * algorithms declared in the standard metadata and records them as an encryptionAlgorithms
 * attribute in the extended entity config. Both XML strings are read from the map the data pointer
 * selects. They are parsed, the extended document is edited in place, and both are serialized back
 * into that same map, inside the config data that is returned.
 */
package org.braledex.openam.amp.dsl.servicetransforms.saml2

import groovy.xml.XmlParser
import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

class EncryptionAlgorithmTransform extends PointedServiceTransform {
    @Override
    UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
        // A non-validating, namespace-aware parser is used for both the extended and the standard
        // documents.
        XmlParser xmlParser = new XmlParser(false, true)
        Map newData = config.data
        Map pointedData = dataPointer.getPointer(newData)

        if (pointedData != null) {
            def entityConfigXml = pointedData.get('entityConfig')
            Node extendedMetadata = entityConfigXml != null ? xmlParser.parseText(entityConfigXml) : null
            // Only hosted entities are changed; a missing entityConfig, or a hosted value other
            // than the exact string 'true', leaves the data as it was.
            if (extendedMetadata && extendedMetadata.@hosted == 'true') {
                def metadataXml = pointedData.get('metadata')
                Node standardMetadata = xmlParser.parseText(metadataXml)
                addAlgorithmsToExtended(standardMetadata, extendedMetadata)

                // Serialize xml updates
                pointedData.put('entityConfig', XmlUtil.serialize(extendedMetadata))
                pointedData.put('metadata', XmlUtil.serialize(standardMetadata))
            }
        }

        return UpgradeResult.result(config.withData(newData))
    }

    /**
     * Adds encryption algorithm into the extended metadata based on values from standard metadata.
     */
    private void addAlgorithmsToExtended(Node standardMetadata, Node extendedMetadata) {
        if (standardMetadata != null) {
            // The identity provider and service provider roles are handled independently, so an
            // entity with both roles gets one attribute in each matching config.
            addAlgorithmNode(standardMetadata.IDPSSODescriptor, extendedMetadata.IDPSSOConfig)
            addAlgorithmNode(standardMetadata.SPSSODescriptor, extendedMetadata.SPSSOConfig)
        }
    }

    private void addAlgorithmNode(NodeList descriptorList, NodeList configList) {
        if (descriptorList != null && !descriptorList.isEmpty()) {
            // GPath gathers the EncryptionMethod elements under every KeyDescriptor of every
            // matching descriptor, not just the first one.
            List nodes = descriptorList.KeyDescriptor.EncryptionMethod
            // Created without a parent, so it stays out of the document until it is appended
            // below.
            Node attributeNode = new Node(null, 'Attribute', Collections.singletonMap('name', 'encryptionAlgorithms'))
            // Each distinct Algorithm value becomes one Value child; for example, methods with
            // algorithms A, A and B give Value A and Value B, and a count of 2.
            int algorithmCount = nodes.stream().map { encryptionMethod -> encryptionMethod.@Algorithm }
                    .distinct()
                    .peek { algorithm -> new Node(attributeNode, 'Value', Collections.singletonList(algorithm)) }
                    .count()

            // With no algorithms or no matching config element, nothing is appended, so no empty
            // attribute is written.
            if (algorithmCount > 0 && !configList.isEmpty()) {
                // Only the first matching config element receives the attribute.
                Node parent = configList.get(0)
                parent.append(attributeNode)
            }
        }
    }
}
