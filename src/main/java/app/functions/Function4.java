/*
 * Four-argument generic callback whose invoke returns a value of type R.
 */
package app.functions;

import kotlin.Function;

public interface Function4<T1, T2, T3, T4, R> extends Function {
    R invoke(T1 p1, T2 p2, T3 p3, T4 p4);
}
