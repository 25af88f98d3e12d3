package elf;

/**
 * Represents four values stored in the binary data, read as unsigned 32-bit or 64-bit integers.
 */
public abstract class Quad {
    /**
     * Filled by the Quad32 or Quad64 constructor from one entry of the header's table.
     */
    public long first;
    public long second;
    public long third;
    public long fourth;
}
