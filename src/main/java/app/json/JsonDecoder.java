package app.json;

import app.codec.ElementEncoder;
import app.codec.ValueEncoder;

/**
 * Encoder that is bound to a JSON format instance.
 */
public interface JsonDecoder extends ValueEncoder, ElementEncoder {
    /**
     * JSON format instance of the current encoder.
     */
    JsonFormat getJsonFormat();
}
