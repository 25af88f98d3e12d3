package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Represents an ELF index based on unsigned 64-bit integers.
 */
public class Index64 extends Index {
    public Index64(Reader reader, Header header, int index) throws IOException {
        ByteBuffer longBuffer = ByteBuffer.allocate(8);
        longBuffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        /* Load the value. */
        long offset = header.sectionTableOffset + index * header.sectionEntrySize;
        // Reads 44 bytes into the entry. Index 3 with entry size 64 reads at sectionTableOffset +
        // 236.
        value = reader.readInt32(longBuffer, offset + 44);
    }
}
