/*
 * Loads one image for an ImageView; the params are the URL, the view and a fallback drawable
 * resource id. On the pool thread it tries the memory cache, then the disk cache, then the network
 * at the view's size, and falls back to the resource. onPostExecute then sets the bitmap as the
 * view's background. imageView and url are written on the pool thread and read later on the
 * handler thread.
 */
package com.calmeto.smartclient.ems.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

@SuppressWarnings("rawtypes")
public class ImageLoadTask extends BackgroundTask 
{

    private ImageView imageView=null;
    private String url="";
    private ImageMemoryCache memoryCache;
    private ImageDiskCache diskCache;
    private Context context;
    
    public ImageLoadTask(Context context)
    {
    	this.context=context;
    	memoryCache = new ImageMemoryCache(context);
    	// Each task builds a disk cache, so each task runs the disk trim.
    	diskCache=new ImageDiskCache();
    }
  
    public Bitmap getBitmap(String url) {
        // 从内存缓存中获取图片  
        Bitmap result = memoryCache.get(url);
        int h=100;
        int w=100;	
        if(result ==null) {
            // 文件缓存中获取  
            result = diskCache.loadCached(url);
            if (result == null) {
                // 从网络获取  
            	if(imageView!=null){
            		h=imageView.getHeight();
            		w=imageView.getWidth();
            		// A view not yet laid out reports 0, so 100 is used.
            		if(h<=0){
            			h=100;
            		}
            		if(w<=0){
            			w=100;
            		}
            	}   
            	result = ImageDownloader.downloadBitmap(url,w,h);
            	Log.e("ImageDownloadTask", ""+result);
                // A downloaded bitmap goes into the memory cache only.
                if(result != null) {  
                	memoryCache.put(url, result);
                }
            }else{
            	 memoryCache.put(url, result);
            }
        }  
        return result;  
    }      
    
	@Override
	protected Object doInBackground(Object... params) {
        return decodeImage(params);
	}

	protected void setImage(Bitmap result)
    {
		// The view's tag must still equal this URL, so a view reused for another URL in the
		// meantime keeps its newer image.
		if(imageView.getTag()!= null && imageView.getTag().equals(url))
		{
			BitmapDrawable drawable = new BitmapDrawable(result);
			imageView.setBackgroundDrawable(drawable);
		}
    }
	@SuppressWarnings("unused")
	@Override
	protected void onPostExecute(Object result)
	{
		setImage((Bitmap) result);
	}
	protected Bitmap decodeImage(Object ... params) {  
        Bitmap bitmp = null;
        imageView=(ImageView) params[1];
        url=(String) params[0];
        try {  
        	Log.e("imagelodle", "url:"+url);
        	bitmp=getBitmap(url);
        } catch(Exception e) {  
            e.printStackTrace();
        }  
        if(bitmp == null) {
        	// params[2] must be an Integer whenever loading fails, including when getBitmap threw.
        	int resId=(Integer) params[2];
	    	// 这里最好使用你自己的一个loading时候的图片  
	        bitmp =BitmapFactory.decodeResource(context.getResources(), resId);
	    }  
        return bitmp;  
    } 
}
