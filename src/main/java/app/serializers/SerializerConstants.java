/*
 * Holds one shared zero-length serializer array, ContainerSerializer's default return value.
 */
package app.serializers;

import app.serial.Serializer;

public abstract class SerializerConstants {
    public static final Serializer[] EMPTY_SERIALIZERS = new Serializer[0];
}
