/*
 * Maps int keys to values using two parallel arrays kept sorted by key, so lookups are binary
 * searches over the first mSize slots. Removal only marks a value slot with the DELETED sentinel,
 * and compact later squeezes those slots out. Compaction runs before any index-based access,
 * before sizeOf, and before growing a full array. A key larger than every stored one takes the
 * append path in put; other keys go through insert, which shifts the tail. Deleted slots keep
 * their keys, so the key array stays sorted and searches stay valid without compacting.
 */
package app.collections;

public class IntSparseMap<E> implements Cloneable {
    /**
     * Sentinel stored in mValues for removed entries; comparison by identity tells it apart from
     * any stored value, null included.
     */
    private static final Object DELETED = new Object();
    /**
     * Set by remove and cleared by compact and clear; while it is true, slots below mSize may hold
     * DELETED, so positions are not yet dense.
     */
    private boolean mNeedsCompaction = false;
    private int[] mKeys;
    private Object[] mValues;
    /**
     * Count of used slots, deleted ones included until compaction; mKeys[0..mSize) is strictly
     * increasing.
     */
    private int mSize;

    public IntSparseMap() {
        this(10);
    }

    /**
     * Drops entries marked as deleted by shifting the remaining ones down.
     */
    private void compact() {
        // Two-pointer pass: j scans every slot and i is the next spot for a live entry. For keys
        // [1, 2, 3] with values [a, DELETED, b], key 3 and b move to slot 1 and mSize becomes 2;
        // the vacated value slot is nulled so it keeps no stale reference.
        final int n = mSize;
        final int[] keys = mKeys;
        final Object[] values = mValues;

        int i = 0;
        for (int j = 0; j < n; j++) {
            Object val = values[j];
            if (val != DELETED) {
                if (j != i) {
                    keys[i] = keys[j];
                    values[i] = val;
                    values[j] = null;
                }
                i++;
            }
        }
        mNeedsCompaction = false;
        mSize = i;
    }

    public void put(int key, E value) {
        final int size = mSize;
        if (size != 0 && key <= mKeys[size - 1]) {
            // does the slow way if we're not guaranteed to be appending to the end.
            insert(key, value);
            return;
        }
        // Compacts only when the arrays are full, because compacting may free room and avoid a
        // reallocation.
        if (mNeedsCompaction && size >= mKeys.length) {
            compact();
        }

        final int pos = mSize;
        // Grows both arrays together to the size idealIntArraySize gives, copying the old
        // contents; keys and values must always stay the same length.
        if (pos >= mKeys.length) {
            int n = ContainerHelpers.idealIntArraySize(pos + 1);

            final int[] nkeys = new int[n];
            final Object[] nvalues = new Object[n];

            System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
            System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

            mKeys = nkeys;
            mValues = nvalues;
        }
        mKeys[pos] = key;
        mValues[pos] = value;
        mSize = pos + 1;
    }

    public void clear() {
        int size = mSize;
        Object[] values = mValues;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        mSize = 0;
        mNeedsCompaction = false;
    }

    @Override
    public IntSparseMap<E> clone() {
        IntSparseMap m;
        try {
            m = (IntSparseMap) super.clone();
            // Both arrays are copied, so the two maps change independently, but the stored values
            // themselves are shared by reference.
            m.mKeys = mKeys.clone();
            m.mValues = mValues.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        return m;
    }

    public E getOrDefault(int key, E defaultValue) {
        // Does not compact: deleted slots keep their keys, so the search still works, and a hit on
        // DELETED counts as absent.
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);
        if (i < 0 || mValues[i] == DELETED) {
            return defaultValue;
        } else {
            return (E) mValues[i];
        }
    }

    public E get(int key) {
        return getOrDefault(key, null);
    }

    public int indexOfKey(int key) {
        // Compacts first so the returned position lines up with the positions keyAt and valueAt
        // use.
        if (mNeedsCompaction) {
            compact();
        }
        return ContainerHelpers.binarySearch(mKeys, mSize, key);
    }

    public int keyAt(int index) {
        if (mNeedsCompaction) {
            compact();
        }
        return mKeys[index];
    }

    /**
     * Always replaces the old value
     */
    public void insert(int key, E value) {
        // A hit overwrites the value in place, which also brings back a key whose slot was marked
        // DELETED.
        int index = ContainerHelpers.binarySearch(mKeys, mSize, key);
        if (index >= 0) {
            mValues[index] = value;
        } else {
            // For a missing key, the complement gives the insertion position. If that slot holds a
            // deleted entry, the new key takes it without shifting: with keys [2, 5, 9] and 5
            // deleted, inserting 4 lands at position 1 and gives [2, 4, 9], still sorted.
            index = ~index;
            if (index < mSize && mValues[index] == DELETED) {
                mKeys[index] = key;
                mValues[index] = value;
                return;
            }
            // When the arrays are full but hold deleted slots, compacting may make room and avoid
            // growing.
            if (mNeedsCompaction && mSize >= mKeys.length) {
                compact();
                index = ~ContainerHelpers.binarySearch(mKeys, mSize, key);  // Search again because indices may have changed.
            }
            if (mSize >= mKeys.length) {
                int n = ContainerHelpers.idealIntArraySize(mSize + 1);
                final int[] nkeys = new int[n];
                final Object[] nvalues = new Object[n];
                System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nvalues, 0, mValues.length);
                mKeys = nkeys;
                mValues = nvalues;
            }
            // Moves the tail one slot right to open the insertion position; this is skipped when
            // the position is the end.
            if (mSize - index != 0) {
                System.arraycopy(mKeys, index, mKeys, index + 1, mSize - index);
                System.arraycopy(mValues, index, mValues, index + 1, mSize - index);
            }
            mKeys[index] = key;
            mValues[index] = value;
            mSize++;
        }
    }

    public void remove(int key) {
        // Missing keys and entries already deleted are left alone; the slot and mSize stay until
        // compaction.
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);
        if (i >= 0) {
            if (mValues[i] != DELETED) {
                mValues[i] = DELETED;
                mNeedsCompaction = true;
            }
        }
    }

    public int sizeOf() {
        if (mNeedsCompaction) {
            compact();
        }
        return mSize;
    }

    public E valueAt(int index) {
        if (mNeedsCompaction) {
            compact();
        }
        return (E) mValues[index];
    }

    @Override
    public String toString() {
        // sizeOf compacts, so the keyAt and valueAt calls in the loop meet no deleted slots and
        // use the same positions.
        if (sizeOf() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(mSize * 28);
        buffer.append('{');
        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            E value = valueAt(i);
            // A map stored as its own value prints as a placeholder instead of recursing through
            // toString without end.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    public IntSparseMap(int initialCapacity) {
        // Zero capacity uses ContainerHelpers' shared empty arrays, so nothing is allocated until
        // the first insertion grows them.
        if (initialCapacity == 0) {
            mKeys = ContainerHelpers.EMPTY_INTS;
            mValues = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            mKeys = new int[initialCapacity];
            mValues = new Object[initialCapacity];
        }
    }
}
