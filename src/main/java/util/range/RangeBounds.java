/*
 * Range with comparable start and end; checkEmpty treats it as empty only when start compares
 * greater than end, so equal bounds are not empty.
 */
package util.range;

public interface RangeBounds {
    Comparable getStart();
    Comparable getEnd();
    boolean isEmpty();

    abstract class RangeHelper {
        public static boolean checkEmpty(RangeBounds range) {
            Comparable start = range.getStart();
            Comparable end = range.getEnd();
            return start.compareTo(end) > 0;
        }
    }
}
