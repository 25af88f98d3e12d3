/*
 * Three-argument generic callback whose invoke maps p1, p2 and p3 to R.
 */
package app.functions;

import kotlin.Function;

public interface Function3<T1, T2, T3, R> extends Function {
  R invoke(T1 p1, T2 p2, T3 p3);
}
