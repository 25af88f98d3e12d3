/*
 * Property read by passing two objects to get; its getter is a two-argument accessor function.
 */
package app.reflect;

import app.functions.Function2;

public interface ReadableProperty2 extends PropertyAttributes, Function2 {
    interface Getter2 extends PropertyAttributes.AccessorAttributes, Function2 {
    }

    Object get(Object obj, Object obj2);

    Getter2 getGetter();
}
