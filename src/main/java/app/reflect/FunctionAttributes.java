/*
 * Combines a callable descriptor with a function type and exposes boolean modifier flags.
 */
package app.reflect;

import app.lang.Function;

public interface FunctionAttributes extends CallableDescriptor, Function {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
