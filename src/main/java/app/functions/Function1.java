package app.functions;

import app.lang.FunctionBase;

public interface Function1<T, R> extends FunctionBase {
  /**
   * Takes one argument of type T and returns an R.
   */
  R invoke(T p1);
}
