/*
 * Checks the Mac Office support without AppleScript: converting POSIX paths to colon-separated
 * Apple file descriptions, the answers when no AppleScript engine is registered, that exports hand
 * the path on unchanged, and that every script resource carries its handler or placeholders.
 * Private fields and static getters are reached by reflection. The static m_main_volume_name cache
 * and luxclient.xml are saved first and restored in finally blocks.
 */
package de.zenlatro.office.mac;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.Config;
import de.zenlatro.office.MsMacExcelDocument;
import de.zenlatro.office.MsMacWordDocument;
import de.zenlatro.office.macosa.MacExcelStub;
import de.zenlatro.office.macosa.MacWordStub;

class MacScriptTest
{
	@Test
	void AppleFileDescription() throws Exception
	{
		// A path under /Volumes loses that prefix and its remaining slashes become colons:
		// "/Volumes/Daten/Akten/brief.docx" gives "Daten:Akten:brief.docx".
		assertEquals("Daten:Akten:brief.docx", MacWordScriptEngine.GetAppleFileDescription("/Volumes/Daten/Akten/brief.docx"));

		// Hauptvolume aus MAIN_VOLUME_NAME der luxclient.xml
		File luxclient = new File(Config.GetWorkDir(), "luxclient.xml");
		byte[] vorher = luxclient.exists() ? Files.readAllBytes(luxclient.toPath()) : null;
		// The volume name is cached in this static field; nulling it below makes the next call
		// read MAIN_VOLUME_NAME from the file just written.
		String volume_vorher = MacWordScriptEngine.m_main_volume_name;
		luxclient.getParentFile().mkdirs();
		Properties prop = new Properties();
		prop.setProperty("MAIN_VOLUME_NAME", "Testplatte");
		try (OutputStream out = new FileOutputStream(luxclient))
		{
			prop.storeToXML(out, null);
		}
		MacWordScriptEngine.m_main_volume_name = null;
		try
		{
			// A path outside /Volumes is prefixed with the main volume:
			// "/Users/beispiel/brief.docx" gives "Testplatte:Users:beispiel:brief.docx".
			assertEquals("Testplatte:Users:beispiel:brief.docx", MacWordScriptEngine.GetAppleFileDescription("/Users/beispiel/brief.docx"));
			// Rückstriche werden wie Schrägstriche umgesetzt
			assertEquals("Testplatte:Users:beispiel:brief.pdf", MacWordScriptEngine.GetAppleFileDescription("\\Users\\beispiel\\brief.pdf"));
		}
		finally
		{
			MacWordScriptEngine.m_main_volume_name = volume_vorher;
			if (vorher == null)
				luxclient.delete();
			else
				Files.write(luxclient.toPath(), vorher);
		}
	}

	@Test
	void OhneAppleScriptEngine()
	{
		// Hier ist keine AppleScript-Engine registriert: die Prüfungen antworten nein statt abzubrechen
		assertFalse(MacExcelScriptEngine.IsExcelAvailable());
		assertFalse(MacWordScriptEngine.IsWordAvailable());
		assertFalse(MacWordScriptEngine.IsWordExtension("docx"));
	}

	@Test
	void ExportpfadUnveraendert() throws Exception
	{
		// Word und Excel reichen den Exportpfad als Mac-Pfad an den Stub weiter
		String[] pfad = new String[2];
		MsMacWordDocument word = new MsMacWordDocument();
		// The private stub field is replaced by an anonymous subclass whose SaveAs only records
		// the export path.
		Setze(word, "m_word_stub", new MacWordStub(new File("brief.docx"))
		{
			@Override
			public void SaveAs(String exportfile, String format)
			{
				pfad[0] = exportfile;
			}
		});
		MsMacExcelDocument excel = new MsMacExcelDocument();
		Setze(excel, "m_excel_stub", new MacExcelStub(new File("tabelle.xlsx"))
		{
			@Override
			public void SaveAs(String exportfile, String format)
			{
				pfad[1] = exportfile;
			}
		});
		// Both exports reply JA once SaveAs returns without error.
		assertEquals("<reply>JA</reply>", word.ExportDocument("/Volumes/Daten/Akten/brief.pdf", "pdf"));
		assertEquals("<reply>JA</reply>", excel.ExportDocument("/Volumes/Daten/Akten/tabelle.pdf", "pdf"));
		// Converting the recorded path gives the same description as converting the original, so
		// the path reached SaveAs in its POSIX form.
		assertEquals("Daten:Akten:brief.pdf", MacWordScriptEngine.GetAppleFileDescription(pfad[0]));
		assertEquals("Daten:Akten:tabelle.pdf", MacWordScriptEngine.GetAppleFileDescription(pfad[1]));
	}

	@Test
	void SkripteImClasspath() throws Exception
	{
		// MacWordScriptLoader: Handler vorhanden, [WORD_APP_PATH] ersetzt
		String[][] loader = {
			{ MacWordScriptLoader.GetOpenWordDocScript(), "WordOpen" },
			{ MacWordScriptLoader.GetShowWordDocScript(), "ShowWordDoc" },
			{ MacWordScriptLoader.GetIsWordDocOpenScript(), "IsWordDocOpen" },
			{ MacWordScriptLoader.GetSaveWordDocScript(), "SaveWordDoc" },
			{ MacWordScriptLoader.GetSaveWordDocAsScript(), "SaveWordDocAs" },
			{ MacWordScriptLoader.GetExportWordDocScript(), "SaveWordDoc" },
			{ MacWordScriptLoader.GetCloseWordDocScript(), "CloseWordDoc" },
			{ MacWordScriptLoader.GetIsWordAvailableScript(), "WordAvailable" },
			{ MacWordScriptLoader.GetIsWordDocModifiedScript(), "IsDocumentModified" },
			{ MacWordScriptLoader.GetIsWordExtensionScript(), "WordExtension" },
			{ MacWordScriptLoader.GetIsWordDialogScript(), "IsWordDialog" },
			{ MacWordScriptLoader.GetInsertStringAtCursorScript(), "InsertTextAtCursor" } };
		for (String[] skript : loader)
		{
			// Each script must define its handler, containing both "on Name(" and "end Name".
			Pruefe(skript[0], "on " + skript[1] + "(", "end " + skript[1]);
			// The loader must already have replaced the application path placeholder.
			assertFalse(skript[0].contains("[WORD_APP_PATH]"), skript[1]);
		}

		// MacExcelScriptEngine: Skriptnamen der Klasse im Classpath
		String[][] excel = {
			{ MacExcelScriptEngine.OPEN_EXCEL_WORKBOOK_SCRIPT, "ExcelOpen" },
			{ MacExcelScriptEngine.SHOW_EXCEL_WORKBOOK_SCRIPT, "ShowExcelDoc" },
			{ MacExcelScriptEngine.IS_OPEN_EXCELWORKBOOK_SCRIPT, "IsExcelDocOpen" },
			{ MacExcelScriptEngine.SAVE_EXCELWORKBOOK_SCRIPT, "SaveExcelDoc" },
			{ MacExcelScriptEngine.EXPORT_EXCELWORKBOOK_SCRIPT, "SaveWordDoc" },
			{ MacExcelScriptEngine.CLOSE_EXCELWORKBOOK_SCRIPT, "CloseExcelDoc" },
			{ MacExcelScriptEngine.IS_EXCEL_AVAILABLE_SCRIPT, "ExcelAvailable" },
			{ MacExcelScriptEngine.IS_MODIFIED_EXCELWORKBOOK_SCRIPT, "IsDocumentModified" },
			{ MacExcelScriptEngine.IS_EXCEL_DIALOG_SCRIPT, "IsExcelDialog" },
			{ MacExcelScriptEngine.INSERT_TEXT_EXCELWORKBOOK, "InsertTextAtCursor" } };
		for (String[] skript : excel)
			Pruefe(BasicFileHelper.ReadFileText(MacExcelScriptEngine.CLASSPATH_SCRIPT + skript[0], "UTF-8"), "on " + skript[1] + "(", "end " + skript[1]);

		// MacWordStub (osascript): Platzhalter, die der Aufrufer ersetzt
		Pruefe(Stub("get_word_available_script"), "[WORD_APP_PATH]");
		for (String getter : new String[] { "get_open_script", "get_close_script", "get_is_open_script", "get_is_modified_script", "get_save_script" })
			Pruefe(Stub(getter), "[WORD_APP_PATH]", "[FILENAME]");
		Pruefe(Stub("get_insert_script"), "[WORD_APP_PATH]", "[FILENAME]", "[INSERT]");
		Pruefe(Stub("get_save_as_script"), "[WORD_APP_PATH]", "[FILENAME]", "[OUTFILE]", "[SUFFIX]");

		// MacExcelStub (osascript)
		Pruefe(MacExcelStub.getIs_excel_available(), "[MS_EXCEL_PATH]");
		Pruefe(MacExcelStub.get_excel_show(), "[MS_EXCEL_PATH]", "[FILENAME]");
		for (String skript : new String[] { MacExcelStub.get_excel_close(), MacExcelStub.get_is_excel_open(), MacExcelStub.get_is_excel_modified(), MacExcelStub.get_excel_save() })
			Pruefe(skript, "[MS_EXCEL_PATH]", "[DOKNAME]");
		Pruefe(MacExcelStub.get_excel_insert(), "[MS_EXCEL_PATH]", "[DOKNAME]", "[INSERT]");
		Pruefe(MacExcelStub.get_excel_save_as(), "[MS_EXCEL_PATH]", "[DOKNAME]", "[OUTFILE]", "[SUFFIX]");
	}

	private static void Pruefe(String skript, String... teile)
	{
		// A blank script fails first, with a message naming the parts that were expected.
		assertFalse(skript.isBlank(), "Skript leer oder fehlt: " + String.join(" ", teile));
		for (String teil : teile)
			assertTrue(skript.contains(teil), teil + " fehlt in:\n" + skript);
	}

	private static void Setze(Object dokument, String feldname, Object stub) throws Exception
	{
		// getDeclaredField finds only fields declared in the runtime class itself, not ones
		// inherited from a superclass.
		Field feld = dokument.getClass().getDeclaredField(feldname);
		feld.setAccessible(true);
		feld.set(dokument, stub);
	}

	private static String Stub(String getter) throws Exception
	{
		Method methode = MacWordStub.class.getDeclaredMethod(getter);
		methode.setAccessible(true);
		// invoke with a null target works only because the getters are static.
		return (String)methode.invoke(null);
	}
}
