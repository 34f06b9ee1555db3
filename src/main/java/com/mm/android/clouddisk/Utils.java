package com.mm.android.clouddisk;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * File helpers of the cloud-disk screens: opening a path or URL, saving a bitmap as JPEG.
 */
public class Utils
{
	/**
	 * A source with a scheme (file:, http:, ...) is opened as a URL, anything else as a local
	 * path. Returns null when it cannot be opened.
	 */
	public static InputStream getInputStream(String src)
	{
		try
		{
			if(src.matches("[A-Za-z][A-Za-z0-9+.-]+:.*"))
			{
				return new URL(src).openStream();
			}
			return new FileInputStream(src);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Creates the parent folders and writes bmp as a JPEG of quality 100. Returns true on success.
	 */
	public static boolean saveBitmapToSDCard(Bitmap bmp, String path)
	{
		File file = new File(path);
		File parent = file.getAbsoluteFile().getParentFile();
		if(null != parent)
		{
			parent.mkdirs();
		}
		try(OutputStream out = new FileOutputStream(file))
		{
			return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
