/*
 * Marker over the function flags with no members, used as the property setter type.
 */
package app.reflect;

public interface SimpleFunctionAttributes extends FunctionAttributes {
}
