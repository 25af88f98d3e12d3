/*
 * Readable no-argument property that can also be written through set or a one-argument setter
 * function.
 */
package app.reflect;

import app.functions.Function1;

public interface MutableProperty extends ReadableProperty0, PropertyAttributes {
    interface Setter extends SimpleFunctionAttributes, Function1 {
    }

    Setter getSetter();

    void set(Object o);

}
