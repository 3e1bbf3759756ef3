package com.Valrivio.cache;

import com.Valrivio.util.FileManager;

/**
 * The app's cache folder on external storage.
 */
public class FileCache {

	/** The cache folder, ending in '/'. */
	public String getCacheDir() {
		return FileManager.getSaveFilePath() + "cache/";
	}
}
