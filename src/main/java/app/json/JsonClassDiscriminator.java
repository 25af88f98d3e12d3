package app.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class discriminator property name to be used during polymorphic serialization.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonClassDiscriminator {
    /**
     * The name of the JSON property used to hold the type discriminator.
     */
    String discriminator();
}
