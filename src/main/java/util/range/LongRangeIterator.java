/*
 * Long version of the same iterator: it steps from first toward last by step and yields last
 * itself as the final value, with no elements when first lies past last in the step's direction.
 * nextLong stops only when next equals last, so last must be reachable from first in whole steps.
 */
package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongRangeIterator extends LongIterator {
    private final long last;
    private final long step;
    private boolean hasMore;
    private long next;

    public LongRangeIterator(long first, long last, long step) {
        super();
        this.step = step;
        this.last = last;
        boolean hasMore = false;
        if (step > 0L ? first <= last : first >= last) {
            hasMore = true;
        }

        this.hasMore = hasMore;
        this.next = !this.hasMore ? last : first;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        if (value == this.last) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }

            this.hasMore = false;
        } else {
            this.next += this.step;
        }

        return value;
    }
}
