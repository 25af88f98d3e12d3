/*
 * Reads single primitives, strings and nulls, whole values through a ReadStrategy, and opens a
 * CompositeDecoder for a described structure.
 */
package app.codec;

import app.descriptors.TypeDescriptor;
import app.serial.ReadStrategy;

public interface ValueDecoder {
    boolean decodeBoolean();

    double decodeDouble();

    int decodeInt();

    long decodeLong();

    String decodeString();

    boolean decodeNotNullMark();

    Void decodeNull();

    Object decodeSerializableValue(ReadStrategy deserializationStrategy);

    CompositeDecoder beginStructure(TypeDescriptor descriptor);
}
