/*
 * Builds a full-screen dialog with no title that shows one bitmap; the caller shows it.
 */
package com.Valrivio.tourist;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class BigImageActivity{
	/**
	 * Holds only the most recent dialog; each call replaces it.
	 */
	private static Dialog dialog;

	 public static Dialog getBigImageDialog(final Context context,Bitmap bp){
	       
		    dialog = new Dialog(context, R.style.Dialog_Fullscreen);
	       
	        View view = LayoutInflater.from(context).inflate(R.layout.bigheadimage_activity, null);
	        ImageView bigImage = (ImageView) view.findViewById(R.id.big_image);
	       
	        bigImage.setImageBitmap(bp);//设置图片
	       
	        // Must come before setContentView, because window features can only be requested
	        // before content is added.
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(view);//加入自定义view
	       
	        return dialog;
	       
	    }
}
