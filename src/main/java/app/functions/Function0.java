package app.functions;

import app.lang.FunctionBase;

public interface Function0<R> extends FunctionBase {
  /**
   * The function takes no arguments; invoke returns an R.
   */
  R invoke();
}
