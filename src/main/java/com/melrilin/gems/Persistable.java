package com.melrilin.gems;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * State that can be read from and written to data streams
 *
 */
public interface Persistable {

	/**
	 * Must read exactly what writeState wrote, in order, because GameMain reads the state directly
	 * after the screen title.
	 */
	public abstract void readState(DataInputStream dis) throws IOException;

	public abstract void writeState(DataOutputStream dos) throws IOException;

}
