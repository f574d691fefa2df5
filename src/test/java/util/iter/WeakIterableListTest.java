/*
 * Tests WeakIterableList iteration forward, in reverse and by cursor, its toString, and its
 * ordered equality. listOf puts each key with its position as the value, so "a", "b", "c" become
 * a=0, b=1, c=2.
 */
package util.iter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WeakIterableListTest {
    private static WeakIterableList<String, Integer> listOf(String... keys) {
        WeakIterableList<String, Integer> list = new WeakIterableList<>();
        for (int i = 0; i < keys.length; i++) {
            list.put(keys[i], i);
        }
        return list;
    }

    /**
     * Collects each entry's toString, which reads "key=value", in the order the iterator yields
     * them.
     */
    private static List<String> walk(Iterator<Map.Entry<String, Integer>> it) {
        List<String> seen = new ArrayList<>();
        while (it.hasNext()) {
            seen.add(it.next().toString());
        }
        return seen;
    }

    @Test
    public void iteratesBothWaysAndByCursor() {
        WeakIterableList<String, Integer> list = listOf("a", "b", "c");
        assertEquals(3, list.size());
        assertEquals(List.of("a=0", "b=1", "c=2"), walk(list.iterator()));
        // The reverse iterator yields the same entries from last to first.
        assertEquals(List.of("c=2", "b=1", "a=0"), walk(list.reverseIterator()));
        assertEquals(List.of("a=0", "b=1", "c=2"), walk(list.cursor()));
        assertEquals("[a=0, b=1, c=2]", list.toString());
        // A new, empty list gives an iterator with nothing to yield.
        assertFalse(new WeakIterableList<String, Integer>().iterator().hasNext());
    }

    @Test
    public void equalsComparesEntriesInOrder() {
        assertEquals(listOf("a", "b"), listOf("a", "b"));
        // Lists of different lengths are unequal even when one is a prefix of the other.
        assertNotEquals(listOf("a", "b"), listOf("a"));
        WeakIterableList<String, Integer> changed = listOf("a", "b");
        // tail() returns the last entry; setting b's value from 1 to 7 makes the lists unequal
        // although their keys match.
        changed.tail().setValue(7);
        assertNotEquals(listOf("a", "b"), changed);
    }
}
