/*
 * Checks FileIOManager in two steps. First, a downloaded stream read by getBytes must equal the
 * file under stubs/server byte for byte. Second, a 200-character text written by createFile must
 * come back unchanged through readFile. The file lives in a JUnit temporary folder that is removed
 * after the test.
 */
package com.torvirex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileIOManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void downloadedStreamAndStoredFileAreReadWhole() throws Exception {
		try (InputStream is = FileIOManager.downloadFileUrlInStream("http://app.example/mo/app/icon/teria_profamily.png", true)) {
			assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/teria_profamily.png")), FileIOManager.getBytes(is));
		}
		File dir = folder.getRoot();
		String text = "0123456789".repeat(20);
		assertEquals("true", FileIOManager.createFile(dir + "/prefs.txt", text.getBytes()));
		assertEquals(text, FileIOManager.readFile(dir + "/prefs.txt"));
	}
}
