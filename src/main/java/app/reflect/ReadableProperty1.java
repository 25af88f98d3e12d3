/*
 * Property read from one receiver: get and getDelegate take that object, and getGetter returns a
 * one-argument accessor.
 */
package app.reflect;

import app.functions.Function1;

public interface ReadableProperty1 extends PropertyAttributes, Function1 {
    interface Getter1 extends PropertyAttributes.AccessorAttributes, Function1 {
    }

    Object get(Object obj);

    Object getDelegate(Object obj);

    Getter1 getGetter();
}
