/*
 * Property read without arguments: get gives its value, getDelegate its delegate, getGetter a
 * zero-argument accessor.
 */
package app.reflect;

import app.functions.Function0;

public interface ReadableProperty0 extends PropertyAttributes, Function0 {
    interface Getter0 extends PropertyAttributes.AccessorAttributes, Function0 {
    }

    Object get();

    Object getDelegate();


    Getter0 getGetter();

}
