/*
 * Reads the fields of a 32-bit ELF header through the reader, in the given byte order. It also
 * builds the 32-bit pair, quad and index readers, which take their byte order, offsets and entry
 * sizes from this header.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ELF header with values based on unsigned 32-bit integers.
 */
public class Header32 extends Header {
    private final Reader reader;

    public Header32(boolean bigEndian, Reader reader) throws IOException {
        this.bigEndian = bigEndian;
        this.reader = reader;

        // A 4-byte scratch buffer, set to the file's byte order, is passed to every read.
        ByteBuffer longBuffer = ByteBuffer.allocate(4);
        longBuffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        /* Load the remaining ELF members. */
        typeCode = reader.readInt16(longBuffer, 16);
        // Offsets 28 and 32 follow the 32-bit ELF header layout for the program and section header
        // table offsets; the 16-bit reads from 42 to 50 give entry sizes, counts and the
        // section-name index.
        tableOffset = reader.readInt32(longBuffer, 28);
        sectionTableOffset = reader.readInt32(longBuffer, 32);
        entrySize = reader.readInt16(longBuffer, 42);
        programCount = reader.readInt16(longBuffer, 44);
        sectionEntrySize = reader.readInt16(longBuffer, 46);
        sectionCount = reader.readInt16(longBuffer, 48);
        sectionNameIndex = reader.readInt16(longBuffer, 50);
    }

    @Override
    public Pair pairAt(long offset, int index) throws IOException {
        return new Pair32(reader, this, offset, index);
    }

    @Override
    public Quad quadAt(long offset) throws IOException {
        return new Quad32(reader, this, offset);
    }

    @Override
    public Index indexAt(int index) throws IOException {
        return new Index32(reader, this, index);
    }
}
