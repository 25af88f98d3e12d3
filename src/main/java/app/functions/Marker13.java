/*
 * Function type with no methods, carrying thirteen parameter types plus R.
 */
package app.functions;

import kotlin.Function;

public interface Marker13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, R> extends Function{
}
