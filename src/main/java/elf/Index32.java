package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Represents an ELF index based on unsigned 32-bit integers.
 */
public class Index32 extends Index {
    public Index32(Reader reader, Header header, int index) throws IOException {
        ByteBuffer longBuffer = ByteBuffer.allocate(4);
        longBuffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        /* Load the value. */
        long offset = header.sectionTableOffset + index * header.sectionEntrySize;
        // Reads one word 28 bytes into the entry. Index 3 with entry size 40 reads at
        // sectionTableOffset + 148.
        value = reader.readInt32(longBuffer, offset + 28);
    }
}
