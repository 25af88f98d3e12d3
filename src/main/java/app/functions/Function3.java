package app.functions;

import app.lang.FunctionBase;

public interface Function3<T1, T2, T3, R> extends FunctionBase {
  /**
   * Takes three arguments in type parameter order and returns an R.
   */
  R invoke(T1 p1, T2 p2, T3 p3);
}
