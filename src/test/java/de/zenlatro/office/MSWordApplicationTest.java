/*
 * Exercises MSWordApplication's per-uid document lifecycle against Word reached through the inzoom
 * COM bridge. Each test binds a uid to a file written into a JUnit temp directory, drives start,
 * insert, save, show, export and close, and checks the reply strings together with the status
 * flags. The helper InWord reaches the same running Word through its active COM object, so a test
 * can close a document behind the server's back and see how the server then answers. Tests that
 * call CloseApplicationServer end the server and must fetch a new one through
 * GetApplicationServer.
 */
package de.zenlatro.office;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.comjni.Variant;

import jcw.Word.Application;
import jcw.Word._Document;

/** Word über die inzoom-COM-Brücke, hier auf dem Stand-in (stubs/com/inzoom, stubs/jcw). */
class MSWordApplicationTest
{
	/**
	 * Compared with assertEquals, so any warning text added to a successful reply makes these
	 * asserts fail.
	 */
	private static final String JA = "<reply>JA</reply>";

	@TempDir
	Path m_dir;

	/**
	 * Fetched in a field initializer, so JUnit's default per-method instance fetches it again
	 * before every test.
	 */
	private final MSWordApplication m_server = MSWordApplication.GetApplicationServer();

	private Path Datei(String name, String text) throws Exception
	{
		// writeString returns the path it wrote, so the helper yields the file to hand to
		// StartDocument.
		return Files.writeString(m_dir.resolve(name), text);
	}

	/** Das Dokument der Datei, wie es im laufenden Word offen ist (Word liefert ein offenes Dokument erneut). */
	private static _Document InWord(Path datei) throws ComJniException
	{
		// getActiveObject attaches to an already running Word and throws ComJniException when none
		// runs, which CheckStartedWordIsQuit relies on.
		Application word = Application.getApplicationFromUnknown(ComLib.getActiveObject(Application.ClassID));
		return word.getDocuments().open(new Variant[] { new Variant(datei.toString()) });
	}

	@Test
	void OpenInsertSaveShowExportClose() throws Exception
	{
		Path doc = Datei("brief.doc", "Sehr geehrte Damen und Herren");
		// The last argument false opens the document writable; ReadOnlyStopFree passes true.
		assertEquals(JA, m_server.StartDocument("w1", doc.toString(), false));
		assertTrue(m_server.IsClient("w1"));
		assertFalse(m_server.IsFree("w1"));
		assertEquals(BaseApplication.FLAG_STATUS_NORMAL, m_server.GetStatus("w1"));

		// Each insert lands after the previous one and before the existing text, giving "An: " +
		// "Mandant. " + original in the saved file.
		assertEquals(JA, m_server.InsertStringAtCursorPos("w1", "An: "));
		assertEquals(JA, m_server.InsertStringAtCursorPos("w1", "Mandant. "));
		assertTrue(m_server.IsModified("w1"));
		assertEquals(BaseApplication.FLAG_STATUS_MODIFIED, m_server.GetStatus("w1"));
		assertEquals(JA, m_server.SaveDocument("w1"));
		assertEquals("An: Mandant. Sehr geehrte Damen und Herren", Files.readString(doc));
		assertFalse(m_server.IsModified("w1"));

		assertEquals(JA, m_server.ShowDocument("w1"));

		Path pdf = m_dir.resolve("brief.pdf");
		assertEquals(JA, m_server.ExportDocument("w1", pdf.toString(), "pdf"));
		assertEquals("An: Mandant. Sehr geehrte Damen und Herren", Files.readString(pdf));
		String antwort = m_server.ExportDocument("w1", m_dir.resolve("brief.odt").toString(), "odt");
		// For an unsupported format the warning comes before the NEIN reply, while for an unknown
		// uid the reply comes first.
		assertEquals("<warning>Das Exportformat 'odt' wird nicht unterstützt</warning><reply>NEIN</reply>", antwort);

		assertEquals(JA, m_server.CloseDocument("w1"));
		// Closing releases the uid, so it reads as free with FLAG_STATUS_FREE.
		assertTrue(m_server.IsFree("w1"));
		assertEquals(BaseApplication.FLAG_STATUS_FREE, m_server.GetStatus("w1"));
	}

	@Test
	void ReadOnlyStopFree() throws Exception
	{
		Path doc = Datei("akte.rtf", "Akte");
		assertEquals(JA, m_server.StartDocument("w2", doc.toString(), true));
		assertTrue(m_server.IsReadOnly("w2"));
		assertEquals(BaseApplication.FLAG_STATUS_READONLY, m_server.GetStatus("w2"));
		// Only contains is checked, because the refusal carries further text besides the NEIN
		// reply.
		assertTrue(m_server.InsertStringAtCursorPos("w2", "x").contains("<reply>NEIN</reply>"));
		assertEquals(JA, m_server.StopDocument("w2"));
		assertTrue(m_server.IsFree("w2"));

		// Freigeben lässt das Dokument in Word offen
		assertEquals(JA, m_server.StartDocument("w3", doc.toString(), false));
		// FreeDocument replies with an empty string on success, not with JA.
		assertEquals("", m_server.FreeDocument("w3"));
		assertTrue(m_server.IsFree("w3"));
		// The freed document is still open in Word and is closed here so it does not stay open
		// into later tests.
		InWord(doc).close();
	}

	@Test
	void ErrorPaths() throws Exception
	{
		String antwort = m_server.StartDocument("w4", m_dir.resolve("fehlt.doc").toString(), false);
		// The error names the document by its base name, 'fehlt' for fehlt.doc.
		assertTrue(antwort.contains("<error>Word hat den Start des Dokuments 'fehlt'") && antwort.endsWith("<reply>NEIN</reply>"));
		assertFalse(m_server.IsClient("w4"));

		// uid ohne Dokument
		assertTrue(m_server.SaveDocument("keins").startsWith("<reply>NEIN</reply><warning>SaveDocument"));
		// A uid that never had a document counts as closed.
		assertTrue(m_server.IsClosed("keins"));

		// Word hat die Dokumente bereits geschlossen (ErrorCode -2147417848)
		Path doc = Datei("a.doc", "a");
		assertEquals(JA, m_server.StartDocument("w5", doc.toString(), false));
		// Closing through Word directly leaves the server's binding pointing at a document that no
		// longer exists.
		InWord(doc).close();
		antwort = m_server.SaveDocument("w5");
		assertTrue(antwort.contains("<error>Das Dokument 'a' ist bereits geschlossen") && antwort.endsWith("<reply>NEIN</reply>"));
		// After that failed save the server has dropped the binding, so the uid reads as free.
		assertEquals(BaseApplication.FLAG_STATUS_FREE, m_server.GetStatus("w5"));

		Path doc2 = Datei("b.doc", "b");
		assertEquals(JA, m_server.StartDocument("w6", doc2.toString(), false));
		InWord(doc2).close();
		// CloseDocument on an already closed document still replies JA with a warning, unlike
		// SaveDocument, which replies NEIN.
		assertEquals("<warning>Das Dokument 'b' wurde bereits geschlossen.</warning><reply>JA</reply>", m_server.CloseDocument("w6"));
	}

	@Test
	void ConvertDocument() throws Exception
	{
		Path docx = Datei("vorlage.docx", "Inhalt");
		Path rtf = m_dir.resolve("vorlage.rtf");
		// No reply is returned; ConvertDocument signals failure by throwing, as
		// ConvertDocumentFailures checks.
		m_server.ConvertDocument(docx.toString(), rtf.toString());
		assertEquals("Inhalt", Files.readString(rtf));
	}

	@Test
	void ConvertDocumentFailures() throws Exception
	{
		// Word kann die Quelle nicht öffnen
		Exception e = assertThrows(Exception.class, () -> m_server.ConvertDocument(m_dir.resolve("fehlt.docx").toString(), m_dir.resolve("fehlt.rtf").toString()));
		// The exception message carries the same text StartDocument puts in its error reply.
		assertTrue(e.getMessage().contains("Word hat den Start des Dokuments 'fehlt'"));
		// Das Zielformat wird nicht unterstützt
		e = assertThrows(Exception.class, () -> m_server.ConvertDocument(Datei("quelle.docx", "Inhalt").toString(), m_dir.resolve("quelle.odt").toString()));
		assertTrue(e.getMessage().contains("Das Exportformat 'odt' wird nicht unterstützt"));
	}

	/** Der Text kommt in das Dokument der uid, auch wenn in Word ein anderes Dokument aktiv ist. */
	@Test
	void InsertIntoOwnDocument() throws Exception
	{
		assertEquals(JA, m_server.StartDocument("w8", Datei("erstes.doc", "erstes").toString(), false));
		// w9 is opened last; checking IsModified on both uids shows where the insert for w8
		// actually went.
		assertEquals(JA, m_server.StartDocument("w9", Datei("zweites.doc", "zweites").toString(), false));
		assertEquals(JA, m_server.InsertStringAtCursorPos("w8", "x"));
		assertTrue(m_server.IsModified("w8"));
		assertFalse(m_server.IsModified("w9"));
		// Both are closed unsaved so no document from this test stays open in Word.
		m_server.CloseDocument("w8");
		m_server.CloseDocument("w9");
	}

	/** Ohne laufendes Word startet die Prüfung ein Word, das mit dem Server wieder beendet wird. */
	@Test
	void CheckStartedWordIsQuit() throws Exception
	{
		// The empty catch covers the case where no Word is running at all.
		try { Application.getApplicationFromUnknown(ComLib.getActiveObject(Application.ClassID)).quit(); } catch (ComJniException e) { }
		assertTrue(MSWordApplication.IsMSWordExtension("rtf"));
		MSWordApplication.CloseApplicationServer();
		// Once the server is closed no active Word remains, so the Word started by the check was
		// quit with it.
		assertThrows(ComJniException.class, () -> ComLib.getActiveObject(Application.ClassID));
	}

	@Test
	void CloseApplicationServerClosesOpenDocuments() throws Exception
	{
		Path doc = Datei("offen.doc", "offen");
		assertEquals(JA, m_server.StartDocument("w7", doc.toString(), false));
		// The handle is taken before the server closes, so it can be probed afterwards.
		_Document in_word = InWord(doc);
		MSWordApplication.CloseApplicationServer();
		// getName failing shows that the document was closed along with the server.
		assertThrows(ComJniException.class, in_word::getName);
		// The server returned after the close no longer knows the uid.
		assertFalse(MSWordApplication.GetApplicationServer().IsClient("w7"));
	}

	/** BaseApplication.main öffnet "C:/temp/Test.odt", unter Linux ein relativer Pfad im Arbeitsverzeichnis. */
	@Test
	void MainDriver() throws Exception
	{
		Path test = Path.of("C:/temp/Test.odt");
		Files.createDirectories(test.getParent());
		Files.writeString(test, "Test");
		// An array, so the anonymous stream can hand its result back out of read().
		boolean[] modified = { false };
		// Kept so the finally block can restore the real stdin.
		InputStream in = System.in;
		try
		{
			// "i" fügt ein, vor dem "q" wird nachgesehen, ob das Dokument geändert ist
			System.setIn(new ByteArrayInputStream("i".getBytes())
			{
				@Override
				public synchronized int read()
				{
					// The first read delivers "i"; every read after the end of the data is
					// answered below.
					int c = super.read();
					if (c != -1)
						return c;
					// Records whether uid "2" is modified at the moment main asks for its next
					// command, after the insert.
					modified[0] = MSWordApplication.GetApplicationServer().IsModified("2");
					// The stream never reports end of input, so main always gets 'q' and its loop
					// ends.
					return 'q';
				}
			});
			BaseApplication.main(new String[0]);
			assertTrue(modified[0]);
			assertEquals("Test", Files.readString(test));	// ohne Speichern geschlossen
			assertFalse(MSWordApplication.GetApplicationServer().IsClient("2"));
		}
		finally
		{
			System.setIn(in);
			// Deleting the file, then "temp", then "C:" removes the relative tree created above;
			// deleteIfExists on a directory only succeeds once it is empty.
			Files.deleteIfExists(test);
			Files.deleteIfExists(test.getParent());
			Files.deleteIfExists(test.getParent().getParent());
		}
	}
}
