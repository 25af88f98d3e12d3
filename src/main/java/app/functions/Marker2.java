package app.functions;

import app.lang.FunctionBase;

/**
 * Declares no methods of its own; only FunctionBase and its type parameters.
 */
public interface Marker2<T1, T2, R> extends FunctionBase {
}
