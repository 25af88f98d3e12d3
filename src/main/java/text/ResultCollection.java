/*
 * Marker interface combining a raw Collection with Kotlin's KMappedMarker, declaring nothing more.
 */
package text;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Collection;

public interface ResultCollection extends Collection, KMappedMarker {
}
