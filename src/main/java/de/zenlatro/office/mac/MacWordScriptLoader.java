/*
 * Supplies the AppleScript source texts used to drive Word on macOS, reading each script at most
 * once and keeping it in a static field for later calls. Each getter asks GetScriptPath where the
 * file lives, reads it as UTF-8 through BasicFileHelper, and substitutes the application name from
 * GetWordApplication before caching. All cached texts and the application name are static and are
 * never reset. Edits to script files or to the configured Word path made after a first read are
 * therefore not seen until the class is loaded again.
 */
package de.zenlatro.office.mac;

import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.config.local.OfficeConfig;

import java.io.File;

/**
 * Laedt die AppleScript-Skripte fuer Word und ersetzt darin den Platzhalter
 * TAG_MAC_WORD_APP durch den Pfad der Word-Anwendung.
 * 
 * Skripte werden in dieser Reihenfolge gesucht:
 *     1. lokale Datei unter FILEPATH_SCRIPT
 *     2. classpath in der Verzeichnisstruktur.
 */
public class MacWordScriptLoader {
	static final String CLASSPATH_DEFAULT_SCRIPT = "classpath:de/zenlatro/office/mac/script/";
	/**
	 * Evaluated once when the class initializes, so the work directory in effect at that moment
	 * fixes the external script location for the rest of the run.
	 */
	static final String FILEPATH_SCRIPT = Config.GetWorkDir()+"/script/";
	/**
	 * String.replace swaps every literal occurrence of this marker, so a script may use it several
	 * times, and the brackets are not treated as a pattern.
	 */
	static final String TAG_MAC_WORD_APP="[WORD_APP_PATH]";
	/**
	 * A null value in these fields means the script has not been loaded yet. The matching getter
	 * fills the field on its first call and returns the stored text afterwards.
	 */
	static String m_open_word_doc_script=null;
	static String m_show_word_doc_script=null;
	static String m_save_word_doc_script=null;
	static String m_save_word_doc_as_script=null;
	static String m_export_word_doc_script=null;
	static String m_close_word_doc_script=null;
	static String m_is_word_available_script=null;
	static String m_is_word_doc_open_script=null;
	static String m_is_word_doc_modified_script=null;
	static String m_is_word_extension_script=null;
	static String m_insert_string_at_cursor_script=null;
	static String m_is_word_dialog_script=null;
	/**
	 * Holds the resolved application name that is inserted into every script, filled once by
	 * GetWordApplication.
	 */
	static String m_mac_word_path=null;

	/* Skriptnamen der Skripte */
	final static String OPEN_WORD_DOC_SCRIPT="open_worddoc.scpt";
	final static String SHOW_WORD_DOC_SCRIPT="show_worddoc.scpt";
	final static String IS_WORD_DOC_OPEN_SCRIPT="is_open_worddoc.scpt";
	final static String SAVE_WORD_DOC_SCRIPT="save_worddoc.scpt";
	final static String SAVE_WORD_DOC_AS_SCRIPT="save_worddoc_as.scpt";
	final static String EXPORT_WORD_DOC_SCRIPT="export_worddoc.scpt";
	final static String CLOSE_WORD_DOC_SCRIPT="close_worddoc.scpt";
	final static String IS_WORD_AVAILABLE_SCRIPT="is_word_available.scpt";
	final static String IS_WORD_DOC_MODIFIED_SCRIPT="is_modified_worddoc.scpt";
	final static String IS_WORD_EXTENSION_SCRIPT="is_extension_worddoc.scpt";
	final static String IS_WORD_DIALOG_SCRIPT="is_word_dialog.scpt";
	final static String INSERT_STRING_AT_CURSOR_SCRIPT="insert_text_worddoc.scpt";

	/**
	 * Every getter below follows the same load-once pattern. The path is resolved, the file text
	 * is read, and the placeholder is replaced before the result is stored.
	 */
	protected static String GetCloseWordDocScript() {
		if (m_close_word_doc_script==null){
			m_close_word_doc_script=  
				BasicFileHelper.ReadFileText(GetScriptPath(CLOSE_WORD_DOC_SCRIPT),"UTF-8").replace(TAG_MAC_WORD_APP, GetWordApplication());
		}
		return m_close_word_doc_script;
	}
	
	/**
	 * This is the only getter declared public. The others are protected and only reachable from
	 * this package or subclasses.
	 */
	public static String GetExportWordDocScript() {
		if (m_export_word_doc_script==null){
			m_export_word_doc_script= 
				BasicFileHelper.ReadFileText(GetScriptPath(EXPORT_WORD_DOC_SCRIPT),"UTF-8").replace(TAG_MAC_WORD_APP, GetWordApplication());
		}
		return m_export_word_doc_script;
	}

	protected static String GetIsWordAvailableScript() {
		if (m_is_word_available_script==null){
			m_is_word_available_script= BasicFileHelper.ReadFileText(GetScriptPath(IS_WORD_AVAILABLE_SCRIPT),"UTF-8").replace(TAG_MAC_WORD_APP, GetWordApplication());
		}
		return m_is_word_available_script;
	}

	protected static String GetIsWordDocModifiedScript() {
		if (m_is_word_doc_modified_script==null){
			m_is_word_doc_modified_script= BasicFileHelper.ReadFileText(GetScriptPath(IS_WORD_DOC_MODIFIED_SCRIPT),"UTF-8").replace(TAG_MAC_WORD_APP, GetWordApplication());
		}
		return m_is_word_doc_modified_script;
	}

	protected static String GetIsWordDocOpenScript() {
		if (m_is_word_doc_open_script==null){
			m_is_word_doc_open_script= BasicFileHelper.ReadFileText(GetScriptPath(IS_WORD_DOC_OPEN_SCRIPT),"UTF-8").replace(TAG_MAC_WORD_APP, GetWordApplication());
		}
		return m_is_word_doc_open_script;
	}
	
	protected static String GetIsWordDialogScript() {
		if (m_is_word_dialog_script==null){
			m_is_word_dialog_script= BasicFileHelper.ReadFileText(GetScriptPath(IS_WORD_DIALOG_SCRIPT),"UTF-8").replace(TAG_MAC_WORD_APP, GetWordApplication());
		}
		return m_is_word_dialog_script;
	}
	
	protected static String GetInsertStringAtCursorScript() {
		if (m_insert_string_at_cursor_script==null){
			m_insert_string_at_cursor_script= BasicFileHelper.ReadFileText(GetScriptPath(INSERT_STRING_AT_CURSOR_SCRIPT),"UTF-8").replace(TAG_MAC_WORD_APP, GetWordApplication());
		}
		return m_insert_string_at_cursor_script;
	}
	
	protected static String GetIsWordExtensionScript() {
		if (m_is_word_extension_script==null){
			m_is_word_extension_script= BasicFileHelper.ReadFileText(GetScriptPath(IS_WORD_EXTENSION_SCRIPT),"UTF-8").replace(TAG_MAC_WORD_APP, GetWordApplication());
		}
		return m_is_word_extension_script;
	}
	
	protected static String GetOpenWordDocScript() {
		if (m_open_word_doc_script==null){
			m_open_word_doc_script= 
				BasicFileHelper.ReadFileText(GetScriptPath(OPEN_WORD_DOC_SCRIPT),"UTF-8").replace(TAG_MAC_WORD_APP, GetWordApplication());
		}
		return m_open_word_doc_script;
	}
	
	protected static String GetSaveWordDocScript() {
		if (m_save_word_doc_script==null){
			m_save_word_doc_script=
					BasicFileHelper.ReadFileText(GetScriptPath(SAVE_WORD_DOC_SCRIPT),"UTF-8").replace(TAG_MAC_WORD_APP, GetWordApplication());
		}
		return m_save_word_doc_script;
	}
	
	protected static String GetSaveWordDocAsScript() {
		if (m_save_word_doc_as_script==null){
			m_save_word_doc_as_script=	BasicFileHelper.ReadFileText(GetScriptPath(SAVE_WORD_DOC_AS_SCRIPT),"UTF-8").replace(TAG_MAC_WORD_APP, GetWordApplication());
		}
		return m_save_word_doc_as_script;
	}
	
	protected static String GetShowWordDocScript() {
		if (m_show_word_doc_script==null){
			m_show_word_doc_script=	BasicFileHelper.ReadFileText(GetScriptPath(SHOW_WORD_DOC_SCRIPT),"UTF-8").replace(TAG_MAC_WORD_APP, GetWordApplication());
		}
		return m_show_word_doc_script;
	}
	
	/**
	 * Returns either an absolute file path or a string starting with the classpath prefix, and
	 * both forms go straight to BasicFileHelper.ReadFileText. For example, with no local copy,
	 * SAVE_WORD_DOC_SCRIPT resolves to
	 * "classpath:de/zenlatro/office/mac/script/save_worddoc.scpt".
	 */
	private static String GetScriptPath(String script_name) {
		File script_file_extern = new File(FILEPATH_SCRIPT+script_name);
		if (script_file_extern.exists()){
			// A log entry is written only when the external copy is chosen, which shows which
			// scripts are overridden locally.
			LogHelper.Log2(String.format("Externer Pfad für '%s'",script_name));
			return script_file_extern.getAbsolutePath();
		}
		return GetClasspathForScript()+script_name;
	}


	private static String GetClasspathForScript() {
		return CLASSPATH_DEFAULT_SCRIPT;
	}

	/**
	 * Resolves the Word application name on first use and caches it. Later calls return the cached
	 * value without consulting OfficeConfig again.
	 */
	private static String GetWordApplication() {
		if (m_mac_word_path==null){
			String config_mac_word_path = OfficeConfig.GetMacWordPath();
			// An empty configured value selects the default name "Microsoft Word". Any non-empty
			// value, such as a full application path, is used unchanged.
			if (!config_mac_word_path.isEmpty())
				m_mac_word_path=config_mac_word_path;
			else
				m_mac_word_path="Microsoft Word";
		}
		return m_mac_word_path;
	}
}
