package com.Valrivio.util;

import android.graphics.Bitmap;

/**
 * Head pictures.
 */
public class BitmapUtil {

	/** Saves the cropped head picture as head/<accountId>.jpg and returns its path. */
	public static String saveBitmapFile(Bitmap bitmap, String accountId) {
		FileManager.saveImage(bitmap, "head", accountId + ".jpg");
		return FileManager.getSaveFilePath() + "head/" + accountId + ".jpg";
	}
}
