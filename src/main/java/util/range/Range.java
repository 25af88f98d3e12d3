/*
 * Declares no members of its own beyond those of BaseRange.
 */
package util.range;

public abstract class Range extends BaseRange {
}
