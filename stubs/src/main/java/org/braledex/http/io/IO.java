/*
 * Stand-in for the maker's HTTP framework I/O helpers (outside code that cannot be had).
 */
package org.braledex.http.io;

import java.io.ByteArrayOutputStream;
import java.util.function.Supplier;

/**
 * Storage for entities while they are read.
 */
public final class IO {

    private IO() {
    }

    /**
     * Buffers in memory.
     */
    public static Supplier<ByteArrayOutputStream> newTemporaryStorage() {
        return ByteArrayOutputStream::new;
    }
}
