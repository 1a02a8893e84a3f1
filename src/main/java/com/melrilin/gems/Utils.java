/*
 * Static helpers: random strings, drawing a rotated region, a trace call that ignores its message,
 * length-prefixed int array I/O, and int parsing that returns -1 on failure.
 */
package com.melrilin.gems;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class Utils {
    /**
     * Seeded with the current time, so sequences differ between runs.
     */
    private static Random random = new Random(System.currentTimeMillis());

	public Utils(){
	}
	
	//generate a random string of printable characters with no space
    public static String randomString(int count){
    	// Draws from 35 characters, the digits 1-9 and the lowercase letters. '0' never appears.
    	StringBuilder buf = new StringBuilder(count);
    	String chars = "123456789abcdefghijklmnopqrstuvwxyz";
    	int len = chars.length();
    	for (int j = 0; j < count; j++) {
            buf.append(chars.charAt(random.nextInt(len)));
        }
    	return buf.toString();
    }
    
	/**
	 * The origin is 0,0 and the scale is 1, so the region rotates about its corner at (x, y).
	 */
	public static void drawRegion(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, com.badlogic.gdx.graphics.g2d.TextureRegion r, float x, float y, float rotation, float width, float height) {
	    batch.draw(r, x, y, 0, 0, width, height, 1, 1, rotation);
	}

	public static void trace(String msg){
	}
	/**
	 * All stored values are read, to keep the stream aligned. Values past ids.length are dropped.
	 * Example: a stored length of 5 into an array of 3 fills 3 and skips 2. Shorter input leaves
	 * the tail unchanged.
	 */
	public static void readIntArray(int[] ids, DataInputStream dis) throws IOException {
    	int len = dis.readInt();
    	if (len > 0){
    		for (int i = 0; i < len; i++){
    			int id = dis.readInt();
    			if (i < ids.length){
    				ids[i] = id;
    			}
    		}
    	}
    }
    /**
     * Writes the length first, then each value, which is the layout readIntArray expects.
     */
    public static void writeIntArray(int[] ids,DataOutputStream dos) throws IOException {
    	int len = ids.length;
    	dos.writeInt(len);
    	if (len > 0){
    		for (int i = 0; i < len; i++){
    			dos.writeInt(ids[i]);
    		}
    	}
    }
    /**
     * Null or malformed input gives -1, the same result as parsing "-1".
     */
    public static int parseIntSafely(String val){
    	int res = -1;
    	try{
    		res = Integer.parseInt(val);
    	}catch (Exception e) {}
    	return res;
    }
	
}
