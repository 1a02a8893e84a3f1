/*
 * Byte stream whose internal buffer is exposed. getBuffer can be longer than getCount, and reset
 * keeps the buffer allocated.
 */
package com.melrilin.gems;

import java.io.ByteArrayOutputStream;

public class ResettableByteStream extends ByteArrayOutputStream {
	public byte[] getBuffer(){
		return buf;
	}
	public int getCount(){
		return count;
	}
	@Override
	public void reset(){
		count = 0;
	}
}
