/*
 * Tests the cloud disk client against a local folder. Before each test it writes a 10-byte a.txt
 * into target/clouddisk/Dropbox/ann, points CLOUD_DISK_ROOT at target/clouddisk and logs in,
 * keeping the returned info. The tests then check session reuse, listing, a ranged download,
 * sharing, thumbnails and delete. They also check that after logout every call returns its failure
 * value and an offline toast appears.
 */
package com.mm.android.clouddisk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.mm.android.direct.MMSLite.MyApplication;
import com.mm.android.direct.MMSLite.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {
	/**
	 * Every client call takes this main-looper handler. The offline toast is only checked after
	 * that looper is idled.
	 */
	private final Handler h = new Handler(Looper.getMainLooper());
	private final File root = new File("target/clouddisk").getAbsoluteFile();
	private final File acct = new File(root, "Dropbox/ann");
	/**
	 * File argument for download, share, thumbnail and delete: a JSON object holding just the path
	 * field of the listed entry.
	 */
	private final String a = "{\"path\":\"/a.txt\"}";
	private String info;

	@Before
	public void login() throws Exception {
		acct.mkdirs();
		// Rewritten before every test because listDownloadShareThumbnailDelete deletes it. Its 10
		// bytes match "used":10 in the expected login info.
		Files.write(new File(acct, "a.txt").toPath(), "0123456789".getBytes());
		System.setProperty("CLOUD_DISK_ROOT", root.getPath());
		info = CloudClient.CloudClientLogin("Dropbox", "ann", "pw");
	}

	private byte[] read(String name) throws Exception {
		return Files.readAllBytes(new File(root, name).toPath());
	}

	@Test
	public void loginReusesSessionAndRefusesUnknownAccount() {
		assertEquals("{\"type\":\"Dropbox\",\"user\":\"ann\",\"used\":10}", info);
		// Kept so that a second login with the same credentials can be shown to return the same
		// info and leave the token unchanged.
		int token = CloudClient.Token;
		assertEquals(info, CloudClient.CloudClientLogin("Dropbox", "ann", "pw"));
		assertEquals(token, CloudClient.Token);
		// An unknown user and an empty password both give an empty string, not null.
		assertEquals("", CloudClient.CloudClientLogin("Dropbox", "bob", "pw"));
		assertEquals("", CloudClient.CloudClientLogin("Dropbox", "ann", ""));
	}

	@Test
	public void listDownloadShareThumbnailDelete() throws Exception {
		assertEquals("[{\"name\":\"a.txt\",\"path\":\"/a.txt\",\"size\":10,\"isDir\":false}]", CloudClient.getFileList(h, "/"));
		// With a.txt holding 0123456789, arguments 2 and 5 must write 2345, so both end bytes are
		// included.
		assertEquals(0, CloudClient.startDownload(h, root + "/d", a, 2, 5, null));
		assertEquals("2345", new String(read("d")));
		assertTrue(CloudClient.stopDownload(h, a));
		assertEquals("file://" + new File(acct, "a.txt").getCanonicalPath(), CloudClient.shareFile(h, a));
		// For a text file, the thumbnail is expected to be a byte-for-byte copy of the file.
		assertTrue(CloudClient.getThumbnailFile(h, root + "/t", a, 0));
		assertArrayEquals(read("Dropbox/ann/a.txt"), read("t"));
		assertTrue(CloudClient.deleteFile(h, a));
		assertFalse(new File(acct, "a.txt").exists());
	}

	@Test
	public void everyCallFailsWithoutValidToken() {
		// Logging out first leaves no valid token for the calls below.
		CloudClient.ClientLogout(h);
		assertNull(CloudClient.getFileList(h, "/"));
		assertEquals(-1, CloudClient.startDownload(h, root + "/x", a, 0, 0, null));
		assertFalse(CloudClient.stopDownload(h, a));
		assertFalse(CloudClient.deleteFile(h, a));
		assertNull(CloudClient.shareFile(h, a));
		assertFalse(CloudClient.getThumbnailFile(h, root + "/x", a, 0));
		// Runs what was posted to the main looper so the toast exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyApplication.getInstance().getString(R.string.cloud_disk_offline), ShadowToast.getTextOfLatestToast());
		// The failed delete must leave the file in place.
		assertTrue(new File(acct, "a.txt").exists());
	}
}
