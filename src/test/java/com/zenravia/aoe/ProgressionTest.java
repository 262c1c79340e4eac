/*
 * Checks that IntProgression equality and hashCode depend on step and direction, and that a
 * progression running the wrong way equals EMPTY.
 */
package com.zenravia.aoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import util.range.IntProgression;

public class ProgressionTest {

    @Test
    public void stepAndDirectionTellProgressionsApart() {
        IntProgression byFive = new IntProgression(0, 10, 5);
        IntProgression byTen = new IntProgression(0, 10, 10);
        // Same bounds with steps 5 and 10 must be unequal and must hash differently.
        assertNotEquals(byFive, byTen);
        assertNotEquals(byFive.hashCode(), byTen.hashCode());

        IntProgression down = new IntProgression(10, 1, -1);
        assertFalse(down.isEmpty());
        assertNotEquals(IntProgression.EMPTY, down);
        // Start 1, end 10, step -1 can take no value at all, so it is empty and equal to EMPTY.
        assertEquals(IntProgression.EMPTY, new IntProgression(1, 10, -1));
    }
}
