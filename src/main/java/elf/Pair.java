package elf;

/**
 * Represents two longs stored in the binary data, read as unsigned 32-bit or 64-bit integers.
 * Serves as a key-value entry with {@link #first} as the key and {@link #second} as the value.
 */
public abstract class Pair {
    /**
     * Set only by Pair32 or Pair64 constructors; the two differ just in word width.
     */
    public long first;
    public long second;
}
