/*
 * Supplies a set of property names as a raw, untyped Set.
 */
package app.serializers;

import java.util.Set;

public interface PropertyNamesProvider {
    Set getPropertyNames();
}
