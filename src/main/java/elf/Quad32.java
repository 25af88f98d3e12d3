/*
 * Reads one entry of the table at tableOffset as four 32-bit values, in the header's byte order.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Represents four values based on unsigned 32-bit integers.
 */
public class Quad32 extends Quad {
    public Quad32(Reader reader, Header header, long index) throws IOException {
        ByteBuffer longBuffer = ByteBuffer.allocate(4);
        longBuffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        /* Load the four values separately. */
        long offset = header.tableOffset + index * header.entrySize;
        // The entry start is tableOffset plus index times entrySize: for example, 52, 32 and 2
        // give 52 + 64 = 116.
        first = reader.readInt32(longBuffer, offset);
        second = reader.readInt32(longBuffer, offset + 4);
        third = reader.readInt32(longBuffer, offset + 8);
        // The fourth value comes from byte 20 of the entry, skipping bytes 12 to 19.
        fourth = reader.readInt32(longBuffer, offset + 20);
    }
}
