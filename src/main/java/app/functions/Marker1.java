package app.functions;

import app.lang.FunctionBase;

/**
 * Declares no methods of its own; only FunctionBase and its type parameters.
 */
public interface Marker1<T,R> extends FunctionBase {
}
