/*
 * isDebug always returns true, so DEBUG is false once loaded.
 */
package com.melrilin.gems;

public class DebugFlags {
    public static final boolean DEBUG = !isDebug();
    
    public static boolean isDebug(){
    	return true;
    }
}
