/*
 * Joins the one-argument readable property with the property flags, adding no members.
 */
package app.reflect;

public interface PropertyDescriptor extends ReadableProperty1, PropertyAttributes {
}
