/*
 * Keeps the last N floats in a fixed ring and averages them. add writes at bufferPos and wraps to
 * 0, setting bufferFilled, so count() is bufferPos before the first wrap and the full length after
 * it.
 */
package com.alriria.util;

public class AverageBuffer {

	private float[] averageBuffer;
	private int bufferPos = 0;
	private boolean bufferFilled = false;
	
	private int count = 0;
	private float avgTotal = 0;

	public AverageBuffer(int bufferSize) {
		averageBuffer = new float[bufferSize];
	}
	
	public void add(float numberToAdd) {
		averageBuffer[bufferPos] = numberToAdd;
		bufferPos += 1;
		if (bufferPos >= averageBuffer.length) {
			bufferPos = 0;
			bufferFilled = true;
		}
	}
	
	/**
	 * Sums slots 0 to count-1. With size 3, adding 1, 2, 3, 4 overwrites slot 0 and gives
	 * (4+2+3)/3 = 3. An empty buffer gives 0.
	 */
	public float getAverage() {
		float average = 0;
		count = count();
		avgTotal = 0;
		if (count > 0) {
			for (int i=0;i<count;i++) {
				avgTotal += averageBuffer[i];
			}
			average = avgTotal / count;
		}
		
		return average;
	}
	
	/**
	 * Keeps the first min(count, newSize) slots by array index.
	 */
	public void setSize(int newSize) {
		float[] newBuffer = new float[newSize];
		count = count();
		if (count > 0) {
			if (count > newSize) count = newSize;
			System.arraycopy(averageBuffer,0,newBuffer,0,count);
		}
		if (count < newSize) {
			bufferFilled = false;
			bufferPos = count;
		} else {
			bufferFilled = true;
			bufferPos = 0;
		}
		averageBuffer = newBuffer;
	}
	
	public void clear() {
		count = 0;
		bufferFilled = false;
		bufferPos = 0;
	}
	
	public boolean isFull() {
		return bufferFilled;
	}
	
	public int count() {
		return bufferFilled?averageBuffer.length:bufferPos;
	}

	public int size() {
		return averageBuffer.length;
	}
}
