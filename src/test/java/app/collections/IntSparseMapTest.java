/*
 * Exercises IntSparseMap, a map from int keys to values held in key order. The tests cover
 * appends, middle inserts and replacing a key's value. They check that removed entries vanish from
 * size, index and string views, and that clones are independent of the original. They also check
 * that a map holding itself as a value prints a marker instead of recursing.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IntSparseMapTest {

    @Test
    public void appendInsertInTheMiddleAndReplaceKeepKeysSorted() {
        // An initial capacity of 2, lower than the five appended keys, makes the map grow while
        // the keys stay sorted.
        IntSparseMap<String> map = new IntSparseMap<>(2);
        for (int key = 10; key <= 50; key += 10) {
            map.put(key, "v" + key);
        }
        map.put(25, "v25");
        map.insert(5, "v5");
        map.put(30, "thirty");
        assertEquals(7, map.sizeOf());
        assertEquals("{5=v5, 10=v10, 20=v20, 25=v25, 30=thirty, 40=v40, 50=v50}", map.toString());
        assertEquals(3, map.indexOfKey(25));
        // 26 would follow 25 at index 3, so it belongs at index 4 and the complement ~4 comes
        // back. 99 is beyond all seven keys, giving ~7.
        assertEquals(~4, map.indexOfKey(26));
        assertEquals(~7, map.indexOfKey(99));
        assertEquals(40, map.keyAt(5));
        assertEquals("thirty", map.valueAt(4));
        assertEquals("v20", map.get(20));
        assertEquals("none", map.getOrDefault(21, "none"));
    }

    @Test
    public void removeMarksASlotThatIsReusedOrCompactedAway() {
        IntSparseMap<String> map = new IntSparseMap<>(0);
        map.put(1, "a");
        map.put(2, "b");
        map.put(3, "c");
        map.remove(2);
        // Removing a key that is already gone changes nothing.
        map.remove(2);
        assertNull(map.get(2));
        // Key 2 goes back between 1 and 3 and keeps its sorted place.
        map.insert(2, "again");
        assertEquals("{1=a, 2=again, 3=c}", map.toString());

        map.remove(1);
        // After key 1 is removed, sizeOf reports 2 and position 0 holds key 2, so the removed slot
        // no longer counts.
        assertEquals(2, map.sizeOf());
        assertEquals(2, map.keyAt(0));
        assertEquals("c", map.valueAt(1));
        map.put(4, "d");
        assertEquals("{2=again, 3=c, 4=d}", map.toString());

        map.clear();
        assertEquals("{}", map.toString());
    }

    @Test
    public void removedSlotsAreCompactedBeforeTheArraysGrow() {
        IntSparseMap<Integer> map = new IntSparseMap<>(4);
        for (int key = 0; key < 4; key++) {
            map.put(key, key);
        }
        map.remove(0);
        map.remove(2);
        // The four slots are full and two hold removed entries. These puts have to end up sorted
        // alongside the surviving keys 1 and 3.
        map.put(10, 10);
        map.insert(5, 5);
        assertEquals("{1=1, 3=3, 5=5, 10=10}", map.toString());
    }

    @Test
    public void cloneIsIndependentAndToStringNamesItself() {
        IntSparseMap<Object> map = new IntSparseMap<>();
        map.put(1, "one");
        IntSparseMap<Object> copy = map.clone();
        copy.put(2, "two");
        copy.remove(1);
        assertEquals("{1=one}", map.toString());
        assertEquals("{2=two}", copy.toString());
        // A value that is the map itself prints as "(this Map)" rather than recursing into its own
        // toString.
        map.put(3, map);
        assertEquals("{1=one, 3=(this Map)}", map.toString());
    }
}
