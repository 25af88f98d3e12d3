/*
 * Writes a structure element by element, each named by its descriptor and index: strings, ints,
 * longs, or nested values through a WriteStrategy, nullable or not. shouldEncodeElement lets
 * callers skip an element, and endStructure closes the structure.
 */
package app.codec;

import app.descriptors.TypeDescriptor;
import app.serial.WriteStrategy;

public interface ElementEncoder {
    boolean shouldEncodeElement(TypeDescriptor desc, int index);

    void encodeStringElement(TypeDescriptor desc, int index, String value);

    void encodeIntElement(TypeDescriptor desc, int index, int value);

    void encodeLongElement(TypeDescriptor desc, int index, long value);

    void encodeSerializableElement(TypeDescriptor desc, int index, WriteStrategy serializationStrategy, Object value);

    void encodeNullableSerializableElement(TypeDescriptor desc, int index, WriteStrategy serializationStrategy, Object value);

    void endStructure(TypeDescriptor desc);
}
