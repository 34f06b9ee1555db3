/*
 * Keeps decoded bitmaps keyed by string through soft references, so the garbage collector may
 * reclaim them when memory runs low. Each add path decodes from a stream, a local file or a video
 * thumbnail file, may scale the result, and stores it through addCacheBitmap. addCacheBitmap first
 * drops the keys whose references the collector has enqueued. getBitmap returns null both for an
 * unknown key and for a bitmap that has been reclaimed. The instance is a lazily created
 * singleton.
 */
package com.mm.android.clouddisk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache
{
	private static BitmapCache cache;
	/**
	 * Each Hashtable method is synchronized on its own, but a check followed by a put is not
	 * atomic.
	 */
	private Hashtable<String, MySoftRef> hashRefs;
	/**
	 * The collector enqueues each cleared MySoftRef here, which is how cleanCache learns which
	 * keys to drop.
	 */
	private ReferenceQueue<Bitmap> q;
	
	public static BitmapCache getInstance()
	{
		if(null == cache)
		{
			cache = new BitmapCache();
		}
		
		return cache;
	}
	
	public Bitmap getBitmap(String strKey)
	{
		Bitmap bmp = null;
		
		if(hashRefs.containsKey(strKey))
		{
			MySoftRef ref = hashRefs.get(strKey);
			bmp =  ref.get();
		}
		
		return bmp;
	}
	
	/**
	 * A key whose bitmap is still cached keeps it, and a null bitmap is ignored.
	 */
	public void addBitmap(String strKey, Bitmap bmp)
	{
		if((null != bmp) && (null == getBitmap(strKey)))
		{
			addCacheBitmap(bmp, strKey);
		}
	}
	
	/**
	 * Unlike the Bitmap overload, this one replaces any cached entry for the key. It returns true
	 * whenever the file opened and decoding finished, even if no bitmap came out; any exception
	 * gives false.
	 */
	public boolean addBitmap(String strKey, String strUrl)
	{
		boolean bRet = false;
		try 
		{
			FileInputStream ins = new FileInputStream(strUrl);
			Bitmap bmp = BitmapFactory.decodeStream(ins);
			ins.close();
			
			if(null != bmp)
			{	
				addCacheBitmap(bmp, strKey);
			}
			
			bRet = true;
		} 
		catch(Exception e1) 
		{
			e1.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * A width of 50 or less keeps the decoded size. A height of -1 keeps the aspect ratio; for
	 * example, a 640x480 image at width 320 gets height 480*320/640 = 240. After an
	 * OutOfMemoryError the whole cache is cleared and true is still returned; false comes only
	 * when no stream was obtained or decoding gave null.
	 */
	public boolean addBitmap(String strKey, int nWidth, int nHeight)
	{
		boolean bRet = false;
		
		InputStream in = Utils.getInputStream(strKey);
        
        if(null != in)
        {
            try
            {
                Bitmap tmp = BitmapFactory.decodeStream(in);
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                Bitmap bmp = tmp;
                if((bmp != null) && (nWidth > 50))
                {
                    if(-1 == nHeight)
                    {
                        nHeight = bmp.getHeight()*nWidth / bmp.getWidth();
                    }
                    
                    bmp = Bitmap.createScaledBitmap(tmp, nWidth, nHeight, false);
                    // createScaledBitmap can return the source itself when the size already
                    // matches, so the source is recycled only when a new bitmap was made.
                    if(bmp != tmp)
                        tmp.recycle();
                    tmp = null;
                }
                
                if(null == bmp)
                {   
                    return bRet;
                }
                
                addCacheBitmap(bmp, strKey);
            }
            catch (OutOfMemoryError e)
            {
                try
                {
                    in.close();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
                clearAllCache();
            }
            bRet = true;
        }
        
		return bRet;
	}
	
	/**
	 * Returns true only when a bitmap was cached; a missing file, a failed open or read, or
	 * content that cannot be decoded gives false. Scaling follows the same width and height rules
	 * as the stream overload.
	 */
	public boolean addBitmap(String strKey, String localPath, int nWidth, int nHeight)
	{
		boolean bRet = false;
		
		File file = new File(localPath);
		if(file.exists())
		{
			Bitmap bmp = null;
	            
            FileInputStream ins;
            try
            {
                ins = new FileInputStream(file);
                bmp = BitmapFactory.decodeStream(ins);
                ins.close();
            }
            catch (FileNotFoundException e1)
            {
                e1.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
			
			Bitmap tmp = bmp;
            if((tmp != null) && (nWidth > 50))
            {
                if(-1 == nHeight)
                {
                    nHeight = tmp.getHeight()*nWidth / tmp.getWidth();
                }
                
                bmp = Bitmap.createScaledBitmap(tmp, nWidth, nHeight, false);
                if(bmp != tmp)
                    tmp.recycle();
                tmp = null;
            }
			
			if(null != bmp)
			{				
				bRet = true;				
				addCacheBitmap(bmp, strKey);
			}
		}
		
		return bRet;
	}
	
	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
	 * whole-number subsampling factor before scaling to exactly nWidth by nHeight. For example, a
	 * 1920-pixel-wide image with nWidth 160 gives inSampleSize 12. The result is cached under the
	 * file path and saved to thumbImgPath, and true is returned whenever the file exists.
	 */
	public boolean addBitmap(String strVideo, int nWidth, int nHeight, String thumbImgPath)
	{
		boolean bRet = false;
		
		File file = new File(strVideo);
		if(file.exists())
		{
			Bitmap bmp = null;
			
			BitmapFactory.Options option = new BitmapFactory.Options();
			
			try
	        {
				FileInputStream ins = new FileInputStream(file);
				option.inJustDecodeBounds = true;  
				// The bounds-only decode consumes the stream, so the stream is closed and reopened
				// for the real decode.
				bmp = BitmapFactory.decodeStream(ins, null, option);
				
				if (option.outWidth > nWidth) 
				{  
				   option.inSampleSize = option.outWidth / nWidth;    
				}  
				
				option.inJustDecodeBounds = false;  
				ins.close();
				ins = new FileInputStream(file);
				try
				{
					Bitmap tmp = BitmapFactory.decodeStream(ins, null, option);
					ins.close();
					
					if(null != tmp)
					{
						bmp = Bitmap.createScaledBitmap(tmp, nWidth, nHeight, false);
						 
						if(bmp != tmp)
							tmp.recycle();
				        tmp = null;
					}
				}
				catch (OutOfMemoryError e)
		        {
		            e.printStackTrace();
		            clearAllCache();
		            ins.close();
		        }
				
				if(null != bmp)
				{				
					addCacheBitmap(bmp, strVideo);
					Utils.saveBitmapToSDCard(bmp, thumbImgPath);		
				}	
	        }catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
			
			bRet = true;
		}
		
		return bRet;
	}
	
	
	/**
	 * Purges the reference queue before clearing the map, then asks the runtime to collect garbage
	 * and run finalizers.
	 */
	public void clearAllCache()
	{
	    cleanCache();
		hashRefs.clear();
		System.gc();
		System.runFinalization();  
	}
	
	private BitmapCache()
	{
		hashRefs = new Hashtable<String, MySoftRef>();
		q = new ReferenceQueue<Bitmap>();
	}
	
	private void addCacheBitmap(Bitmap bmp, String strKey)
	{
		cleanCache();
		MySoftRef ref = new MySoftRef(bmp, q, strKey);
		hashRefs.put(strKey, ref);
	}	

	private void cleanCache()
	{
		MySoftRef ref = null;
		// Each polled reference has already lost its bitmap, and its stored key is removed from
		// the table.
		while((ref = (MySoftRef)q.poll()) != null)
		{
			hashRefs.remove(ref._key);
		}
	}
	
	private class MySoftRef extends SoftReference<Bitmap>
	{
		/**
		 * Lets a cleared reference be mapped back to its table entry.
		 */
		private String _key = null;
		
		public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key)
		{
			super(bmp, q);
			_key = key;
		}
	}
}
