/*
 * Steps from first toward last by step and yields last itself as the final value; if first lies
 * past last in the step's direction, there are no elements. nextInt stops only when next equals
 * last, so last must be reachable from first in whole steps.
 */
package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    private final int last;
    private final int step;
    private boolean hasMore;
    private int next;

    public IntRangeIterator(int first, int last, int step) {
        super();
        this.step = step;
        this.last = last;
        boolean hasMore = false;
        if (step > 0 ? first <= last : first >= last) {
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
    public int nextInt() {
        int value = this.next;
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
