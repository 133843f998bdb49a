package de.zenlatro.office.mac;

import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class MacExcelScriptEngine {

	
	/** Classpath pfad. */
	static final String CLASSPATH_SCRIPT			=	"classpath:de/zenlatro/office/mac/script/";
	
	/** File pfad. Bei externe AppleScripts */
	static final String FILEPATH_SCRIPT				=	Config.GetWorkDir() + "/script/";
	
	/** Script Datei für die Funktion ExcelOpen. */
	final static String OPEN_EXCEL_WORKBOOK_SCRIPT			=    "open_excelworkbook.scpt";

	/** Script Datei für die Funktion ShowExcelDoc. */
	final static String SHOW_EXCEL_WORKBOOK_SCRIPT			=    "show_excelworkbook.scpt";

	/** Script Datei für die Funktion IsExcelDocOpen. */
	final static String IS_OPEN_EXCELWORKBOOK_SCRIPT		=    "is_open_excelworkbook.scpt";

	/** Script Datei für die Funktion SaveExcelDoc. */
	final static String SAVE_EXCELWORKBOOK_SCRIPT			=    "save_excelworkbook.scpt";
	
	/** Script Datei für die Funktion SaveWordDoc. */
	final static String EXPORT_EXCELWORKBOOK_SCRIPT			=    "export_excelworkbook.scpt";
	
	/** Script Datei für die Funktion CloseExcelDoc. */
	final static String CLOSE_EXCELWORKBOOK_SCRIPT			=    "close_excelworkbook.scpt";	
	
	/** Script Datei für die Funktion ExcelAvailable. */
	final static String IS_EXCEL_AVAILABLE_SCRIPT			=	 "is_excel_available.scpt";
	
	/** Script Datei für die Funktion IsDocumentModified. */
	final static String IS_MODIFIED_EXCELWORKBOOK_SCRIPT	=    "is_modified_excelworkbook.scpt";
	
	/** Script Datei für die Funktion IsExcelDialog. */
	final static String IS_EXCEL_DIALOG_SCRIPT				=    "is_excel_dialog";
	
	/** Script Datei für die Funktion InsertTextAtCursor. */
	final static String INSERT_TEXT_EXCELWORKBOOK			=    "insert_text_excelworkbook.scpt";
	
	/**
	 * The engine reads the binding under this key to choose the handler inside the script, and
	 * ScriptEngine.ARGV carries that handler's arguments in order. Every call below sets both
	 * entries before eval.
	 */
	private static final String INVOKE_FUNCTION = "javax_script_function";

	/**
	 * The engine and its context are shared by all methods. Each call overwrites the function name
	 * and the ARGV entry in the same ENGINE_SCOPE bindings, so a call only sees the values it put
	 * there itself if calls don't overlap.
	 */
	static ScriptEngine		m_script_engine 					= null;
	static String			m_open_excel_script					= null;
	static String			m_show_excel_script					= null;
	static String			m_save_excel_script					= null;
	static String			m_export_excel_script				= null;
	static String			m_close_excel_script				= null;
	static String			m_is_excel_available_script			= null;
	static String			m_is_excel_open_script				= null;
	static String			m_is_excel_modified_script			= null;
	static String			m_insert_text_at_excel_script		= null;
	static String			m_is_excel_dialog_script			= null;
	static String			m_main_volume_name					= null;
	
	
	private final static String					APPLE_FILE_ID_XCEL = "XCEL";
	
	



	/**
	 * This is a manual check: it prints availability and version, opens a sample workbook, then
	 * polls its open state 100 times at 2-second intervals, about 200 seconds in total.
	 */
	public static void main(String[] args) throws Throwable {
		System.out.println("Excel available: " + IsExcelAvailable());
		System.out.println("Excel version: " + GetMSExcelVersion());
		
		OpenExcelDocument("/Users/beispiel/temp/test_zwei.xlsx", true);
		
		for (int i = 0; i < 100; i++) {
			Thread.sleep(2000);
			System.out.println(IsExcelDocumentOpenOrMSError("/Users/beispiel/temp/test_zwei.xlsx"));
		}
		
	}
	
	
	private static String GetScriptPath(String script_name) {
		// Prüfe ob es eine Scriptdatei im Work-Dir/script gibt, 
		// sonst interpretiere den Pfad als classpath.
		File script_file_extern = new File(FILEPATH_SCRIPT + script_name);
		// An external file in the work directory's script folder takes precedence over the
		// classpath copy with the same name. Because the getters cache, this check runs only on
		// each script's first load.
		if (script_file_extern.exists()) {
			LogHelper.Log2(String.format("Externer Pfad für '%s'", script_name));
			return script_file_extern.getAbsolutePath();
		}
		return CLASSPATH_SCRIPT + script_name;
	}

	
	private static String ConvertBoolean(boolean wahr) {
		return wahr ? "true" : "false";
	}
	
	private static boolean ConvertBoolean(String wahr) {
		// Only the exact lowercase "true" is true. Null, "True" and any other text are false.
		return "true".equals(wahr);
	}	

	/**
	 * Damit kann ein Dateiname in eine Dateibeschreibung zum Ansteuern mit AppleScript umgewandelt werden. 
	 * @param filename Ein kompletter Datei-Pfad, zum Beispiel "/Volumes/tmp/doc"
	 * @return Ein Apple-kompatibler Datei-Pfad, zum Beispiel "tmp:doc" oder "Macintosh HD:tmp:doc"
	 * @throws IOException 
	 */
	private static String GetAppleFileDescription(String filename) throws IOException {
		// Paths under /Volumes/ already start with their volume name, so only the prefix is
		// dropped: "/Volumes/tmp/doc" becomes "tmp:doc". Every other absolute path gets the main
		// volume name and a colon in front, for example "/Users/x/a.xlsx" becomes
		// "<main>:Users:x:a.xlsx".
		if (filename.startsWith("/Volumes/")) {
			String ohne_volume = filename.substring("/Volumes/".length());
			return GetSlashAsColon(ohne_volume);
		}
		else {
			String hd = GetMainVolumenName();
			return hd + ":" + GetSlashAsColon(filename);
		}
	}
	
	
	/**
	 * Gibt das AppleScript Programm zum Schließen eines Excel Documents zurück.
	 * @return Ein AppleScript Script Text.
	 */
	private static  String GetCloseExcelScript() {
		// Script texts are loaded on first use and cached for the whole process. Later changes to
		// an external script file are not picked up.
		if (m_close_excel_script == null) {
			m_close_excel_script = BasicFileHelper.ReadFileText( GetScriptPath(CLOSE_EXCELWORKBOOK_SCRIPT), "UTF-8");
		}
		return m_close_excel_script;
	}

	
	/**
	 * Gibt das AppleScript Programm zum Exportieren eines Excel Dokuments zurück.
	 * @return Ein AppleScript Script Text.
	 */
	private static  String GetExportExcelScript() {
		if (m_export_excel_script == null) {
			m_export_excel_script = BasicFileHelper.ReadFileText( GetScriptPath(EXPORT_EXCELWORKBOOK_SCRIPT), "UTF-8");
		}
		return m_export_excel_script;
	}

	/**
	 * Gibt das AppleScript Programm zum Auslesen der Version von Excel zurück.
	 * @return Ein AppleScript Script Text.
	 */
	private static  String GetIsExcelAvailableScript() {
		if (m_is_excel_available_script == null) {
			m_is_excel_available_script = BasicFileHelper.ReadFileText( GetScriptPath(IS_EXCEL_AVAILABLE_SCRIPT), "UTF-8");
		}
		return m_is_excel_available_script;
	}
	
	
	/**
	 * Gibt das AppleScript Programm zum Auslesen ob ein Excel Dokument editierte Änderungen enthält zurück.
	 * @return Ein AppleScript Script Text.
	 */
	private static  String GetIsExcelModifiedScript() {
		if (m_is_excel_modified_script == null) {
			m_is_excel_modified_script = BasicFileHelper.ReadFileText( GetScriptPath(IS_MODIFIED_EXCELWORKBOOK_SCRIPT), "UTF-8");
		}
		return m_is_excel_modified_script;
	}

	/**
	 * Gibt das AppleScript Programm zum Auslesen ob ein Excel Dokument geöffnet ist zurück.
	 * @return Ein AppleScript Script Text.
	 */
	private static  String GetIsExcelOpenScript() {
		if (m_is_excel_open_script == null) {
			m_is_excel_open_script = BasicFileHelper.ReadFileText( GetScriptPath(IS_OPEN_EXCELWORKBOOK_SCRIPT), "UTF-8");
		}
		return m_is_excel_open_script;
	}

	/**
	 * Gibt das AppleScript Programm zum Prüfen auf einen Excel Dialog zurück.
	 * @return Ein AppleScript Script Text.
	 */
	private static  String GetIsExcelDialogScript() {
		if (m_is_excel_dialog_script == null) {
			m_is_excel_dialog_script = BasicFileHelper.ReadFileText( GetScriptPath(IS_EXCEL_DIALOG_SCRIPT), "UTF-8");
		}
		return m_is_excel_dialog_script;
	}
	
	/**
	 * Gibt das AppleScript Programm zum Einfügen von Text in ein Excel Dokument zurück.
	 * @return Ein AppleScript Script Text.
	 */
	private static  String GetInsertTextExcelScript() {
		if (m_insert_text_at_excel_script == null) {
			m_insert_text_at_excel_script = BasicFileHelper.ReadFileText( GetScriptPath(INSERT_TEXT_EXCELWORKBOOK), "UTF-8");
		}
		return m_insert_text_at_excel_script;
	}
	
	
	/**
	 * Gibt das AppleScript Programm zum Öffnen eines Excel Dokumentes zurück.
	 * @return Ein AppleScript Script Text.
	 */
	private static String GetOpenExcelScript() {
		if (m_open_excel_script == null) {
			m_open_excel_script = BasicFileHelper.ReadFileText(GetScriptPath(OPEN_EXCEL_WORKBOOK_SCRIPT), "UTF-8");
		}
		return m_open_excel_script;
	}
	

	
	
	
	/**
	 * Gibt das AppleScript Programm zum Speichern eines Excel Dokumentes zurück.
	 * @return Ein AppleScript Script Text.
	 */
	private static String GetSaveExcelScript() {
		if (m_save_excel_script == null) {
			m_save_excel_script = BasicFileHelper.ReadFileText(GetScriptPath(SAVE_EXCELWORKBOOK_SCRIPT), "UTF-8");
		}
		return m_save_excel_script;
	}
	
	/**
	 * Gibt das AppleScript Programm zum Anzeigen eines Excel Dokumentes zurück.
	 * @return Ein AppleScript Script Text.
	 */
	private static String GetShowExcelScript() {
		if (m_show_excel_script == null) {
			m_show_excel_script = BasicFileHelper.ReadFileText(GetScriptPath(SHOW_EXCEL_WORKBOOK_SCRIPT), "UTF-8");
		}
		return m_show_excel_script;
	}


	private static ScriptEngine GetScriptEngine() {
		if (m_script_engine == null) {
			ScriptEngineManager mgr = new ScriptEngineManager();
			// getEngineByName returns null when no AppleScript engine is registered. The null is
			// not cached as a result, so every call looks it up again. The later getContext call
			// then throws, which the catching methods turn into false.
			m_script_engine = mgr.getEngineByName("AppleScript");
		}
		return m_script_engine;
	}


	/**
	 * Damit kann der Hauptvolument-Name ermittelt werden. Den Namen ermittelt das Programm selbst, wenn der 
	 * Name nicht gesetzt wurde.
	 * @return Der Name der aktuelle Hauptvolume Kennung zum Ansprechen mit Apple-Skript.
	 */
	public static  String GetMainVolumenName() {
		// The main volume is detected once per process. The field is set to the empty string
		// before the scan, so if the scan fails, throws, or finds nothing, the empty name stays
		// cached and the scan never runs again.
		if (m_main_volume_name == null) {
			try {
				m_main_volume_name = "";
				File volume_root = new File("/Volumes/");
				File volumes[] = volume_root.listFiles();
				for (int i = 0; i < volumes.length; i++) {
					File volume = volumes[i];
					String abs_name = volume.getAbsolutePath();
					String canonical_name = volume.getCanonicalPath();
					// An entry under /Volumes whose canonical path differs from its absolute path
					// is a symbolic link. The first such entry is taken as the main volume, and
					// its bare name is what remains after "/Volumes/" is removed.
					if (abs_name.equals(canonical_name) == false) {
						// Hier haben wir das Kennzeichen für den Hauptvolume.
						m_main_volume_name = abs_name.replace("/Volumes/",	"");
						break;
					}
				}
			} catch (Exception e) {
				System.err.println("MacWordScriptEngin.GetMainVolumeName: " + e.getLocalizedMessage());
			}
		}
		return m_main_volume_name;
	}
	
	/**
	 * Damit kann ein Datei/Pfad-Fader angepasst werden um in einem Apple-Script String zu passen. Im Grunde wird die Slashes umgesetzt.
	 * @param filename Ein Datei/Pfad-Text zur computer-gemäßen Ansteuerung
	 * @return Ein Datei/Pfad-Text zur Ansteuerung der Datei über ein AppleScript
	 * @throws IOException 
	 */
	private static String GetSlashAsColon(String filename) throws IOException {
		// Both slash kinds become colons, and then one leading colon is removed, so "/Users/x"
		// becomes "Users:x". A path starting with "//" keeps one leading colon.
		filename = filename.replace("/",":").replace("\\", ":");
		if (filename.startsWith(":")) {
			filename = filename.substring(1);
		}
		
		return filename;
	}

	
		
	/**
	 * Exportiert das gegebenene Excel-Dokument mit dem neuen Pfad und Extension
	 * @param filename Eine existierendes Excel-Document
	 * @param pfad_mit_neuer_extension Pfad und Einstensin des neuen Dokuments
	 * @return Wenn es geklappt hat, wahr
	 */
	public static boolean ExportExcelDocument(String filename, String pfad_mit_neuer_extension) {
		try {
			// Wir exportieren nur, wenn das Dokument geöffnet ist
			if (IsExcelDocumentOpen(filename) == false)
				return false;
			
			ScriptEngine script_engine = GetScriptEngine();
			ScriptContext script_context = script_engine.getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			
			// Rufe die Funktion auf
			bindings.put(INVOKE_FUNCTION, "SaveWordDoc");
			
			// Dem Script Parameter hinzufügen
			{
				List<String> param_list = new LinkedList<String>();
				
				param_list.add(GetAppleFileDescription(filename));
				param_list.add(pfad_mit_neuer_extension);
				
				bindings.put(ScriptEngine.ARGV, param_list);
			}
			
			// The cast throws ClassCastException if the script returns a non-String. The catch
			// block turns that into false.
			String return_ob = (String)GetScriptEngine().eval(GetExportExcelScript(), script_context);
			
			return ConvertBoolean(return_ob);
		}
		catch (Exception e) { 
			e.printStackTrace(); 
			return false;
		}
	}

	/**
	 * Schließt das gegebenene Excel-Dokument.
	 * @param filename Eine existierendes Excel-Document
	 * @return Wenn es geklappt hat, wahr
	 */
	public static boolean CloseExcelDocument(String filename) {
		try {
			ScriptEngine script_engine = GetScriptEngine();
			ScriptContext script_context = script_engine.getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			
			// Rufe die Funktion auf
			bindings.put(INVOKE_FUNCTION, "CloseExcelDoc");
			
			// Dem Script Parameter hinzufügen
			{
				List<String> param_list = new LinkedList<String>();
				
				// Name and parent folder go as separate arguments. A filename without a parent
				// folder makes getParent return null, and the resulting exception ends up as
				// false.
				param_list.add(new File(filename).getName());
				param_list.add(GetAppleFileDescription(new File(filename).getParent()));
				
				bindings.put(ScriptEngine.ARGV, param_list);
			}
			
			String return_ob = (String)GetScriptEngine().eval(GetCloseExcelScript(), script_context);
			
			return ConvertBoolean(return_ob);
		}
		catch (Exception e) { 
			e.printStackTrace(); 
			return false;
		}
	}
	
	/**
	 * Damit kann Geprüft werden, ob Excel existiert. Excel braucht Apple-Script, welches nicht unter allen Os Variante existiert.
	 * @return Wahr wenn Excel zur Verfügung steht.
	 */
	public static boolean IsExcelAvailable() {
		try {
			ScriptEngine script_engine = GetScriptEngine();
			ScriptContext script_context = script_engine.getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			
			// Rufe die Funktion auf
			bindings.put(INVOKE_FUNCTION, "ExcelAvailable");
			
			// Dem Script Parameter hinzufügen
			{
				List<String> param_list = new LinkedList<String>();
				
				// This identifier is the only argument the availability script receives.
				param_list.add(APPLE_FILE_ID_XCEL);
				
				bindings.put(ScriptEngine.ARGV, param_list);
			}
			
			String return_ob = (String)GetScriptEngine().eval(GetIsExcelAvailableScript(), script_context);
			
			// Any result other than the exact text "error" counts as available, including a null
			// result from the script.
			return ("error".equals(return_ob) == false);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	

	
	/**
	 * Damit kann eine Zahl der Excelversion gelesen werden.
	 * @return Zahl für die Excel Versionskennung wie zBsp 10.2 für Microsoft Excel 2002.
	 */
	public static double GetMSExcelVersion() {
		try {
			ScriptEngine script_engine = GetScriptEngine();
			ScriptContext script_context = script_engine.getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			
			// Rufe die Funktion auf
			bindings.put(INVOKE_FUNCTION, "ExcelAvailable");
			
			// Dem Script Parameter hinzufügen
			{
				List<String> param_list = new LinkedList<String>();
				
				param_list.add(APPLE_FILE_ID_XCEL);
				
				bindings.put(ScriptEngine.ARGV, param_list);
			}
			
			// This runs the same availability script as IsExcelAvailable. Its non-error result is
			// read as the version text.
			String return_ob = (String)GetScriptEngine().eval(GetIsExcelAvailableScript(), script_context);
			
			
			// 0.0 stands for "not available". It is returned both for an "error" result and for
			// any exception.
			if ("error".equals(return_ob))
				return 0.0;
			else
				return GetVersion(return_ob);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0.0;
		}
	}

	
	/**
	 * Wandelt eine Versionskennung in eine Zahl um. Es werden nur die ersten beiden Stellen der Kennung verwendet.
	 * @param version Eine Excel Versionskennung, zBsp "14.5.4"
	 * @return 14.5
	 */
	private static double GetVersion(String version) {
		// Only the major part and the first minor part are kept: "14.5.4" becomes "14.5", which is
		// 14.5, and "16" becomes 16.0. The text "14.10" parses as 14.1. Non-numeric text throws
		// NumberFormatException, which GetMSExcelVersion turns into 0.0.
		String dez_split[] = version.split("\\.");
		String version_string = "";
		if (dez_split.length == 1) {
			version_string = dez_split[0];
		}
		else {
			// Die ersten beiden Stellen sind wichtig, alle anderen sollen entfernt werden.
			version_string = dez_split[0] + "." + dez_split[1].replace(".", "");
		}
		
		
		return ConvertDouble(version_string);
	}

	private static double ConvertDouble(String doubletext) {
		return Double.parseDouble(doubletext);
	}

	
	
	/**
	 * Damit kann eine Prüfung durchgeführt werden, ob ein Excel-Dokument bereits editierte Änderungen hat.
	 * @param filename Ein Pfad mit Datei, der bereits ein geöffnetes Excel-Dokument bildet
	 * @return Wahr wenn das Excel-Dokument modifiziert wurde. 
	 */
	public static boolean IsExcelDocumentModified(String filename) {
		try {
			// A workbook that is not open is reported as unmodified.
			if (IsExcelDocumentOpen(filename) == false)
				return false;
			
			ScriptEngine script_engine = GetScriptEngine();
			ScriptContext script_context = script_engine.getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			
			// Rufe die Funktion auf
			bindings.put(INVOKE_FUNCTION, "IsDocumentModified");
			
			// Dem Script Parameter hinzufügen
			{
				List<String> param_list = new LinkedList<String>();
				
				param_list.add(new File(filename).getName());
				
				bindings.put(ScriptEngine.ARGV, param_list);
			}
			
			String return_ob = (String)GetScriptEngine().eval(GetIsExcelModifiedScript(), script_context);
			
			return ConvertBoolean(return_ob);
		}
		catch (Exception e) { 
			e.printStackTrace(); 
			return false;
		}
	}

	/**
	 * Damit kann eine Prüfung durchgeführt werden, ob ein Excel-Dokument bereits geöffnet ist
	 * @param filename Ein Pfad mit Datei, der bereits ein geöffnetes Excel-Dokument bildet
	 * @return Wahr wenn das Excel-Dokument geöffnet ist.
	 */
	public static boolean IsExcelDocumentOpen(String filename) {
		try {
			ScriptEngine script_engine = GetScriptEngine();
			ScriptContext script_context = script_engine.getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			
			// Rufe die Funktion auf
			bindings.put(INVOKE_FUNCTION, "IsExcelDocOpen");
			
			// Dem Script Parameter hinzufügen
			{
				List<String> param_list = new LinkedList<String>();
				
				// Only the bare file name is passed, so two open workbooks with the same name in
				// different folders are not told apart.
				param_list.add(new File(filename).getName());
				
				bindings.put(ScriptEngine.ARGV, param_list);
			}
			
			Object return_ob = GetScriptEngine().eval(GetIsExcelOpenScript(), script_context);
			
			
			// The result is compared as an Object, so a non-String result gives false instead of a
			// ClassCastException.
			return "open".equals(return_ob);
		}
		catch (Exception e) { 
			e.printStackTrace(); 
			return false;
		}
	}

	
	
	/**
	 * Damit kann eine Prüfung durchgeführt werden, ob ein Excel-Dokument bereits geöffnet ist
	 * @param filename Ein Pfad mit Datei, der bereits ein geöffnetes Excel-Dokument bildet
	 * @return Wahr wenn das Excel-Dokument geöffnet ist. Meldet das Script einen Fehler, ebenfalls wahr.
	 */
	public static boolean IsExcelDocumentOpenOrMSError(String filename) {
		try {
			ScriptEngine script_engine = GetScriptEngine();
			ScriptContext script_context = script_engine.getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			
			// Rufe die Funktion auf
			bindings.put(INVOKE_FUNCTION, "IsExcelDocOpen");
			
			// Dem Script Parameter hinzufügen
			{
				List<String> param_list = new LinkedList<String>();
				
				param_list.add(new File(filename).getName());
				
				bindings.put(ScriptEngine.ARGV, param_list);
			}
			
			Object return_ob = GetScriptEngine().eval(GetIsExcelOpenScript(), script_context);
			
			
			// A script result of "error" counts as open, so a polling caller keeps waiting instead
			// of treating the workbook as closed. An exception still gives false.
			return "open".equals(return_ob) || "error".equals(return_ob);
		}
		catch (Exception e) { 
			e.printStackTrace(); 
			return false;
		}
	}

	
	
	/**
	 * Damit kann eine Prüfung auf ein Excel-Nachrichten Dialog durchgeführt werden. Es wird nur geprüft, ob ein entsprechendes Fenster sichtbar ist. Mehr nicht.
	 * @return Wahr wenn ein Excel Dialog sichtbar ist.
	 */
	public static boolean IsExcelDialog() {
		try {
			ScriptEngine script_engine = GetScriptEngine();
			ScriptContext script_context = script_engine.getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			
			// Rufe die Funktion auf
			bindings.put(INVOKE_FUNCTION, "IsExcelDialog");
			
			// Dem Script Parameter hinzufügen
			{
				List<String> param_list = new LinkedList<String>();
				
				param_list.add(GetAppleFileDescription("Volumes"));
				
				bindings.put(ScriptEngine.ARGV, param_list);
			}
			
			Object return_ob = GetScriptEngine().eval(GetIsExcelDialogScript(), script_context);
			
			
			return "true".equals(return_ob);
		}
		catch (Exception e) { 
			e.printStackTrace(); 
			return false;
		}
	}

	/**
	 * Prüft ob es sich um eine Excel Extension handelt.
	 * @param extension Text nur mit Extension. Case wird ignoriert.
	 * @return wahr wenn es sich um eine Extension eines Excel-Dokuments handelt.
	 */
	public static boolean IsExcelExtension(String extension) {
		// Only "xlsx" matches, ignoring case. Other spreadsheet extensions such as "xls" return
		// false.
		return "xlsx".equalsIgnoreCase(extension);
	}
	

	
	/**
	 * Öffnet ein Excel Dokument. Ist es bereits geöffnet, wird es angezeigt.
	 * @param filename Ein Dokument-Pfad der auf eine existierende Datei verweisen sollte.
	 * @param readonly Wenn wahr, wird das Dokument schreibgeschützt geöffnet.
	 * @return wahr wenn das Excel-Dokument geöffnet wurde.
	 * @throws IOException 
	 * @throws ScriptException 
	 */
	public static boolean OpenExcelDocument(String filename, boolean readonly) throws IOException, ScriptException {
		// An open workbook is only brought to front, and readonly is ignored in that case. Unlike
		// most methods here, script and IO exceptions from the open path propagate to the caller.
		if (IsExcelDocumentOpen(filename)) {
			return ShowExcelDocument(filename);
		}
		
		
		ScriptEngine script_engine = GetScriptEngine();
		ScriptContext script_context = script_engine.getContext();
		Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
		
		// Rufe die Funktion auf
		bindings.put(INVOKE_FUNCTION, "ExcelOpen");
		
		// Dem Script Parameter hinzufügen
		{
			List<String> param_list = new LinkedList<String>();
			
			param_list.add(GetAppleFileDescription(filename));
			// ARGV holds only strings, so the flag is passed as the text "true" or "false".
			param_list.add(ConvertBoolean(readonly));
			
			bindings.put(ScriptEngine.ARGV, param_list);
		}
		
		String return_ob = (String)GetScriptEngine().eval(GetOpenExcelScript(), script_context);
		
		return ConvertBoolean(return_ob);
	}
	
	/**
	 * Speichert das Dokument.
	 * @param filename Ein Pfad mit Datei, der bereits ein geöffnetes Excel-Dokument bildet.
	 * @param extension Wird nicht verwendet.
	 * @return wahr wenn die Operation gut ging
	 */
	public static boolean SaveExcelDocument(String filename, String extension) {
		try {
			if (IsExcelDocumentOpen(filename) == false)
				return false;
			
			ScriptEngine script_engine = GetScriptEngine();
			ScriptContext script_context = script_engine.getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			
			// Rufe die Funktion auf
			bindings.put(INVOKE_FUNCTION, "SaveExcelDoc");
			
			// Dem Script Parameter hinzufügen
			{
				List<String> param_list = new LinkedList<String>();
				
				param_list.add(new File(filename).getName());
				param_list.add(GetAppleFileDescription(new File(filename).getParent()));
				
				bindings.put(ScriptEngine.ARGV, param_list);
			}
			
			String return_ob = (String)GetScriptEngine().eval(GetSaveExcelScript(), script_context);
			
			return ConvertBoolean(return_ob);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * Anzeigen des Documentes.
	 * @param filename Ein Pfad mit Datei, der bereits ein geöffnetes Excel-Dokument bildet.
	 * @return wahr wenn die Operation gut ging
	 */
	public static boolean ShowExcelDocument(String filename) {
		try {
			ScriptEngine script_engine = GetScriptEngine();
			ScriptContext script_context = script_engine.getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			
			// Rufe die Funktion auf
			bindings.put(INVOKE_FUNCTION, "ShowExcelDoc");
			
			// Dem Script Parameter hinzufügen
			{
				List<String> param_list = new LinkedList<String>();
				
				param_list.add(new File(filename).getName());
				param_list.add(GetAppleFileDescription(new File(filename).getParent()));
				
				bindings.put(ScriptEngine.ARGV, param_list);
			}
			
			String return_ob = (String)GetScriptEngine().eval(GetShowExcelScript(), script_context);
			
			return ConvertBoolean(return_ob);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	

	
	/**
	 * Fügt einen Text an der Cursorposition ein.
	 * @param filename Ein Dokument-Pfad der auf ein geöffnetes Dokument verweist.
	 * @param text Ein beliebiger Text ohne Steuerzeichen
	 */
	public static void InsertStringAtCursor(String filename, String text) {
		try {
			ScriptEngine script_engine = GetScriptEngine();
			ScriptContext script_context = script_engine.getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			
			// Rufe die Funktion auf
			bindings.put(INVOKE_FUNCTION, "InsertTextAtCursor");
			
			// Dem Script Parameter hinzufügen
			{
				List<String> param_list = new LinkedList<String>();
				
				param_list.add(GetAppleFileDescription(filename));
				param_list.add(text);
				
				bindings.put(ScriptEngine.ARGV, param_list);
			}
			
			Object return_ob = GetScriptEngine().eval(GetInsertTextExcelScript(), script_context);
			// The script result is only logged. The caller gets no success indication, and
			// exceptions are printed and swallowed.
			LogHelper.Log2("MacExcelScriptEngine:InsertStringAtCursor" + return_ob);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
