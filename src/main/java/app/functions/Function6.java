/*
 * Six-argument generic callback type; invoke receives p1 through p6, returns R.
 */
package app.functions;

import kotlin.Function;

public interface Function6<T1, T2, T3, T4, T5, T6, R> extends Function {
  R invoke(T1 p1, T2 p2, T3 p3, T4 p4, T5 p5, T6 p6);
}
