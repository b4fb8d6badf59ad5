/*
 * Binds two static native methods to the Gamesir native library, which the static initializer
 * loads when the class is first used.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

public class Gamesir {
	
	static {
		System.loadLibrary("Gamesir");
	}
	
	/**
	 * 
	 * @dese 向底层设置蓝牙MAC地址
	 */
	public static native void setBTMac(byte[] value); 
	
	/**
	 * 
	 * @dese  调用解密库函数解密数据
	 */
	public static native int[] decryJoyData(int[] s);
}
