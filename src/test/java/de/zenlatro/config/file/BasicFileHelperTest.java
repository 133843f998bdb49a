/*
 * Checks file-name splitting, and reading and copying through BasicFileHelper from disk and from
 * the classpath via the classpath: prefix.
 */
package de.zenlatro.config.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BasicFileHelperTest
{
	@Test
	void SuffixAndPureFileName()
	{
		assertEquals("odt", BasicFileHelper.GetSuffix("/home/a.b/brief.odt"));
		// The dotted directory a.b must not yield a suffix when the file name itself has none.
		assertEquals("", BasicFileHelper.GetSuffix("/home/a.b/brief"));
		// Backslash paths are split too, so the Windows directories and the .docx are stripped.
		assertEquals("12_Brief", BasicFileHelper.GetPureFileName("C:\\akten\\12_Brief.docx"));
		assertEquals("brief", BasicFileHelper.GetPureFileName("/home/a.b/brief"));
	}

	@Test
	void ReadAndCopyFromClasspath(@TempDir Path dir) throws Exception
	{
		assertTrue(BasicFileHelper.ReadFileText("classpath:wordscript/is_word_available.scpt", "UTF-8").contains("[WORD_APP_PATH]"));
		// A missing resource is logged and read as an empty string, not thrown.
		assertEquals("", BasicFileHelper.ReadFileText("classpath:fehlt.scpt", "UTF-8"));

		String ziel = dir.resolve("leer.docx").toString();
		BasicFileHelper.copyFile("classpath:pdf/leer.docx", ziel);
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("pdf/leer.docx"))
		{
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(Path.of(ziel)));
		}
		assertEquals(Files.readString(Path.of(ziel), java.nio.charset.StandardCharsets.ISO_8859_1), BasicFileHelper.ReadFileText(ziel, "ISO-8859-1"));
		// Unlike ReadFileText, copyFile lets a missing source fail with an IOException.
		assertThrows(java.io.IOException.class, () -> BasicFileHelper.copyFile(new File(dir.toFile(), "fehlt").getPath(), ziel));
	}
}
