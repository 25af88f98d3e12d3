/*
 * Reads the fields of a 64-bit ELF header through the reader, in the given byte order. It also
 * builds the 64-bit pair, quad and index readers, which take their byte order, offsets and entry
 * sizes from this header.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ELF header with values based on unsigned 64-bit integers.
 */
public class Header64 extends Header {
    private final Reader reader;

    public Header64(boolean bigEndian, Reader reader) throws IOException {
        this.bigEndian = bigEndian;
        this.reader = reader;

        // An 8-byte scratch buffer, set to the file's byte order, is passed to every read.
        ByteBuffer longBuffer = ByteBuffer.allocate(8);
        longBuffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        /* Load the remaining ELF members. */
        typeCode = reader.readInt16(longBuffer, 16);
        // Offsets 32 and 40 follow the 64-bit ELF header layout for the two table offsets, which
        // are 8 bytes wide; the 16-bit fields move to 54 through 62.
        tableOffset = reader.readInt64(longBuffer, 32);
        sectionTableOffset = reader.readInt64(longBuffer, 40);
        entrySize = reader.readInt16(longBuffer, 54);
        programCount = reader.readInt16(longBuffer, 56);
        sectionEntrySize = reader.readInt16(longBuffer, 58);
        sectionCount = reader.readInt16(longBuffer, 60);
        sectionNameIndex = reader.readInt16(longBuffer, 62);
    }

    @Override
    public Pair pairAt(long offset, int index) throws IOException {
        return new Pair64(reader, this, offset, index);
    }

    @Override
    public Quad quadAt(long offset) throws IOException {
        return new Quad64(reader, this, offset);
    }

    @Override
    public Index indexAt(int index) throws IOException {
        return new Index64(reader, this, index);
    }
}
