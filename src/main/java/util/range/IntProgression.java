/*
 * Describes an arithmetic run of ints from first by step, with last moved inward at construction
 * to the final value actually reached, so iteration lands exactly on it. Iteration is handed to
 * IntProgressionIterator. Equality and hashing look at first, last and step, and treat all empty
 * progressions as one.
 */
package util.range;

import androidx.lifecycle.ArgumentChecks;

import java.util.Iterator;

/**
 * A progression of values of type `Int`.
 */
public final class IntProgression implements Iterable<Integer> {

    /** An empty progression of values of type `Int`. */
    public static final IntProgression EMPTY = new IntProgression(1, 0, 1);

    public IntProgression(int start, int end) {
        this(start, end, 1);
    }

    public IntProgression(
        final int first,
        int last,
        final int step
    ) {
        // ArgumentChecks.fail is called with the message, and if it returns, throw null raises a
        // NullPointerException, so the constructor never completes for this step.
        if (step == 0) {
            ArgumentChecks.fail("Step must be non-zero.");
            throw null;
        } else if (step == Integer.MIN_VALUE) {
            ArgumentChecks.fail("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
            throw null;
        } else {
            this.first = first;
            if (step > 0) {
                if (first < last) {
                    // Both residues are moved into 0..step-1, even for negative inputs, and last
                    // drops by their difference. First 0, last 10, step 3 gives residues 1 and 0,
                    // diff 1, and last 9 (0, 3, 6, 9); first 1 instead keeps 10.
                    int lastMod = last % step;
                    if (lastMod < 0) {
                        lastMod += step;
                    }

                    int firstMod = first % step;
                    if (firstMod < 0) {
                        firstMod += step;
                    }

                    int diff = lastMod - firstMod;
                    if (diff < 0) {
                        diff += step;
                    }

                    last -= diff;
                }
            } else if (step < 0) {
                // Mirror case with number = -step, where last is raised: first 10, last 1, step -4
                // gives residues 2 and 1, diff 1, and last 2 (10, 6, 2).
                if (first > last) {
                    int number = -step;
                    int firstMod = first % number;
                    if (firstMod < 0) {
                        firstMod += number;
                    }

                    int lastMod = last % number;
                    if (lastMod < 0) {
                        lastMod += number;
                    }

                    int diff = firstMod - lastMod;
                    if (diff < 0) {
                        diff += number;
                    }

                    last += diff;
                }
            } else {
                ArgumentChecks.fail("Step is zero.");
                throw null;
            }

            this.last = last;
            this.step = step;
        }
    }

    /**
     * Two empty progressions are equal whatever their bounds; otherwise first, last and step must
     * match.
     */
    public boolean equals(Object other) {
        if (other instanceof IntProgression) {
            if (!isEmpty()
                || !((IntProgression) other).isEmpty()) {

                IntProgression i = (IntProgression) other;
                return first == i.first
                    && last == i.last
                    && step == i.step;
            }
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Every empty progression hashes to -1, which agrees with equals treating them all as
        // equal.
        if (isEmpty()) {
            return -1;
        } else {
            return 31 * (31 * first + last) + step;
        }
    }

    /**
     * Checks if the progression is empty.
     *
     * The progression is empty if its first element is past the last element in the direction of
     * the step.
     */
    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    public Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }

    public String toString() {
        return first + ".." + last;
    }

    /**
     * The first element in the progression.
     */
    public final int first;

    /**
     * The last element in the progression.
     */
    public final int last;

    /**
     * The step of the progression.
     */
    public final int step;
}
