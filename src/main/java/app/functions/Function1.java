/*
 * Generic callback taking one argument of type T and returning R.
 */
package app.functions;

import kotlin.Function;

public interface Function1<T, R> extends Function {
  R invoke(T p1);
}
