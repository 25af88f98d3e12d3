package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Represents a key-value pair based on unsigned 64-bit integers.
 */
public class Pair64 extends Pair {
    /**
     * Entries are two 8-byte words, 16 bytes apart. Index 3 starts at offset + 48, and its value
     * is read from offset + 56.
     */
    public Pair64(Reader reader, Header header, long offset, int index) throws IOException {
        ByteBuffer longBuffer = ByteBuffer.allocate(8);
        longBuffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        /* Load the key and value separately. */
        long startOffset = offset + 16 * index;
        first = reader.readInt64(longBuffer, startOffset);
        second = reader.readInt64(longBuffer, startOffset + 8);
    }
}
