/*
 * Checks that ApiModelOutline0.newPriorityQueue builds a queue ordered by the comparator passed
 * in.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;

import java.util.Comparator;
import java.util.PriorityQueue;

import org.junit.Test;

public class ApiModelOutline0Test {

    @Test
    public void newPriorityQueueOrdersByTheComparatorGiven() {
        PriorityQueue<String> queue = ApiModelOutline0.newPriorityQueue(Comparator.<String>reverseOrder());
        queue.add("b");
        queue.add("c");
        queue.add("a");
        // Reverse order polls the greatest string first, whatever order the strings went in.
        assertEquals("c", queue.poll());
        assertEquals("b", queue.poll());
        assertEquals("a", queue.poll());
    }
}
