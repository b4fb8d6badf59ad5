/*
 * Callback interface with a single method that receives a file path string.
 */
package com.selnoza.tello.gcs.engine.videoEdit;

public interface PathListener {
	void onPathReady(String filePath);
}
