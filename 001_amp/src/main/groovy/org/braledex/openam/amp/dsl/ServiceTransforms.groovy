/*
 * Static builders for the upgrade DSL, each returning a transform that takes a ServiceInstance and
 * a ConfigProvider and yields an UpgradeResult. Pointed transforms act on a sub-map of the
 * instance data that a DataPointer selects, and within binds that pointer before they run. Inside
 * within, the transforms run in order, each on the config the previous one produced, and their
 * results are merged. The secret-moving transforms delete the old attributes from the config and
 * return secret descriptors next to the updated config. where and the version helpers wrap any
 * list of transforms in a condition on the instance.
 */
package org.braledex.openam.amp.dsl

import groovy.json.JsonSlurper

import org.braledex.openam.amp.dsl.conditions.ServiceInstanceCondition
import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.DataPointers
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.dsl.secrets.Crypto
import org.braledex.openam.amp.dsl.secrets.SecretsUtils
import org.braledex.openam.amp.dsl.servicetransforms.AddToSetServiceTransform
import org.braledex.openam.amp.dsl.servicetransforms.ConditionalServiceTransform
import org.braledex.openam.amp.dsl.servicetransforms.NamedServiceTransform
import org.braledex.openam.amp.dsl.servicetransforms.RemoveFromSetServiceTransform
import org.braledex.openam.amp.dsl.servicetransforms.ReplaceServiceTransform
import org.braledex.openam.amp.dsl.servicetransforms.UpdateServerDefaultKeyTransform
import org.braledex.openam.amp.dsl.servicetransforms.WithinSetTransform
import org.braledex.openam.amp.dsl.servicetransforms.saml2.CertAliasAndKeyDescriptorTransform
import org.braledex.openam.amp.dsl.servicetransforms.saml2.EncryptionAlgorithmTransform
import org.braledex.openam.amp.dsl.servicetransforms.saml2.EntitySecretsTransform
import org.braledex.openam.amp.dsl.servicetransforms.social.providers.AppendSocialProviderFormPostRedirectUriWithEntityId
import org.braledex.openam.amp.dsl.servicetransforms.social.providers.UpgradePrivateKeyJwtAttributes
import org.braledex.openam.amp.dsl.servicetransforms.social.providers.UpgradeSigningAndEncryptionAttributes
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.UpgradeContext
import org.braledex.openam.amp.framework.core.secrets.ExistingKeyStoreSecret
import org.braledex.openam.amp.framework.core.secrets.FileStoreSecret
import org.braledex.openam.amp.framework.core.secrets.GeneratedKeyStoreSecret
import org.braledex.openam.amp.framework.core.secrets.Secret
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

/**
 * Factory class for generating ServiceTransforms.  Each function in here needs to be statically imported into scope
 * for the Fluent this DSL to be used.
 */
class ServiceTransforms {
    /**
     * Builds a transform that rewrites the value of one attribute; what it matches and the new
     * value are set by chained calls on the returned object.
     */
    static ReplaceServiceTransform replace(String attributeToReplaceValueFor) {
        return new ReplaceServiceTransform(attributeToReplaceValueFor)
    }
    /**
     * Builds the same ReplaceServiceTransform as replace, so adding an attribute is a replace on
     * an attribute that may not exist yet.
     */
    static ReplaceServiceTransform addAttribute(String attributeToReplaceValueFor) {
        return new ReplaceServiceTransform(attributeToReplaceValueFor)
    }
    static AddToSetServiceTransform addToSet(String attributeName) {
        return new AddToSetServiceTransform(attributeName)
    }
    /**
     * Same as the one-argument form, but also passes a path to the transform.
     */
    static AddToSetServiceTransform addToSet(String path, String attributeName) {
        return new AddToSetServiceTransform(path, attributeName)
    }

    static WithinSetTransform withinSet(String attributeName) {
        return new WithinSetTransform(attributeName)
    }

    static UpdateServerDefaultKeyTransform updateServerDefaultKeyTransform() {
        return new UpdateServerDefaultKeyTransform()
    }
    static RemoveFromSetServiceTransform removeFromSet(String attributeName) {
        return new RemoveFromSetServiceTransform(attributeName)
    }

    /**
     * Returns a result holding null in place of the instance, so no config comes out of this step.
     */
    static ServiceTransform deleteInstance() {
        return { config, configProvider ->
            UpgradeResult.result(null)
        }
    }

    /**
     * Copies only the key with the new entity ID; the data and metadata maps are passed on as they
     * are, not copied.
     */
    static ServiceTransform setEntityId(String id) {
        return { config, configProvider ->
            UpgradeResult.result(
                    new ServiceInstance(
                            config.key.copy(entityId: id),
                            config.data,
                            config.metaData
                    )
            )
        }
    }

    static PointedServiceTransform where(
            ServiceInstanceCondition condition,
            ServiceTransform firstTransform,
            ServiceTransform... otherTransforms) {
        // The first and other transforms are merged into one ordered list, and that list runs
        // under the condition as a unit.
        return new ConditionalServiceTransform(condition, FluentUtils.merge(firstTransform, otherTransforms))
    }

    static PointedServiceTransform forVersionsBefore(
            List<String> ruleVersions,
            ServiceTransform firstTransform,
            ServiceTransform... otherTransforms) {
        // ruleVersions must hold at least one entry, or get(0) fails. Each later version is joined
        // with &, so ["A", "B"] becomes versionIsBefore("A") & versionIsBefore("B"), and the
        // transforms run only when the instance is before every listed version.
        Conditions.ExtendableCondition current = Conditions.versionIsBefore(ruleVersions.get(0))
        for (int i = 1; i < ruleVersions.size(); i++) {
            current = current & Conditions.versionIsBefore(ruleVersions.get(i))
        }
        return where(current, firstTransform, otherTransforms)
    }

    static PointedServiceTransform forVersionBefore(
            String ruleVersion,
            ServiceTransform firstTransform,
            ServiceTransform... otherTransforms) {
        return where(Conditions.versionIsBefore(ruleVersion), firstTransform, otherTransforms)
    }

    /**
     * Removes the named keys from the pointed section of the instance data.
     */
    static PointedServiceTransform deleteAttributes(String... attributes) {
        return deleteMultipleAttributes(attributes, false)
    }

    /**
     * Removes the named keys from the pointed section of the metadata instead of the data.
     */
    static PointedServiceTransform deleteMetaAttributes(String... attributes) {
        return deleteMultipleAttributes(attributes, true)
    }

    /**
     * Encrypts the given attributes with the AM encryption password and mode of the current upgrade context.
     */
    static PointedServiceTransform encryptAttributesWithAmEncryptionKey(String... attributes) {
        return new PointedServiceTransform() {
            UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
                def data = config.data
                def metaData = config.metaData
                def subData = dataPointer.getPointer(data)
                // The key and mode come from the options of the current upgrade context, so this
                // must run while that context is set.
                def upgradeContext = UpgradeContext.get()
                def encryptionKey = upgradeContext.options.getProperty(UpgradeContext.ENCRYPTION_PASSWORD)
                def encryptionMode = upgradeContext.options.getProperty(UpgradeContext.ENCRYPTION_MODE)
                Crypto crypto = new Crypto(encryptionKey, encryptionMode)

                // If the pointer finds no section, the config is returned unchanged.
                if (null != subData) {
                    // Each listed attribute's value is replaced in place by its encrypted form.
                    // The data map is mutated directly, and then the same map is wrapped with
                    // withData.
                    attributes.each { attribute ->
                        subData.put(attribute, crypto.encrypt(subData.get(attribute)))
                    }
                }

                return UpgradeResult.result(config.withData(data, metaData))
            }
        }
    }

    static PointedServiceTransform addObjectClass(String objectClass) {
        return new PointedServiceTransform() {
            UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
                def data = config.data
                def metaData = config.metaData

                // The pointer is not used here. The class is appended to the metadata objectClass
                // collection only if it is not already present, so running this twice adds no
                // duplicate.
                if (!metaData.objectClass.contains(objectClass)) {
                    metaData.objectClass << objectClass
                }

                return UpgradeResult.result(config.withData(data, metaData))
            }
        }
    }

    /**
     * Run a sequence of ServiceTransforms within a select attribute. This is intended for use where aspects of a
     * service need to be dealt with individually.  By way of an example, a service could have a list of configurations,
     * and each of those configurations might have a different need for configuration.  In these cases
     * service transforms are run against each of the configurations in the outer collection.
     *
     * Example:
     *
     * <pre>
     * serviceTransform {
     *    service "iPlanetAMAuthService",
     *            within("authenticators",
     *                ServiceTransforms.replace("format").
     *                        on(ReplaceServiceTransform.regex("sqrt\\|").
     *                                        with("sqrt+"))
     *                )
     * </pre>
     *
     */
    static ServiceTransform within(
            String path,
            PointedServiceTransform firstTransform,
            PointedServiceTransform... otherTransforms) {
        // Defaults to DO_NOT_CRATE_IF_MISSING, so the transforms see a null section when the path
        // is absent.
        return within(path, ServicePathCreationMethod.DO_NOT_CRATE_IF_MISSING, firstTransform, otherTransforms)
    }

    static ServiceTransform within(
            String path,
            ServicePathCreationMethod method,
            PointedServiceTransform firstTransform,
            PointedServiceTransform... otherTransforms) {

        // With CREATE_IF_MISSING, the nested maps along the path are built first, so the pointed
        // transforms always find a section to work on.
        if (method == ServicePathCreationMethod.CREATE_IF_MISSING) {
            return ensureSectionIsPresent(path, attributesWithin(path, firstTransform, otherTransforms))
        }

        return attributesWithin(path, firstTransform, otherTransforms)
    }

    private static Closure<UpgradeResult> attributesWithin(
            String path,
            PointedServiceTransform firstTransform,
            PointedServiceTransform... otherTransforms) {
        // Binding happens once, when the DSL is built: every pointed transform receives the
        // pointer for this path before the returned closure ever runs.
        List transforms = FluentUtils.merge(firstTransform, otherTransforms)
        DataPointer pointer = DataPointers.pathPointer(path)

        transforms.each { it.setPointer(pointer) }

        return {
            config,
            configProvider ->
                UpgradeResult upgradeResult = UpgradeResult.result(config)

                // Each transform gets the config from the result so far, not the original, so
                // later steps see earlier edits. Merging the results keeps what every step
                // returns, such as its secrets.
                transforms.each {
                    upgradeResult = upgradeResult.merge(it.apply(upgradeResult.config, configProvider))
                }

                return upgradeResult
        }
    }

    /**
     * Moves a symmetric key from the specified password protected attribute and moves it to be
     * in a key in the Secrets API.
     *
     * @param attributeName The attribute containing the password.
     * @param secretId The format of the secret label, filled in with the sanitized entity ID.
     * @param format The format the key is stored in.
     * @return the transform.
     */
    static PointedServiceTransform moveSymmetricKeyToSecretsApi(
            String attributeName, String secretId, Secret.Format format) {
        return new PointedServiceTransform() {
            UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
                def data = config.data
                List secrets = []
                def subData = dataPointer.getPointer(data)

                if (subData == null) {
                    return UpgradeResult.result(config, secrets)
                }

                // Reads the key from the attribute in the given format through SecretsUtils; the
                // Optional is empty when no usable key is found.
                Optional rawKey = SecretsUtils.getSecret(subData, attributeName, format)

                // secretId is a format string that takes the sanitized entity ID; for example
                // "x.%s.key" with entity ID e becomes "x." + sanitize(e) + ".key". The generated
                // secret is placed in the instance's realm.
                rawKey.ifPresent { key ->
                    def label = String.format(secretId, SecretsUtils.sanitize(config.key.entityId))
                    secrets << new GeneratedKeyStoreSecret(config.key.realm, label, key)
                }

                // The attribute and its "-encrypted" companion are removed even when no key was
                // found, so the old value never stays in the config after this step.
                subData.remove(attributeName)
                subData.remove(attributeName + "-encrypted")

                UpgradeResult.result(config.withData(data), secrets)
            }
        }
    }

    static PointedServiceTransform movePasswordProtectedAliasToSecrets(String attributeName, String attributePassword,
            String secretId, String entryPassSecretId, String secretStoreId) {
        return new PointedServiceTransform() {
            UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
                def data = config.data
                List secrets = []
                def subData = dataPointer.getPointer(data)

                if (subData == null) {
                    return UpgradeResult.result(config, secrets)
                }

                // The password attribute is read as plain text, and both secrets are produced only
                // when it is present.
                Optional rawKey = SecretsUtils.getSecret(subData, attributePassword, Secret.Format.PLAIN)

                rawKey.ifPresent { key ->
                    secrets << new FileStoreSecret(config.key.realm, entryPassSecretId, key)
                    secrets << new ExistingKeyStoreSecret(
                            config.key.realm,
                            secretId,
                            Arrays.asList(subData[attributeName]).flatten(),
                            secretStoreId,
                            entryPassSecretId)
                }

                // The alias, the password and the password's "-encrypted" form are all removed
                // whether or not secrets were produced.
                subData.remove(attributeName)
                subData.remove(attributePassword)
                subData.remove(attributePassword + "-encrypted")

                UpgradeResult.result(config.withData(data), secrets)
            }
        }
    }

    /**
     * Transform to move a given alias into the secrets API
     *
     * <p>
     *     Alias's are moved into the secrets api at each of the secret ids specified.
     * </p>
     */
    static PointedServiceTransform moveKeyAliasToSecretsApi(
            String attributeName,
            List<String> secretIds) {
        return new PointedServiceTransform() {
            UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
                def data = config.data
                def metaData = config.metaData
                List secrets = []
                def subData = dataPointer.getPointer(data)

                if (subData == null) {
                    return UpgradeResult.result(config, secrets)
                }

                // The alias is read as a String, and when it is absent no secrets are made. The
                // same alias is mapped once for each secret ID in the list.
                Optional.ofNullable(subData[attributeName] as String).ifPresent { alias ->
                    for (String secretId : secretIds) {
                        Optional realm
                        // In a file-based upgrade of the instance whose entity ID is
                        // 'defaultconfig', the realm is left empty. Every other case uses the
                        // instance's own realm.
                        if (CustomVariables.get().isFileBasedUpgrade && config.key.entityId == 'defaultconfig') {
                            // Only store secrets at the root for file based upgrades of the default configuration
                            realm = Optional.empty()
                        } else {
                            realm = config.key.realm
                        }
                        // Each secret carries a one-element alias list, so n secret IDs give n
                        // descriptors that all point at the same alias.
                        secrets << new ExistingKeyStoreSecret(realm, secretId, List.of(alias))
                    }
                }

                subData.remove(attributeName)

                UpgradeResult.result(config.withData(data, metaData), secrets)
            }
        }
    }

    static PointedServiceTransform moveKeyAliasMapToSecretsApi(
            String attributeName,
            List<String> prefixes) {
        return new PointedServiceTransform() {
            UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
                def data = config.data
                List secrets = []
                def subData = dataPointer.getPointer(data)

                if (subData == null) {
                    return UpgradeResult.result(config, secrets)
                }

                // Each mapping entry must have the form algorithm|alias, with the '|' escaped in
                // the regex because split takes a pattern.
                Optional.ofNullable(subData[attributeName] as List).ifPresent { mappings ->
                    for (String mapping : mappings) {
                        def split = mapping.split('\\|')
                        // Underscores and hyphens in the algorithm become dots, so "A_B-C|k1"
                        // gives the algorithm "A.B.C". With the prefix "p.", it becomes secret ID
                        // "p.A.B.C" for alias k1.
                        def alg = split[0].replaceAll("[_-]", '.')

                        // Every prefix gets its own secret for each mapping, so m mappings and p
                        // prefixes give m×p descriptors.
                        for (String prefix : prefixes) {
                            secrets << new ExistingKeyStoreSecret(config.key.realm, prefix + alg, List.of(split[1]))
                        }
                    }
                }

                // The whole mapping attribute is dropped once its entries have been turned into
                // secrets.
                subData.remove(attributeName)

                UpgradeResult.result(config.withData(data), secrets)
            }
        }
    }

    static PointedServiceTransform copyKeyAliasMapEntryToSecretsApi(
            String attributeName,
            String algorithm,
            String secretId) {
        return new PointedServiceTransform() {
            UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
                List secrets = []
                def subData = dataPointer.getPointer(config.data)

                if (subData == null) {
                    return UpgradeResult.result(config, secrets)
                }

                Optional.ofNullable(subData[attributeName] as List).ifPresent { mappings ->
                    for (String mapping : mappings) {
                        def split = mapping.split('\\|')
                        // Unlike moveKeyAliasMapToSecretsApi, the algorithm is compared exactly as
                        // it is stored, with no character replacement. If several entries match,
                        // several secrets with the same ID are produced.
                        if (split[0] == algorithm) {
                            secrets << new ExistingKeyStoreSecret(config.key.realm, secretId, List.of(split[1]))
                        }
                    }
                }

                // The original config is returned untouched, because this transform only copies.
                // The mapping attribute stays in place for later steps.
                UpgradeResult.result(config, secrets)
            }
        }
    }

    /**
     * Adds a name to a service transform.
     */
    static ServiceTransform named(String name, ServiceTransform transform) {
        return new NamedServiceTransform(name, transform)
    }

    static ServiceTransform migrateSaml2EntitiesToSecrets() {
        return new EntitySecretsTransform()
    }

    static ServiceTransform upgradePrivateKeyJwtAttributes() {
        return new UpgradePrivateKeyJwtAttributes()
    }

    static ServiceTransform upgradeSocialProviderSigningAndEncryptionAttributes() {
        return new UpgradeSigningAndEncryptionAttributes()
    }

    static ServiceTransform appendSocialProviderFormPostRedirectUriWithEntityId() {
        return new AppendSocialProviderFormPostRedirectUriWithEntityId()
    }

    static ServiceTransform moveSaml2EncryptionAlgorihtmsToExtendedMetadata(){
        return new EncryptionAlgorithmTransform()
    }

    static ServiceTransform removeSaml2CertAliasesAndKeyDescriptorsFromConfig(){
        return new CertAliasAndKeyDescriptorTransform()
    }

    /**
     * attributes is typed as Object so that the varargs arrays from both public callers can be
     * passed straight through. Groovy's each then iterates the array.
     */
    private static PointedServiceTransform deleteMultipleAttributes(Object attributes, boolean isMetadataAttributes) {
        return new PointedServiceTransform() {
            UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
                def data = config.data
                def metaData = config.metaData
                // The flag chooses whether the pointer is resolved against the metadata or the
                // data. Only that one map is edited, but both are passed back through withData.
                def subData = isMetadataAttributes ? dataPointer.getPointer(metaData) : dataPointer.getPointer(data)

                if (null != subData) {
                    attributes.each { attribute ->
                        subData.remove(attribute)
                    }
                }

                return UpgradeResult.result(config.withData(data, metaData))
            }
        }
    }

    static PointedServiceTransform configureOidcIssuerFromWellKnown() {
        return new PointedServiceTransform() {
            UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
                Map newData = config.data

                def data = dataPointer.getPointer(newData)

                if (null != data) {
                    // The endpoint is read from the top level of the instance data, while the
                    // issuer is written into the section the pointer selects.
                    String wellKnownEndpoint = config.data.wellKnownEndpoint.toString()
                    String issuer = null

                    try {
                        def jsonSlurper = new JsonSlurper()
                        def wellKnownRequest = new URL(wellKnownEndpoint)
                        def wellKnownConnection = wellKnownRequest.openConnection()
                        // Any response status other than 200 throws, so it is handled the same way
                        // as a network or parse failure below.
                        if (wellKnownConnection.getResponseCode() != 200) {
                            throw new Exception()
                        }

                        def wellKnownResult = jsonSlurper.parseText(wellKnownConnection.getInputStream().getText("UTF-8"))
                        // On success, the issuer is taken from the issuer field of the JSON
                        // document.
                        issuer = wellKnownResult.issuer
                    } catch (Exception e) {
                        // special case for yahoo wellknown endpoint
                        if (config.key.entityId.contains("yahoo")) {
                            issuer = "https://api.login.yahoo.com"
                        } else {
                            issuer = wellKnownEndpoint.split("/.well-known")[0]
                        }
                    }

                    data.put("issuer", issuer)
                }

                return UpgradeResult.result(config.withData(newData, config.metaData))
            }
        }
    }

    static ServiceTransform ensureSectionIsPresent(String path, ServiceTransform transform) {
        return { config, configProvider ->
            Map newData = config.data

            // Segments are separated by '/'. The missing maps are created in place in the data map
            // before the inner transform runs, and the two results are merged.
            List<String> pathSegments = path.split('/')
            newData = buildRecursiveMap(pathSegments, newData)

            UpgradeResult upgradeResult = UpgradeResult.result(config.withData(newData, config.metaData))
            return upgradeResult.merge(transform.apply(upgradeResult.config, configProvider))
        }
    }

    /**
     * Walks the segments and returns data with a map at every level. For example, "a/b" on {}
     * gives {a:{b:{}}}. With {a:{x:1}}, the recursion adds b into the existing map, so the result
     * is {a:{x:1,b:{}}}, and existing entries are kept.
     */
    static Map<String, Object> buildRecursiveMap(List<String> pathSegments, Map<String, Object> data) {
        // An empty segment list ends the recursion with a new empty map for the caller to place or
        // merge.
        if (pathSegments.size() == 0) {
            return new HashMap()
        }

        String currentPath = pathSegments.get(0)
        Map currentData = data.get(currentPath)
        Object remainingPath = pathSegments.subList(1, pathSegments.size())

        if (currentData != null) {
            // An existing section is both mutated by the recursive call and then merged with its
            // result using Groovy map +. That stores a new map that holds its old entries plus the
            // new child, with the right-hand entries winning.
            data.put(currentPath, currentData + buildRecursiveMap(remainingPath, currentData))
        } else {
            data.put(currentPath, buildRecursiveMap(remainingPath, new HashMap()))
        }

        return data
    }
}
