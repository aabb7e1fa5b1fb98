/*
 * Fixed-capacity stack of ints backed by an array, with indexed reads, linear searches and a
 * swap-removal (setAt). size counts the live entries at the bottom of items, and capacity, not the
 * array length, bounds push.
 */
package unnamed;

public final class IntStack {
	private int[] items;
	private int capacity;
	private int size = 0;
	
	public IntStack(int capacity) {
		if(capacity <= 0) {
			throw new RuntimeException("Capacity must > 0");
		}
		this.capacity = capacity;
		items = new int[capacity];
	}
	
	/**
	 * Raising capacity past the existing array length moves the values into a larger array.
	 */
	public final void init(int capacity) {
		// capacity is set even when it is below items.length; the array never shrinks and size is
		// unchanged.
		this.capacity = capacity;
		if(items == null) {
			items = new int[capacity];
		} else if(items.length < capacity) {
			int[] grown = new int[capacity];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
	}
	
	public final void push(int value) {
		if(size >= capacity) {
			throw new RuntimeException("Stack overflow !");
		}
		items[size++] = value;
	}
	
	public final int pop() {
		if(size == 0) {
			throw new RuntimeException("Stack empty !");
		}
		return items[--size];
	}
	
	public final int getSize() {
		return size;
	}
	
	public final int getAt(int index) {
		if(index >= size || index < 0) {
			throw new RuntimeException("Stack exceed!");
		}
		return items[index];
	}
	
	public final int indexOf(int value) {
		for(int i = 0; i < size; i++) {
			if(items[i] == value) return i;
		}
		return -1;
	}
	
	public final void setAt(int index) {
		if(index >= size || index < 0) {
			throw new RuntimeException("Stack exceed!");
		}
		// Pops first, then writes, so for index 1 of [a, b, c] the result is [a, c]; when index is
		// the top, the pop removes it and the write lands past size.
		items[index] = pop();
	}
	
	public final int countOf(int value) {
		int count = 0;
		for(int i = 0; i < size; i++) {
			if(value == items[i]) {
				count++;
			}
		}
		return count;
	}
	
	public final void reset() {
	  size = 0;
	}
}
