/*
 * Checks the BitmapCache singleton: storing and clearing bitmaps, loading a 200x100 PNG from a
 * path or file URI with and without scaling, and saving a thumbnail. writePng clears the shared
 * cache and rewrites the PNG before each test, and size compares a cached bitmap's dimensions as
 * one WxH string.
 */
package com.mm.android.clouddisk;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {
	private final BitmapCache c = BitmapCache.getInstance();
	private final File dir = new File("target/bitmaps").getAbsoluteFile();
	private final String png = dir + "/p.png";

	@Before
	public void writePng() throws Exception {
		c.clearAllCache();
		dir.mkdirs();
		try (OutputStream o = new FileOutputStream(png)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	private void size(String key, int w, int h) {
		assertEquals(w + "x" + h, c.getBitmap(key).getWidth() + "x" + c.getBitmap(key).getHeight());
	}

	@Test
	public void addGetClear() {
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		c.addBitmap("b", b);
		assertSame(b, c.getBitmap("b"));
		assertTrue(c.addBitmap("f", png));
		size("f", 200, 100);
		assertFalse(c.addBitmap("g", dir + "/none.png"));
		c.clearAllCache();
		assertNull(c.getBitmap("b"));
		assertNull(c.getBitmap("f"));
	}

	@Test
	public void scaling() {
		// Keyed by the path itself, width 100 with -1 gives 100x50, the source's 2:1 shape, while
		// the file URI with 50 and 7 keeps 200x100.
		assertTrue(c.addBitmap(png, 100, -1));
		size(png, 100, 50);
		String url = new File(png).toURI().toString();
		assertTrue(c.addBitmap(url, 50, 7));
		size(url, 200, 100);
		assertFalse(c.addBitmap(dir + "/none.png", 100, -1));
		// With an explicit key, 60 and 30 give exactly 60x30, while -1 and 10 leave 200x100.
		assertTrue(c.addBitmap("l", png, 60, 30));
		size("l", 60, 30);
		assertTrue(c.addBitmap("m", png, -1, 10));
		size("m", 200, 100);
		assertFalse(c.addBitmap("n", dir + "/none.png", 60, 30));
	}

	@Test
	public void thumbnailIsCachedAndSavedAsJpeg() throws Exception {
		File t = new File(dir, "t/thumb.jpg");
		t.delete();
		// The thumbnail is cached at 80x40 under the path and written to a file deleted
		// beforehand, whose first two bytes must be the JPEG start marker FF D8.
		assertTrue(c.addBitmap(png, 80, 40, t.getPath()));
		size(png, 80, 40);
		byte[] b = Files.readAllBytes(t.toPath());
		assertEquals(0xFFD8, (b[0] & 0xFF) << 8 | b[1] & 0xFF);
	}
}
