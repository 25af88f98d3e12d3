/*
 * Callable descriptor with const and lateinit flags, plus a nested accessor function type.
 */
package app.reflect;

public interface PropertyAttributes extends CallableDescriptor {
    boolean isConst();

    boolean isLateinit();

    interface AccessorAttributes extends FunctionAttributes {
    }
}
