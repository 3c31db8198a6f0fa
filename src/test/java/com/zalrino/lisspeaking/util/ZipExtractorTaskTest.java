/*
 * Queues a broken zip and then a valid one on the shared ZipExtractorList. It checks that the
 * broken archive shows the failure toast and leaves no files in its target folder, while the valid
 * archive is still extracted after it.
 */
package com.zalrino.lisspeaking.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTaskTest {

	@Test
	public void badZipIsReportedAndTheQueueGoesOnToTheNextPackage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File dir = Files.createTempDirectory("zip").toFile();
		File bad = new File(dir, "bad.zip");
		Files.write(bad.toPath(), "not a zip".getBytes());
		File good = new File(dir, "good.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(good))) {
			zip.putNextEntry(new ZipEntry("Mp3/a.mp3"));
			zip.write(new byte[] { 1, 2, 3 });
		}
		// Both tasks go on the same queue, so the good archive is extracted only if the queue
		// moves on after the bad one fails.
		ZipExtractorList.getZipExtractorList().startzip(new ZipExtractorTask(bad.getPath(), dir + "/bad/", app, true));
		ZipExtractorList.getZipExtractorList().startzip(new ZipExtractorTask(good.getPath(), dir + "/good/", app, true));
		long end = System.currentTimeMillis() + 10000;
		File extracted = new File(dir, "good/Mp3/a.mp3");
		// Polls for up to ten seconds and idles the main looper on each pass, so callbacks and
		// toasts posted by the tasks get to run.
		while (!extracted.isFile() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle lets the last posted toast show before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(extracted.isFile());
		assertEquals(3, extracted.length());
		assertEquals("解压失败,请重新下载。", ShadowToast.getTextOfLatestToast());
		// Nothing from the bad archive is left in its target folder.
		assertEquals(0, Util.getFileNum(dir + "/bad"));
	}
}
