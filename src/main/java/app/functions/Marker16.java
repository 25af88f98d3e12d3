package app.functions;

import app.lang.FunctionBase;

/**
 * Declares no methods of its own; only FunctionBase and its type parameters.
 */
public interface Marker16<R> extends FunctionBase {
}
