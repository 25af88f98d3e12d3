/*
 * Function type with no methods, carrying four parameter types plus R.
 */
package app.functions;

import kotlin.Function;

public interface Marker4<T1, T2, T3, T4, R> extends Function {
}
