package lt.selmera.util;

/**
 * This class represents a single array with unlimited length in both directions with respect to an integer index.
 */
public class UnboundedArray {

	protected int initialGrowSize = 50;

	protected int minIndex; // index stored at data[0]
	protected int firstIndex; // index of the first not-null item
	protected int lastIndex; // index of the last not-null item
	protected Object[] data;

	public UnboundedArray() {
		reset();
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	private void reset() {
		minIndex = Integer.MAX_VALUE;
		data = null;
		firstIndex = Integer.MAX_VALUE;
		lastIndex = Integer.MIN_VALUE;
	}

	public void removeAll() {
		reset();
	}

	/**
	 * Set "value" on "index" position
	 * 
	 * @param index
	 * @param value
	 */
	public void set(int index, Object value) {
		ensureIndex(index);
		data[index - minIndex] = value;
		return;
	}

	/**
	 * Get value from "index" position
	 * 
	 * @param index
	 * @return
	 */
	public Object get(int index) {
		return (index < firstIndex || index > lastIndex) ? null : data[index - minIndex];
	}

	/**
	 * Cut the range [from..to] beginning from "from" to "to"
	 * 
	 * @param from
	 * @param to
	 */
	public void deleteRange(int from, int to) {

		int size = to - from + 1;
		if (from > lastIndex) {
			return;
		}

		if (to >= lastIndex) {
			for (int i = Math.max(firstIndex, from); i <= lastIndex; i++) {
				data[i - minIndex] = null;
			}
			lastIndex = from - 1;
			return;
		}

		if (from > firstIndex) {
			System.arraycopy(data, to + 1 - minIndex, data, from - minIndex, lastIndex - to);
			for (int i = lastIndex - size + 1; i <= lastIndex; i++) {
				data[i - minIndex] = null;
			}
			lastIndex -= size;
			return;
		}

		for (int i = Math.max(firstIndex, from); i <= to; i++) {
			data[i - minIndex] = null;
		}

		firstIndex = Math.max(firstIndex, to + 1);
		firstIndex -= size;
		lastIndex -= size;
		minIndex -= size;
	}

	/**
	 * Insert from..to current data
	 * 
	 * @param from
	 * @param to
	 */
	public void insertRange(int from, int to) {
		final int size = to - from + 1;
		if (from > lastIndex) {
			// from > lastIndex or the array is empty
			return;
		}

		final int oldSize = (data != null) ? data.length : 0;
		final int grow = (data != null) ? (oldSize / 2) : initialGrowSize;
		if (from > firstIndex) {
			// where from > firstIndex
			// its needed to create a range [from..to] inside data array
			final int dataSize = lastIndex - firstIndex + 1;
			if (lastIndex - minIndex + 1 + size > data.length) {
				// === new array is needed === //
				final int displacement = grow / 2;
				final Object[] newData = new Object[dataSize + size + grow];
				System.arraycopy(data, firstIndex - minIndex, newData, displacement, from - firstIndex);
				System.arraycopy(data, from - minIndex, newData, (to + 1 - firstIndex + displacement), (lastIndex - from + 1));

				data = newData;
				minIndex = firstIndex - displacement;
				lastIndex += size;
				return;
			}
			// === re-pack === //
			System.arraycopy(data, from - minIndex, data, to + 1 - minIndex, (lastIndex - from + 1));
			for (int i = from; i <= to; i++) {
				data[i - minIndex] = null;
			}
			lastIndex += size;
			return;
		}
		// === shift === //
		firstIndex += size;
		lastIndex += size;
		minIndex += size;
	}

	private void ensureIndex(int index) {
		int oldSize = (data != null) ? data.length : 0;
		int grow = (data != null) ? (oldSize / 2) : initialGrowSize;
		if (firstIndex > lastIndex) {
			// === initializing for the first index === //
			data = new Object[grow + 1];
			minIndex = index - grow / 2;
			firstIndex = index;
			lastIndex = index;
			return;
		}

		if (index < minIndex) {
			// === new min index - should shift right side === //
			int dataSize = lastIndex - firstIndex + 1;
			int indexGap = lastIndex - index + 1;

			int displacement = grow / 2;
			if ((indexGap + grow / 3) < data.length) {
				displacement = grow / 4;
				// === just re-pack or shift without changing size === //
				int newMin = index - displacement;
				// === re-pack === //
				System.arraycopy(data, firstIndex - minIndex, data, (firstIndex - newMin), dataSize);

				for (int i = firstIndex - minIndex; i < firstIndex - newMin; i++) {
					data[i] = null; // Cleaning up space.
				}
				minIndex = newMin;
				firstIndex = index;
				return;
			}

			// === copy items into a new array === //
			Object[] newData = new Object[indexGap + grow];
			System.arraycopy(data, firstIndex - minIndex, newData, (firstIndex - index + displacement), dataSize);
			data = newData;
			minIndex = index - displacement;
			firstIndex = index;
			return;
		}

		if (index >= (minIndex + data.length)) {
			// === new max index - should shift left side === //
			int dataSize = lastIndex - firstIndex + 1;
			int indexGap = index - firstIndex + 1;

			int displacement = grow / 2;
			if ((indexGap + grow / 3) < data.length) {
				displacement = grow / 4;
				// === just re-pack or shift without changing size === //
				int newMin = index - indexGap - displacement;
				// === re-pack === //
				System.arraycopy(data, firstIndex - minIndex, data, firstIndex - newMin, dataSize);

				for (int i = lastIndex - newMin + 1; i <= lastIndex - minIndex; i++) {
					data[i] = null; // Cleaning up space.
				}
				minIndex = newMin;

				// === fix max item index === //
				lastIndex = index;
				return;
			}
			// === copy items into a new array === //
			Object[] newData = new Object[indexGap + grow];
			System.arraycopy(data, firstIndex - minIndex, newData, displacement, dataSize);
			data = newData;
			minIndex = firstIndex - displacement;
			lastIndex = index;
			return;
		}

		// fix first and fix last
		this.firstIndex = Math.min(firstIndex, index);
		this.lastIndex = Math.max(lastIndex, index);
	}
}
