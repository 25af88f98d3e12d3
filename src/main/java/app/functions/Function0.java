/*
 * Generic callback with no parameters that returns a value of type R.
 */
package app.functions;

import kotlin.Function;

public interface Function0<R> extends Function {
  R invoke();
}
