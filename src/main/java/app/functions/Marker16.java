/*
 * Function type with no methods, carrying only the single type parameter R.
 */
package app.functions;

import kotlin.Function;

public interface Marker16<R> extends Function {
}
