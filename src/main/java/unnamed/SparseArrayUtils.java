/*
 * Array helpers: binary searches over the used prefix of sorted primitive arrays, shared empty
 * arrays, equality that accepts null, and rounded growth sizes.
 */
package unnamed;

public class SparseArrayUtils {
	/**
	 * Shared zero-length arrays; they have no elements, so one instance can be handed out
	 * everywhere.
	 */
	public static final int[] EMPTY_INTS = new int[0];

	public static final long[] EMPTY_LONGS = new long[0];

	public static final Object[] EMPTY_OBJECTS = new Object[0];

	// Returns the index of value, or ~insertionPoint if it is not present
	public static int binarySearchInt(int[] array,int size,int value) {
		// Only the first size entries are searched, and they have to be sorted ascending; size 0
		// returns -1, which is insertion point 0.
		int hi = size - 1;
		int lo = 0;
		while(lo <= hi) {
			// + binds tighter than >>>, so this is (hi + lo) >>> 1. The unsigned shift keeps mid
			// non-negative.
			int mid = hi + lo >>> 1;
			int midVal = array[mid];
			if(midVal < value) {
				lo = mid + 1;
			} else {
				// Reached only when midVal >= value, so this test means the two are equal.
				if(midVal <= value) {
					return mid;
				}
				hi = mid - 1;
			}
		}
		// Searching 5 in {1,3,7} ends with lo=2 and returns -3.
		return ~lo;
	}

	// Returns the index of value, or ~insertionPoint if it is not present
	public static int binarySearchLong(long[] array, int size, long value) {
		int hi = size - 1;
		int lo = 0;
		while (lo <= hi) {
			int mid = hi + lo >>> 1;
			long midVal = array[mid];
			if (midVal < value) {
				lo = mid + 1;
			} else {
				if (midVal <= value) {
					return mid;
				}
				hi = mid - 1;
			}
		}
		return ~lo;
	}

	public static boolean equalsNullSafe(Object o1, Object o2) {
		// Two nulls are equal; a null first argument against a non-null one is not.
		return (o1 == o2) || (o1 != null && o1.equals(o2));
	}

	public static int idealIntArraySize(int need) {
		// Works in bytes and converts back: need 5 ints is 20 bytes, which fits 20 and gives 5,
		// while need 6 ints is 24 bytes, rounded to 52, which gives 13.
		return idealByteArraySize(need * 4) / 4;
	}

	public static int idealLongArraySize(int need) {
		return idealByteArraySize(need * 8) / 8;
	}

	// Rounds need up to the next power of two minus 12
	public static int idealByteArraySize(int need) {
		for(int i = 4; i < 32; ++i) {
			// For example, need 20 returns 20 (32-12), need 21 returns 52, and need 100 returns
			// 116.
			if(need <= (1 << i) - 12) {
				return (1 << i) - 12;
			}
		}

		// Reached only when need is above every candidate size, and then need is returned as it
		// is.
		return need;
	}
}
