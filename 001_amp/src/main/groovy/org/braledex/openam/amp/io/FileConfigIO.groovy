/*
 * Reads Amster-style JSON configuration files from an input directory into service instances, and
 * writes processed configuration back out under an output directory. readData walks every .json
 * file below the input root and splits each one into its data and metadata. It keys each instance
 * by that metadata plus the relative path the file was read from. writeData rejects duplicate
 * keys, then either wipes the output directory or deletes the files of removed instances. It
 * writes each remaining instance to the path derived from its key and finally hands any secrets to
 * a SecretWriter.
 */
package org.braledex.openam.amp.io

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter
import com.fasterxml.jackson.databind.ObjectMapper

import groovy.io.FileType
import groovy.json.JsonException
import groovy.json.JsonSlurper

import java.io.File
import java.security.KeyStore
import java.security.SecureRandom
import java.text.MessageFormat
import java.util.LinkedHashMap
import java.util.List
import java.util.Locale
import java.util.Map
import java.util.Optional
import java.util.ResourceBundle
import java.util.logging.Logger

import org.braledex.openam.amp.dsl.CustomVariables
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.braledex.openam.amp.framework.core.secrets.Secret
import org.braledex.util.Reject

/**
 * FileIO Functionality for AMP
 */
class FileConfigIO implements ConfigIO {
    /////////////////////////// CONSTANTS ////////////////////////////

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
    private static final JsonSlurper JSON_SLURPER = new JsonSlurper()
    private static final SecureRandom SECURE_RANDOM = new SecureRandom()
    private static final ResourceBundle I18N_MESSAGES = ResourceBundle.getBundle("upgrader_messages",
            Locale.getDefault())

    /////////////////////////// INSTANCE VARIABLES ////////////////////////////

    private final File inputRoot
    private final File outputRoot
    private final Map<String, KeyStore> keyStores = [:]
    private Optional<String> amsterOutputVersion

    private static Logger logger = Logger.getLogger("amupgrade")
    private static final MessageFormat FORMATTER = new MessageFormat("")

    /**
     * Creates an instance of the BraleDex Amster ConfigIO implementation.
     *
     * @param inputRoot The path that this IO should read from.
     * @param outputRoot The path that this IO should write to.
     * @param amsterOutputVersion The amster version to be used in the metaData for the output files. Can be null
     */
    FileConfigIO(File inputRoot, File outputRoot, String amsterOutputVersion) {
        this.inputRoot = inputRoot
        this.outputRoot = outputRoot
        // An empty Optional means convertKeyToMetadata adds no amsterVersion entry to the written
        // metadata.
        this.amsterOutputVersion = Optional.ofNullable(amsterOutputVersion)
    }

    /**
     * Returns a list of all service instances read from the JSON files under the input root.
     *
     * @return A list of service instances that could be operated on.
     */
    @Override
    List<ServiceInstance> readData() {
        logger.info(FORMATTER.format(I18N_MESSAGES.getString("io.readstart"),
                CustomVariables.get().isFileBasedUpgrade ? "file-based config" : "Amster json"))
        def result = []
        // traverse recurses into subdirectories, and the regex must match the whole file name, so
        // "a.json" is read but "a.json.bak" is not.
        inputRoot.traverse(type: FileType.FILES, nameFilter: ~/.*\.json/) { file ->
            try {
                logger.finer(FORMATTER.format(I18N_MESSAGES.getString("io.reading"), file.absolutePath))
                Map current = JSON_SLURPER.parse(file)
                // String minus strips the input root prefix, so /in/realm/root/x.json under root
                // /in becomes /realm/root/x.json. convertKeyToPath reuses that path so the file is
                // written back to the same relative location.
                result.add(new ServiceInstance(
                    convertMetaDataToKey(file.absolutePath - inputRoot.absolutePath, current.get('metadata')),
                    current.get('data'),
                    current.get('metadata')
                    ))
            } catch (JsonException jie) {
                logger.fine(FORMATTER.format(I18N_MESSAGES.getString("io.err.unabletoparse"), file))
                // Rethrowing after logging the file name aborts the whole read on the first
                // unparsable file.
                throw jie
            }
        }
        return result
    }

    /**
     * Writes the configuration, removed configuration and secrets of the given state below the output root.
     * @param configState The configuration state for output
     */
    @Override
    void writeData(ConfigState configState) {
        def data = configState.config
        def removedData = configState.removedConfig
        // Two instances with equal keys would be written to the same file, so the write stops here
        // before anything in the output directory is touched.
        if (data.stream().map { config -> config.getKey() }.distinct().count() != data.size()) {
            throw new RuntimeException("Something went wrong: Duplicate paths detected after processing")
        }

        // With clean set, the whole output tree is emptied first. Otherwise only the files of
        // removed instances are deleted, located with the same key-to-path rule used for writing.
        if (CustomVariables.get().clean) {
            clearDirectory(outputRoot)
        } else {
            for (ServiceInstance removed : removedData) {
                def configFile = new File(outputRoot.absolutePath + convertKeyToPath(removed.key))
                // A failed delete, such as for a file that was never written, only logs a warning
                // and does not stop the write.
                if (!configFile.delete()) {
                    logger.warning(FORMATTER.format(I18N_MESSAGES.getString("io.failed.delete.config"),
                            configFile.absolutePath))
                }
            }
        }
        def objectWriter = null
        if (CustomVariables.get().prettyArrays) {
            objectWriter = OBJECT_MAPPER.writer(new CustomPrettyPrinter(new DefaultPrettyPrinter()))
        } else {
            objectWriter = OBJECT_MAPPER.writerWithDefaultPrettyPrinter()
        }
        for (ServiceInstance current : data) {
            def configFile = new File(outputRoot.absolutePath + convertKeyToPath(current.key))

            // mkdirs creates any missing realm or type directories, and createNewFile leaves an
            // existing file in place for write to overwrite.
            configFile.parentFile.mkdirs()
            configFile.createNewFile()
            // The insertion order puts metadata before data in every written file.
            Map finalResult = new LinkedHashMap()
            finalResult.put("metadata", convertKeyToMetadata(current))
            finalResult.put("data", current.getData())
            logger.finer(FORMATTER.format(I18N_MESSAGES.getString("io.writing"), configFile.absolutePath))
            String configJson = objectWriter.writeValueAsString(finalResult)
            // Guarantees each file ends with exactly one platform line separator, whichever
            // printer was used.
            if (!configJson.endsWith(System.lineSeparator())) {
                configJson += System.lineSeparator()
            }
            configFile.write(configJson)
        }
        writeSecrets(configState.secrets)
    }

    /**
     * Iterates over the given Secrets writing them out below the output root.
     * @param secrets The secrets to be written
     */
    private void writeSecrets(List<Secret> secrets) {
        // With no secrets, no SecretWriter is created and no keystore is written.
        if (!secrets.isEmpty()) {
            logger.info(I18N_MESSAGES.getString("io.writing.secrets"))
            SecretWriter writer = new SecretWriter(outputRoot)
            // Each secret dispatches itself to the writer, and writeKeyStores runs only after
            // every secret has been visited.
            secrets.each { it.accept(writer) }
            writer.writeKeyStores()
        }
    }

    /**
     * Private utility method that recursively clears down a given directory.
     *
     * @param rootDir The root of the tree that we wish to remove.
     */
    private static void clearDirectory(File rootDir) {
        logger.finer(FORMATTER.format(I18N_MESSAGES.getString("io.cleandir"), rootDir.absolutePath))
        for (File file : rootDir.listFiles()) {
            if (file.isDirectory()) {
                // Children are removed first so each subdirectory is empty before its own delete.
                // rootDir itself is kept.
                clearDirectory(file)
            }
            file.delete()
        }
    }

    /**
     * Builds the relative output path of a key, reusing the path it was read from if there is one.
     */
    private static String convertKeyToPath(ServiceInstanceKey key) {
        // Instances read from files keep their original relative path verbatim.
        if (key.extraIoData != null) {
            return ((ExtraJsonConfigData) key.extraIoData).path
        }

        // Realm "/" maps to "root". Realm "/sub/child" becomes "root-sub/child" and then
        // "root-sub-child", giving "/realm/root-sub-child/". A key without a realm gives
        // "/global/".
        StringBuilder builder = new StringBuilder("/")
                .append(key.realm.map { realm -> realm == "/" ? "root" : realm.replaceFirst("/", "root-").replace("/", "-") }
                .map { name -> "realm/" + name }
                .orElse("global"))
                .append("/")

        // Engine configuration is named after its contexts path parameter, for example
        // "/global/engineConfiguration/<contexts>.json", and its other path parameters are
        // ignored.
        if (key.entityType == "engineConfiguration") {
            builder.append(key.entityType).append("/").append(key.pathParams["contexts"]).append(".json")
        } else {
            // Each path parameter adds a "name/value/" directory pair, in the map's iteration
            // order.
            key.pathParams.forEach { k, v ->
                builder.append(k)
                        .append("/")
                        .append(v)
                        .append("/")
            }

            // Singleton entities whose type equals their id get one name, "Foo.json". Otherwise
            // type "Foo" with id "bar" gives "Foo/bar.json".
            builder.append(key.entityType == key.entityId ? key.entityType : key.entityType + "/" + key.entityId)
                    .append(".json")
        }

        return builder.toString()
    }

    /**
     * A missing realm entry becomes an empty Optional, and the relative source path travels with
     * the key as its extra IO data.
     */
    private static ServiceInstanceKey convertMetaDataToKey(String path, Map<String, Object> metadata) {
        ExtraJsonConfigData extraJsonConfigData = new ExtraJsonConfigData(path)
        return new ServiceInstanceKey(Optional.ofNullable(metadata.get("realm") as String),
                metadata.get("entityType") as String,
                metadata.get("entityId") as String,
                metadata.get("pathParams") as Map,
                extraJsonConfigData)
    }

    private Map<String, Object> convertKeyToMetadata(ServiceInstance instance) {
        // Starts from a copy of the instance's metadata, so unknown entries survive. The
        // key-derived entries below then overwrite it, and realm is written as null when the key
        // has none.
        Map metadata = new LinkedHashMap(instance.getMetaData())
        metadata.put("realm", instance.key.realm.orElse(null))
        // Without an output version, any amsterVersion already present in the copied metadata is
        // kept as it was.
        if (amsterOutputVersion.isPresent()) {
            metadata.put("amsterVersion", amsterOutputVersion.get())
        }
        metadata.put("entityType", instance.key.entityType)
        metadata.put("entityId", instance.key.entityId)
        metadata.put("pathParams", instance.key.pathParams)
        return metadata
    }

    /**
     * Holds the relative file path an instance was read from; equality and hashing depend on that
     * path alone.
     */
    static class ExtraJsonConfigData {
        String path

        ExtraJsonConfigData(Map config) {
            // Rejects a config map that has no path before the field is set.
            Reject.ifNull(config.path)
            this.path = config.path
        }

        ExtraJsonConfigData(String path) {
            this.path = path
        }

        @Override
        boolean equals(Object o) {
            if (this.is(o)) return true
            try {
                // An object of another type fails the cast and is reported unequal.
                return path == ((ExtraJsonConfigData) o).path
            } catch (ClassCastException ignored) {
                return false
            }
        }

        @Override
        int hashCode() {
            return path != null ? path.hashCode() : 0
        }

        @Override
        String toString() {
            return "path='${path}'"
        }
    }
}
