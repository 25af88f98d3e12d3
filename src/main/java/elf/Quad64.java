/*
 * Reads one entry of the table at tableOffset, taking the first value as 32 bits and the other
 * three as 64 bits, in the header's byte order.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Represents four values based on unsigned 64-bit integers.
 */
public class Quad64 extends Quad {
    public Quad64(Reader reader, Header header, long index) throws IOException {
        ByteBuffer longBuffer = ByteBuffer.allocate(8);
        longBuffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        /* Load the four values separately. */
        long offset = header.tableOffset + index * header.entrySize;
        // Example: tableOffset 64, entrySize 56 and index 1 give an entry start of 120; only the
        // first read is 32 bits wide.
        first = reader.readInt32(longBuffer, offset);
        second = reader.readInt64(longBuffer, offset + 8);
        third = reader.readInt64(longBuffer, offset + 16);
        // The fourth value comes from byte 40 of the entry, skipping bytes 24 to 39.
        fourth = reader.readInt64(longBuffer, offset + 40);
    }
}
