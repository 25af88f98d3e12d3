/*
 * Declares an empty Kotlin-mapped listener interface with a nested, equally empty error-listener
 * interface.
 */
package callbacks;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface Listener extends KMappedMarker {
    interface ErrorListener extends KMappedMarker {}
}
