/*
 * Walks from first toward last by step and yields last itself before stopping; it relies on last
 * being reachable from first, which IntProgression's constructor arranges.
 */
package util.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
public final class IntProgressionIterator implements Iterator<Integer>  {
    // the current value
    public int nextValue;
    public final int end;
    public final int step;
    public boolean more;

    public IntProgressionIterator(
        int first,
        int last,
        int step
    ) {
        this.step = step;
        end = last;
        more = step > 0
            ? first <= last
            : first >= last;

        // An empty range parks nextValue on end with more false, so the first nextInt throws.
        nextValue = !more
            ? end
            : first;
    }

    @Override
    public boolean hasNext() {
        return more;
    }

    @Override
    public Integer next() {
        return nextInt();
    }

    /**
     * On reaching end it clears more and returns end without adding step, so end+step is never
     * computed and cannot overflow; a further call finds value still equal to end and throws. For
     * 1, 5, step 2 it yields 1, 3, 5.
     */
    public int nextInt() {
        int value = nextValue;
        if (value == end) {
            if (more) {
                more = false;
            } else {
                throw new NoSuchElementException();
            }

            return value;
        }

        nextValue = value + step;
        return value;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
