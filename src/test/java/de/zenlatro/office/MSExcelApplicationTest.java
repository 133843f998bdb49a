/*
 * Runs MSExcelApplication and MsExcelDocument through the inzoom COM bridge, with small text files
 * in a temporary directory as workbooks. Each test uses its own uid and checks reply strings,
 * status flags, file contents after save or export, and whether a workbook is still open in the
 * Excel reached through ComLib.getActiveObject.
 */
package de.zenlatro.office;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;

import jcw.Excel.Application;
import jcw.Excel._Workbook;

/** Excel über die inzoom-COM-Brücke, hier auf dem Stand-in (stubs/com/inzoom, stubs/jcw). */
class MSExcelApplicationTest
{
	private static final String JA = "<reply>JA</reply>";

	@TempDir
	Path m_dir;

	private final MSExcelApplication m_server = MSExcelApplication.GetApplicationServer();

	private Path Datei(String name, String text) throws Exception
	{
		// Writes the text as the whole file; later asserts compare saved and exported files with
		// it.
		return Files.writeString(m_dir.resolve(name), text);
	}

	/** Das laufende Excel, wie es der Anwender sieht */
	private static Application Excel() throws ComJniException
	{
		// Finds the running Excel by class id, so tests can inspect or close workbooks without
		// going through the server; it throws ComJniException when none is active.
		return Application.getApplicationFromUnknown(ComLib.getActiveObject(Application.ClassID));
	}

	@Test
	void OpenInsertSaveShowExportClose() throws Exception
	{
		Path xls = Datei("mappe.xls", "A1");
		assertEquals(JA, m_server.StartDocument("x1", xls.toString(), false));
		assertTrue(m_server.IsClient("x1"));
		assertFalse(m_server.IsFree("x1"));
		// Just opened, the document reports normal status, which turns to modified after the
		// insert.
		assertEquals(BaseApplication.FLAG_STATUS_NORMAL, m_server.GetStatus("x1"));

		assertEquals(JA, m_server.InsertStringAtCursorPos("x1", "Summe: "));
		assertTrue(m_server.IsModified("x1"));
		assertEquals(BaseApplication.FLAG_STATUS_MODIFIED, m_server.GetStatus("x1"));
		assertEquals(JA, m_server.SaveDocument("x1"));
		// After the save the file holds the inserted text followed by the original A1.
		assertEquals("Summe: A1", Files.readString(xls));

		assertEquals(JA, m_server.ShowDocument("x1"));

		Path pdf = m_dir.resolve("mappe.pdf");
		assertEquals(JA, m_server.ExportDocument("x1", pdf.toString(), "pdf"));
		assertEquals("Summe: A1", Files.readString(pdf));
		String antwort = m_server.ExportDocument("x1", m_dir.resolve("mappe.ods").toString(), "ods");
		// An unsupported format gives a warning and NEIN, not an error tag.
		assertEquals("<warning>Das Exportformat 'ods' wird nicht unterstützt</warning><reply>NEIN</reply>", antwort);

		assertEquals(JA, m_server.CloseDocument("x1"));
		assertTrue(m_server.IsFree("x1"));
	}

	@Test
	void ReadOnlyStopFree() throws Exception
	{
		Path xls = Datei("liste.xls", "Liste");
		assertEquals(JA, m_server.StartDocument("x2", xls.toString(), true));
		assertTrue(m_server.IsReadOnly("x2"));
		assertEquals(BaseApplication.FLAG_STATUS_READONLY, m_server.GetStatus("x2"));
		// Insert into a read-only document is refused with NEIN.
		assertTrue(m_server.InsertStringAtCursorPos("x2", "x").contains("<reply>NEIN</reply>"));
		assertEquals(JA, m_server.StopDocument("x2"));
		assertTrue(m_server.IsFree("x2"));

		// Freigeben lässt die Mappe in Excel offen
		assertEquals(JA, m_server.StartDocument("x3", xls.toString(), false));
		// FreeDocument answers with an empty string rather than JA.
		assertEquals("", m_server.FreeDocument("x3"));
		assertTrue(m_server.IsFree("x3"));
		// Closes the workbook through Excel itself, since the server no longer tracks x3.
		Excel().getWorkbooks().open(xls.toString()).close();
	}

	@Test
	void ErrorPaths() throws Exception
	{
		String antwort = m_server.StartDocument("x4", m_dir.resolve("fehlt.xls").toString(), false);
		// A missing file yields an error tag followed by NEIN, and the uid is not registered.
		assertTrue(antwort.contains("<error>Excel hat den Start des Dokuments") && antwort.endsWith("<reply>NEIN</reply>"));
		assertFalse(m_server.IsClient("x4"));

		// uid ohne Dokument
		assertTrue(m_server.ExportDocument("keins", m_dir.resolve("k.pdf").toString(), "pdf").startsWith("<reply>NEIN</reply><warning>ExportDocument"));

		// Excel hat die Mappe bereits geschlossen (ErrorCode -2147417848)
		Path xls = Datei("a.xls", "a");
		assertEquals(JA, m_server.StartDocument("x5", xls.toString(), false));
		// Closes the workbook directly in Excel, so the server's next call meets a closed
		// workbook.
		Excel().getActiveWorkbook().close();
		antwort = m_server.SaveDocument("x5");
		assertTrue(antwort.contains("ist bereits geschlossen und kann nicht mehr gespeichert werden") && antwort.endsWith("<reply>NEIN</reply>"));
		// After that failure the server treats the uid as free.
		assertEquals(BaseApplication.FLAG_STATUS_FREE, m_server.GetStatus("x5"));
	}

	/** Excel prüft und exportiert mit seinen eigenen Dateiformaten, nicht mit denen von Word. */
	@Test
	void ExcelFileFormats() throws Exception
	{
		assertTrue(MSExcelApplication.IsMSExcelExtension("xls"));
		assertFalse(MSExcelApplication.IsMSExcelExtension("doc"));
		Path xls = Datei("werte.xls", "1;2");
		assertEquals(JA, m_server.StartDocument("x7", xls.toString(), false));
		Path csv = m_dir.resolve("werte.csv");
		assertEquals(JA, m_server.ExportDocument("x7", csv.toString(), "csv"));
		assertEquals("1;2", Files.readString(csv));
		assertEquals(JA, m_server.CloseDocument("x7"));
	}

	@Test
	void DocumentKeepsUid() throws Exception
	{
		MsExcelDocument xls = new MsExcelDocument();
		assertEquals(JA, xls.StartDocument("x8", Datei("uid.xls", "uid").toString(), false));
		assertEquals("x8", xls.GetUid());
		xls.CloseDocument();
	}

	/** Der Text kommt in die Mappe der uid, auch wenn in Excel eine andere Mappe aktiv ist. */
	@Test
	void InsertIntoOwnWorkbook() throws Exception
	{
		assertEquals(JA, m_server.StartDocument("x9", Datei("erste.xls", "erste").toString(), false));
		assertEquals(JA, m_server.StartDocument("x10", Datei("zweite.xls", "zweite").toString(), false));
		assertEquals(JA, m_server.InsertStringAtCursorPos("x9", "x"));
		assertTrue(m_server.IsModified("x9"));
		// Only the first workbook is modified, although the second was started last.
		assertFalse(m_server.IsModified("x10"));
		m_server.CloseDocument("x9");
		m_server.CloseDocument("x10");
	}

	/** Ohne laufendes Excel startet die Prüfung ein Excel, das mit dem Server wieder beendet wird. */
	@Test
	void CheckStartedExcelIsQuit() throws Exception
	{
		// Quits any running Excel first and ignores the error when none runs, so the extension
		// check has to start its own.
		try { Excel().quit(); } catch (ComJniException e) { }
		assertTrue(MSExcelApplication.IsMSExcelExtension("xls"));
		MSExcelApplication.CloseApplicationServer();
		// Once the server is closed, no Excel can be found any more.
		assertThrows(ComJniException.class, MSExcelApplicationTest::Excel);
	}

	@Test
	void CloseApplicationServerClosesOpenWorkbooks() throws Exception
	{
		assertEquals(JA, m_server.StartDocument("x6", Datei("offen.xls", "offen").toString(), false));
		_Workbook in_excel = Excel().getActiveWorkbook();
		String os_name = System.getProperty("os.name");
		// os.name reads Windows only around this call and is restored in finally, so later tests
		// see the real system.
		System.setProperty("os.name", "Windows 10");
		try
		{
			BaseApplication.CloseAllApplicationServer();
		}
		finally
		{
			System.setProperty("os.name", os_name);
		}
		// The handle taken earlier now throws, showing the workbook was closed, and the uid is
		// gone.
		assertThrows(ComJniException.class, in_excel::getName);
		assertFalse(MSExcelApplication.GetApplicationServer().IsClient("x6"));
	}

	/** ExcelTest.main öffnet "c:\Temp\Mappe1.xls" (unter Linux relativ im Arbeitsverzeichnis), wartet 10 s und schließt sie. */
	@Test
	void ExcelTestDriver() throws Exception
	{
		Path xls = Path.of("c:/Temp/Mappe1.xls");
		Files.createDirectories(xls.getParent());
		Files.writeString(xls, "Mappe");
		try
		{
			// The driver runs on its own thread because it blocks while its workbook stays open.
			Thread driver = new Thread(() -> ExcelTest.main(new String[0]));
			driver.start();
			_Workbook book = null;
			// Polls every 20 ms until a workbook is active or the driver has ended; if the driver
			// ends first, book stays null and the name check throws.
			while (book == null && driver.isAlive())
			{
				Thread.sleep(20);
				try { book = Excel().getActiveWorkbook(); } catch (ComJniException e) { }
			}
			assertEquals("Mappe1.xls", book.getName());
			driver.join();
			// After join the driver has closed the workbook, so its handle throws.
			assertThrows(ComJniException.class, book::getName);
		}
		finally
		{
			// Deletes the file and then the two directory levels created for it.
			Files.deleteIfExists(xls);
			Files.deleteIfExists(xls.getParent());
			Files.deleteIfExists(xls.getParent().getParent());
		}
	}
}
