/*
 * Lazily decodes four download-status icons from app resources and hands one out per numeric
 * state. A single shared instance lives in a static field and is built by getFactory with the
 * first Context it receives. getBitmap first calls checkInit, which decodes any icon that is null
 * or recycled, so a call after cleanUp gets fresh bitmaps. cleanUp recycles and drops all four
 * icons.
 */
package com.duanqu.qupaicustomui.editor.custom.mxdownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.duanqu.qupaicustomui.R;

//一种简单的保证图片不会因为程序没有释放的问题
public class DownloadBitmapFactory {

	static DownloadBitmapFactory factory;
	
	Context context;
	
	Bitmap downloadBitmap;
	
	Bitmap downloadFailedBitmap;
	
	Bitmap downloadPauseBitmap;
	
	Bitmap downloadingBitmap;
	
	
	/**
	 * Only the first call creates the instance; later calls return it and ignore their context
	 * argument.
	 */
	public static DownloadBitmapFactory getFactory(Context context){
		if(factory == null)
		  factory  = new DownloadBitmapFactory(context);
		return factory;
	}
	
	public DownloadBitmapFactory(Context context){
		this.context = context;
	}
	
	/**
	 * States 0, 2, 3 and 4 map to the idle, downloading, failed and paused icons; state 1 and any
	 * other value fall to default and return null, e.g. getBitmap(1) gives null.
	 */
	public Bitmap getBitmap(int state){
		checkInit();
		Bitmap bitmap=null;
		switch (state) {
		case 0:
            bitmap = downloadBitmap;
			break;
		case 2:
			bitmap = downloadingBitmap;
			break;
		case 3:
			bitmap = downloadFailedBitmap;
			break;
		case 4:
			bitmap = downloadPauseBitmap;
			break;
		default:
			
			break;
		}
		return bitmap;
	}
	
	
	/**
	 * Each icon is decoded only when missing or recycled, so repeated calls reuse the same bitmaps
	 * while decoding starts again after cleanUp.
	 */
	private void checkInit() {
		if(downloadBitmap == null || downloadBitmap.isRecycled())
		  downloadBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.downloadbitmap );
		if(downloadFailedBitmap == null || downloadFailedBitmap.isRecycled())
		  downloadFailedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.downloadfailed );
		if(downloadPauseBitmap == null || downloadPauseBitmap.isRecycled())
		  downloadPauseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.downloadpausebitmap );
		if(downloadingBitmap == null || downloadingBitmap.isRecycled())
		  downloadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.downloadingbitmap );
	}
	
    /**
     * Recycling only bitmaps not yet recycled avoids recycling twice, and nulling each field makes
     * the next checkInit decode it again.
     */
    public void cleanUp(){
    	if(downloadBitmap != null && !downloadBitmap.isRecycled())
  		    downloadBitmap.recycle();
    	downloadBitmap = null;
    	if(downloadFailedBitmap != null && !downloadFailedBitmap.isRecycled())
    		downloadFailedBitmap.recycle();
    	downloadFailedBitmap  =  null;
    	if(downloadPauseBitmap != null && !downloadPauseBitmap.isRecycled())
    		downloadPauseBitmap.recycle();
    	downloadPauseBitmap = null;
    	if(downloadingBitmap != null && !downloadingBitmap.isRecycled())
    		downloadingBitmap.recycle();
    	downloadingBitmap  = null;
    }
	
	
}
