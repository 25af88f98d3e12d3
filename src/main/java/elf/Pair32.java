package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Represents a key-value pair based on unsigned 32-bit integers.
 */
public class Pair32 extends Pair {
    /**
     * Entries are two 4-byte words, 8 bytes apart. Index 3 starts at offset + 24, and its value is
     * read from offset + 28.
     */
    public Pair32(Reader reader, Header header, long offset, int index) throws IOException {
        ByteBuffer longBuffer = ByteBuffer.allocate(4);
        longBuffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        long startOffset = offset + 8 * index;
        /* Load the key and value separately. */
        first = reader.readInt32(longBuffer, startOffset);
        second = reader.readInt32(longBuffer, startOffset + 4);
    }
}
