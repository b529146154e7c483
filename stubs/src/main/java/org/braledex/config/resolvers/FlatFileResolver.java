/*
 * Stand-in for the maker's configuration library: properties held one per file in a directory,
 * the file named by the property (plus an optional suffix), the value its content.
 */
package org.braledex.config.resolvers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

/** Reads property values from files. */
public class FlatFileResolver implements PropertyResolver {

    private final Path directory;
    private final String suffix;

    public FlatFileResolver(Path directory) {
        this(directory, "");
    }

    public FlatFileResolver(Path directory, String suffix) {
        this.directory = directory;
        this.suffix = suffix;
    }

    /** The file's content without a final line break; empty when there is no such file. */
    @Override
    public Optional<String> getProperty(String propName, boolean sensitive) {
        Path file = directory.resolve(propName + suffix);
        if (!Files.isRegularFile(file)) {
            return Optional.empty();
        }
        try {
            return Optional.of(Files.readString(file, StandardCharsets.UTF_8).replaceFirst("\\R$", ""));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
