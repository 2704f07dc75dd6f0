/*
 * Fetches an image over HTTP with a fresh Apache HttpClient per call and decodes it scaled down
 * toward a requested size. downloadBitmap returns null on a non-200 status, a missing entity or
 * any exception, logging the cause. decodeStream buffers the whole body because the bounds pass
 * and the decode pass both read the same bytes.
 */
package com.calmeto.smartclient.ems.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloader {
	
	public static Bitmap downloadBitmap(String url,int maxw,int maxh) {
		  final HttpClient client = new DefaultHttpClient();
		  final HttpGet getRequest = new HttpGet(url);
		  try {
		   HttpResponse response = client.execute(getRequest);
		   final int statusCode = response.getStatusLine().getStatusCode();
		   if (statusCode != HttpStatus.SC_OK) { 
		    Log.w("ImageGetFromHttp", "Error " + statusCode 
		       + " while retrieving bitmap from " + url); 
		    return null;
		   }
		       
		   final HttpEntity entity = response.getEntity();
		   if (entity != null) {
		    InputStream inputStream = null;
		    try {
		     inputStream = entity.getContent(); 
		     return decodeStream(inputStream,maxw,maxh);
		    } finally {
		     if (inputStream != null) {
		      inputStream.close();  
		     }
		     entity.consumeContent();
		    }
		   }
		  } catch (IOException e) {
		   // Aborting releases the connection before the manager is shut down in the finally
		   // block.
		   getRequest.abort();
		   Log.w("ImageGetFromHttp", "I/O error while retrieving bitmap from " + url, e);
		  } catch (IllegalStateException e) {
		   getRequest.abort();
		   Log.w("ImageGetFromHttp", "Incorrect URL: " + url);
		  } catch (Exception e) {
		   getRequest.abort();
		   Log.w("ImageGetFromHttp", "Error while retrieving bitmap from " + url, e);
		  } finally {
		   client.getConnectionManager().shutdown();
		  }
		  return null;
		 }
	public static Bitmap decodeStream(InputStream in,int maxWidth,int maxHeight) throws IOException
	{
		Bitmap result = null;
		byte[] bytes;
		try
		{
			bytes = readAllBytes(in);
			
		  BitmapFactory.Options opts = new BitmapFactory.Options();
	    opts.inJustDecodeBounds = true;
	    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	    // Size ratio per axis, with a limit of 0 treated as 1 to avoid dividing by zero: 1000x800
	    // into 100x100 gives sx 10 and sy 8.
	    int sx = opts.outWidth / (maxWidth == 0 ? 1 : maxWidth);
	    int sy = opts.outHeight / (maxHeight == 0 ? 1 : maxHeight);

	    opts.inJustDecodeBounds = false;
	    // The larger ratio is used so both sides shrink toward the limit, 10 in that example. A
	    // ratio of 0 for a small image decodes at full size.
	    opts.inSampleSize = (sx <= sy ? sy : sx);
	    result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	    
	    Log.e("ImageGetFromHttp", String.format("width=%s;height=%s;in=%s;bitmap=%s;insamplesize=%s", maxWidth, maxHeight, in,result,opts.inSampleSize));
    	}
    	catch(OutOfMemoryError e) 
    	{ 
    		// An out-of-memory decode yields null instead of ending the worker thread.
    		e.printStackTrace();
    	}
    return result;
	}
	/**
	 * Copies the stream in 1 KB chunks until end of stream; the caller keeps ownership of in and
	 * closes it.
	 */
	public static byte[] readAllBytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    
		byte[] temp = new byte[1024];
    while (true)
    {
      int len = in.read(temp);
      if (len == -1)
      {
        break;
      }
      bos.write(temp, 0, len);
    }
    bos.close();
    return bos.toByteArray();
	}
}
