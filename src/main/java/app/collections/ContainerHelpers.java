package app.collections;

/**
 * Array helpers shared by the sparse collections.
 */
class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * The smallest power of two, and at least 4, that holds need entries.
     */
    static int idealIntArraySize(int need) {
        return need <= 4 ? 4 : Integer.highestOneBit(need - 1) << 1;
    }

    /**
     * Searches the first size entries of a sorted array. Returns the index of value, or the
     * complement of the index where it would be inserted.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (array[mid] < value) {
                lo = mid + 1;
            } else if (array[mid] > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
