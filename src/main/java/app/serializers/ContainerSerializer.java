/*
 * Serializer exposing child serializers; type-parameter serializers default to the shared empty
 * array.
 */
package app.serializers;

import app.serial.Serializer;

public interface ContainerSerializer extends Serializer {
    Serializer[] childSerializers();
    default Serializer[] typeParametersSerializers() {
        return SerializerConstants.EMPTY_SERIALIZERS;
    }
}
