/*
 * Exercises the activity's file helpers on Robolectric's file system. The tests cover free-space
 * checks driven by ShadowStatFs figures, path and folder checks, and writing, timing and deleting
 * documents. They also cover removal of the engine's data files. External storage is marked
 * mounted before each activity is built, and single tests switch it to other states to watch the
 * mount folder disappear.
 */
package com.tencent.tmgp.padc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {
	private AppActivity activity;

	@Before
	public void start() {
		// Set before the activity is built, so its first look at external storage finds it
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void downloadFolderOnlyWhileTheSpaceSuffices() {
		// 100 free blocks of 4 KB: 400 KB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);

		// 399 KB is below the 400 KB available, so the mount folder comes back and exists as a
		// folder. Asking for the full 400 KB gives null, so the space must exceed the request, not
		// merely equal it.
		String folder = AppActivity.hasLeftSpaces4DownloadSD(399 * 1024);
		assertEquals(activity.getMountSD(), folder);
		assertTrue(AppActivity._izFileIsExistPath(folder));
		assertNull(AppActivity.hasLeftSpaces4DownloadSD(400 * 1024));

		// Shared storage that is not available has no external files folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		// Once storage is not mounted, both the mount folder and any space check give null, even
		// for 1 byte.
		assertNull(activity.getMountSD());
		assertNull(AppActivity.hasLeftSpaces4DownloadSD(1));
	}

	@Test
	public void systemSizesAndPathChecks() throws Exception {
		// The figures are 1000 blocks in total, 300 free and 250 available: the free size uses the
		// 250 available blocks, not the 300 free ones, and the total size uses all 1000.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
		assertEquals(250L * ShadowStatFs.BLOCK_SIZE, AppActivity.izFileGetLeftSpaceSystemFreeSize());
		assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, AppActivity.izFileGetLeftSpaceSystemSize());
		assertTrue(AppActivity.izFileGetLeftSpaceFileSystemForPath());

		File dir = activity.getFilesDir();
		File file = new File(dir, "plain.txt");
		Files.write(file.toPath(), new byte[] { 1 });
		// _izFileIsExistPath is true only for folders, so the plain file beside it gives false;
		// isPathExist accepts files, and gives false for a missing path or null.
		assertTrue(AppActivity._izFileIsExistPath(dir.getPath()));
		assertFalse(AppActivity._izFileIsExistPath(file.getPath()));
		// Makes both missing levels, a and b, in one call.
		assertTrue(AppActivity._izFilePathMkDirs(dir + "/a/b"));
		assertTrue(AppActivity._izFileIsExistPath(dir + "/a/b"));
		assertTrue(activity.isPathExist(file.getPath()));
		assertFalse(activity.isPathExist(dir + "/missing"));
		assertFalse(activity.isPathExist(null));
	}

	@Test
	public void documentFilesAreWrittenTimedAndDeleted() throws Exception {
		String path = AppActivity._izFileGetPathDoc("doc.bin");
		// The documents path is the canonical form of the name under the app's files folder.
		assertEquals(new File(activity.getFilesDir(), "doc.bin").getCanonicalPath(), path);
		byte[] data = { 1, 2, 3, 4 };

		// A length of 0, or of 5 with only 4 bytes given, is refused and creates no file.
		assertFalse(AppActivity._izFileWriteDoc("doc.bin", data, 0));
		assertFalse(AppActivity._izFileWriteDoc("doc.bin", data, 5));
		assertFalse(new File(path).exists());

		// A length of 3 writes just the first three bytes.
		assertTrue(AppActivity._izFileWriteDoc("doc.bin", data, 3));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(path).toPath()));
		// Times are seconds from 2001-01-01 UTC and become milliseconds since 1970 on disk:
		// 978307200000 + 123456789 × 1000 = 1101763989000.
		assertTrue(AppActivity._izFileSetFileTime(path, 123456789.0));
		assertEquals(123456789.0, AppActivity._izFileGetFileModTime(path), 0.0);
		// 2001-01-01 on the file's own clock.
		assertEquals(978307200000L + 123456789000L, new File(path).lastModified());

		// After deletion, a missing file reads as time 0.0 and setting its time fails.
		assertTrue(AppActivity._izFileDeleteDoc(path));
		assertFalse(new File(path).exists());
		assertEquals(0.0, AppActivity._izFileGetFileModTime(path), 0.0);
		assertFalse(AppActivity._izFileSetFileTime(path, 1.0));
	}

	@Test
	public void dataUninstallDeletesTheEngineFilesWhereMounted() throws Exception {
		File internal = activity.getFilesDir();
		// Taken while storage is mounted, so this folder object stays usable after the state
		// changes below.
		File external = new File(activity.getMountSD());
		createDataFiles(internal);
		createDataFiles(external);

		// Deletes the three named data files in both folders and leaves any other file, such as
		// keep.bin.
		activity.dataUninstall();
		assertDataFiles(internal, false);
		assertDataFiles(external, false);

		createDataFiles(internal);
		createDataFiles(external);
		// With storage unmounted, only the internal folder is cleaned and the external files
		// survive.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.dataUninstall();
		assertDataFiles(internal, false);
		assertDataFiles(external, true);
	}

	/**
	 * The last uninstall check finds the external files present, so the names from getFileName1 to
	 * getFileName3 must be among the ones made here, or that check would fail.
	 */
	private void createDataFiles(File dir) throws Exception {
		for (String name : new String[] { "data1.bin", "data2.bin", "data3.bin", "keep.bin" }) {
			Files.write(new File(dir, name).toPath(), new byte[] { 1 });
		}
	}

	private void assertDataFiles(File dir, boolean present) {
		assertEquals(present, new File(dir, activity.getFileName1()).exists());
		assertEquals(present, new File(dir, activity.getFileName2()).exists());
		assertEquals(present, new File(dir, activity.getFileName3()).exists());
		// keep.bin must survive in every case.
		assertTrue(new File(dir, "keep.bin").exists());
	}
}
