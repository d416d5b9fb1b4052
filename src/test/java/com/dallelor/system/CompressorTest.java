/*
 * Round-trips repetitive text through Compressor and checks that inflate returns null, not an
 * exception, for bytes that are not deflate output.
 */
package com.dallelor.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CompressorTest {
    @Test
    void deflatedDataInflatesBack() {
        byte[] data = "the quick brown fox jumps over the lazy dog, the quick brown fox".getBytes();
        assertArrayEquals(data, Compressor.inflate(Compressor.deflate(data)));
        assertNull(Compressor.inflate("not zlib".getBytes()));
    }
}
