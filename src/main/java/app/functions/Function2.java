/*
 * Generic callback taking two typed arguments and returning one R result.
 */
package app.functions;

import kotlin.Function;

public interface Function2<T1, T2, R> extends Function {
  R invoke(T1 p1, T2 p2);
}
