/*
 * Drives Microsoft Word on macOS from Java by running AppleScript through the JSR-223 scripting
 * API. Each public operation works the same way: it writes a handler name under INVOKE_FUNCTION
 * and an argument list under ScriptEngine.ARGV into the engine-scope bindings of the single shared
 * engine context. It then evaluates a script from MacWordScriptLoader and maps the returned string
 * ("true", "open", "error" or a version) to a Java value. File paths are turned into
 * colon-separated volume paths first. The engine and the main volume name are cached in static
 * fields and reused, so every call overwrites the same two binding keys before evaluating.
 */
package de.zenlatro.office.mac;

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

public class MacWordScriptEngine {

	/**
	 * Binding key under which each call names the handler that the evaluated script should run.
	 */
	public final static String INVOKE_FUNCTION = "javax_script_function";
	/**
	 * Cached result of GetMainVolumenName; once set, it is never recomputed.
	 */
	static String m_main_volume_name = null;
	/**
	 * Lazily created engine shared by all calls, together with its single default context.
	 */
	static ScriptEngine m_script_engine =null;
	/**
	 * Application identifier passed to the availability script to locate Word.
	 */
	private static final String APPLE_FILE_ID_MSWD = "MSWD";	

	public static void main(String[] args) throws Throwable {
		System.out.println(GetAppleFileDescription("/Users/sampleuser/luxwork/luxclient.xml"));
	}

	public static ScriptEngine GetScriptEngine(){
		// Creation happens only once; if the manager finds no engine of that name it returns null,
		// the field stays null, and the lookup is retried on the next call.
		if(m_script_engine==null){
			ScriptEngineManager mgr = new ScriptEngineManager();
			// The engine is registered under a different name on these OS releases, so the name is
			// chosen from the version that Config reports.
			if ( Config.IsYosemite() || Config.IsMaverick() )
				m_script_engine=mgr.getEngineByName("AppleScriptEngine");
			else
				m_script_engine = mgr.getEngineByName("AppleScript");
		}
		return m_script_engine;
	}
	
	private static String ConvertBoolean(boolean wahr) {
		if (wahr)
			return "true";
		return "false";
	}

	/**
	 * Only the exact string "true" maps to true; null or any other script result, such as "error",
	 * gives false.
	 */
	private static boolean ConvertBoolean(String wahr) {
		return "true".equals(wahr);			
	}

	/**
	 * Paths under /Volumes already start with their volume name, so only the prefix is cut, e.g.
	 * "/Volumes/Data/docs/a.docx" becomes "Data:docs:a.docx". Any other path is prefixed with the
	 * start volume, e.g. "/Users/x/a.doc" becomes "Macintosh HD:Users:x:a.doc".
	 */
	public static String GetAppleFileDescription(String filename) 	throws IOException {
		if (filename.startsWith("/Volumes/")) {
			String ohne_volume = filename.substring("/Volumes/".length());
			return GetSlashAsColon(ohne_volume);
		}
		String hd = GetMainVolumenName();
		return hd + ":" + GetSlashAsColon(filename);
	}

	private static String GetSlashAsColon(String filename) throws IOException {
		// Both slash kinds become colons; the leading colon left by an absolute path is dropped
		// once.
		filename = filename.replace("/", ":").replace("\\", ":");
		if (filename.startsWith(":"))
			filename = filename.substring(1);
		return filename;
	}	

	public static String GetMainVolumenName() {
		// A name from the config file wins; otherwise the symlink scan below runs, and whatever it
		// yields, including the default, is cached.
		if (m_main_volume_name == null) {
			String luxclient_xml = Config.GetWorkDir()+"/luxclient.xml";
			String MAIN_VOLUME_NAME=Config.GetConfigProp(luxclient_xml, "MAIN_VOLUME_NAME");
			if(!MAIN_VOLUME_NAME.isEmpty()){
				m_main_volume_name=MAIN_VOLUME_NAME;
				return m_main_volume_name;
			}
			try {
				// Default kept when no symlinked entry is found, or when listing /Volumes fails
				// and the exception is caught below.
				m_main_volume_name = "Macintosh HD";
				File volume_root = new File("/Volumes/");
				File[] volumes = volume_root.listFiles();
				// Das Startvolume ist unter /Volumes als symbolischer Link eingetragen
			    for (int i = 0; i< volumes.length; i++) {
			    	File volume = volumes[i];
					String abs_name=volume.getAbsolutePath();
					String canonical_name=volume.getCanonicalPath();
					System.out.println(abs_name+" : "+canonical_name);
					// A symlink's canonical path differs from its absolute path, e.g.
					// "/Volumes/Macintosh HD" resolving to "/", so the first such entry is taken
					// as the start volume and reduced to its bare name.
					if (!abs_name.equals(canonical_name)){
						m_main_volume_name = abs_name.replace("/Volumes/", "");
						break;
					}
			    }
				return m_main_volume_name;
			} catch (Exception e) {
				System.err.println("MacWordScriptEngin.GetMainVolumeName: "+e.getLocalizedMessage());
			}
		}
		return m_main_volume_name;
	}

	public static boolean ExportWordDocument(final String filename,  final String pfad_mit_neuer_extension) {
		try {
			// Nothing is exported unless Word reports the document as open.
			if (!IsWordDocumentOpen(filename))
				return false;
			ScriptContext script_context = GetScriptEngine().getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			bindings.put(INVOKE_FUNCTION, "SaveWordDoc");
			List<String> param_list = new LinkedList<String>();
			param_list.add(GetAppleFileDescription(filename));
			// The target path is passed as given, without conversion to colon form.
			param_list.add(pfad_mit_neuer_extension);
			bindings.put(ScriptEngine.ARGV, param_list);
 			String return_ob = (String)GetScriptEngine().eval(MacWordScriptLoader.GetExportWordDocScript(),script_context);
 			return ConvertBoolean(return_ob);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean CloseWordDocument(final String filename) {
		try {
			ScriptContext script_context = GetScriptEngine().getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			bindings.put(INVOKE_FUNCTION, "CloseWordDoc");
			List<String> param_list = new LinkedList<String>();
			param_list.add(GetAppleFileDescription(filename));
			bindings.put(ScriptEngine.ARGV, param_list);
 			String return_ob = (String)GetScriptEngine().eval(MacWordScriptLoader.GetCloseWordDocScript(),script_context);
 			return ConvertBoolean(return_ob);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static void ExportWordDocumentSilen(final String filename, final String destfile, final String suffix) {		
	}
	
	/**
	 * Any result other than "error", including null, counts as Word being present; exceptions
	 * count as absent.
	 */
	public static boolean IsWordAvailable() {
		try {
			ScriptContext script_context = GetScriptEngine().getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			bindings.put(INVOKE_FUNCTION, "WordAvailable");
			List<String> param_list = new LinkedList<String>();
			param_list.add(APPLE_FILE_ID_MSWD);
			bindings.put(ScriptEngine.ARGV, param_list);
 			String return_ob = (String)GetScriptEngine().eval(MacWordScriptLoader.GetIsWordAvailableScript(),script_context);
			return !"error".equals(return_ob);
		} catch (Exception e) {
			LogHelper.LogError(e.getLocalizedMessage());
		    LogHelper.Error2(e);
			return false;
		}
	}

	/**
	 * Uses the same handler and script as IsWordAvailable, treating a non-error result as Word's
	 * version text; "error" or any exception yields 0.0.
	 */
	public static double GetMSWordVersion() {
		try {
			ScriptContext script_context = GetScriptEngine().getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			bindings.put(INVOKE_FUNCTION, "WordAvailable");
			List<String> param_list = new LinkedList<String>();
			param_list.add(APPLE_FILE_ID_MSWD);
			bindings.put(ScriptEngine.ARGV, param_list);
 			String return_ob = (String)GetScriptEngine().eval(MacWordScriptLoader.GetIsWordAvailableScript(),script_context);
			if ("error".equals(return_ob))
				return 0.0;
			return GetVersion(return_ob);
		} catch (Exception e) {
			e.printStackTrace();
			return 0.0;
		}

	}

	/**
	 * Keeps only the first two dot-separated parts, e.g. "14.4.1" becomes "14.4" and parses to
	 * 14.4, while "16" gives 16.0. Text that is not a number throws NumberFormatException, which
	 * GetMSWordVersion turns into 0.0.
	 */
	private static double GetVersion(String version) {
		String[] dez_split = version.split("\\.");
		String version_string = "";
		if (dez_split.length == 1)
			version_string = dez_split[0];
		else {
			version_string = dez_split[0] + "." + dez_split[1].replace(".", "");
		}
		return ConvertDouble(version_string);
	}

	private static double ConvertDouble(String doubletext) {
		return Double.parseDouble(doubletext);
	}

	public static boolean IsWordDocumentModified(String filename) {
		try {
			// A document Word does not have open is reported as unmodified.
			if (!IsWordDocumentOpen(filename))
				return false;
			ScriptContext script_context = GetScriptEngine().getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			bindings.put(INVOKE_FUNCTION, "IsDocumentModified");
			List<String> param_list = new LinkedList<String>();
			param_list.add(GetAppleFileDescription(filename));
			bindings.put(ScriptEngine.ARGV, param_list);
 			String return_ob = (String)GetScriptEngine().eval(MacWordScriptLoader.GetIsWordDocModifiedScript(),script_context);
 			return ConvertBoolean(return_ob);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean IsWordDocumentOpen(String filename) {
		try {
			ScriptContext script_context = GetScriptEngine().getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			bindings.put(INVOKE_FUNCTION, "IsWordDocOpen");
			List<String> param_list = new LinkedList<String>();
			// Only the bare file name is passed, so a match depends on the name alone, not on the
			// folder.
			param_list.add(new File(filename).getName());
			bindings.put(ScriptEngine.ARGV, param_list);
 			Object return_ob = GetScriptEngine().eval(MacWordScriptLoader.GetIsWordDocOpenScript(),script_context);
			return "open".equals(return_ob);
 			} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same query as IsWordDocumentOpen, but a script "error" result also counts as open.
	 */
	public static boolean IsWordDocumentOpenOrMSError(String filename) {
		try {
			ScriptContext script_context = GetScriptEngine().getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			bindings.put(INVOKE_FUNCTION, "IsWordDocOpen");
			List<String> param_list = new LinkedList<String>();
			param_list.add(new File(filename).getName());
			bindings.put(ScriptEngine.ARGV, param_list);
 			Object return_ob = GetScriptEngine().eval(MacWordScriptLoader.GetIsWordDocOpenScript(),script_context);
 			if (LogHelper.LOG_LEVEL >= 3)
 				LogHelper.Log3("IsWordDocumentOpenOrMSError:return_ob: '" + return_ob + "' file: +'" + new File(filename).getName() + "' ");
			return "open".equals(return_ob) || "error".equals(return_ob);
 			} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean IsWordDialog() {
		try {
			ScriptContext script_context = GetScriptEngine().getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			bindings.put(INVOKE_FUNCTION, "IsWordDialog");
			List<String> param_list = new LinkedList<String>();
			// The argument is the start volume name followed by ":Volumes", since this relative
			// name gets the volume prefix.
			param_list.add(GetAppleFileDescription("Volumes"));
			bindings.put(ScriptEngine.ARGV, param_list);
 			Object return_ob = GetScriptEngine().eval(MacWordScriptLoader.GetIsWordDialogScript(),script_context);
			return "open".equals(return_ob);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean IsWordExtension(String extension) {
		try {
			ScriptContext script_context = GetScriptEngine().getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			bindings.put(INVOKE_FUNCTION, "WordExtension");
			List<String> param_list = new LinkedList<String>();
			param_list.add(extension);
			bindings.put(ScriptEngine.ARGV, param_list);
 			String return_ob = (String)GetScriptEngine().eval(MacWordScriptLoader.GetIsWordExtensionScript(),script_context);
 			return ConvertBoolean(return_ob);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Unlike most operations here, script and path failures propagate to the caller instead of
	 * returning false.
	 */
	public static boolean OpenWordDocument(String filename,boolean readonly) 
			throws IOException, ScriptException {
		// An already open document is only brought forward via ShowWordDocument, so the readonly
		// flag is ignored in that case.
		if (IsWordDocumentOpen(filename))
			return ShowWordDocument(filename);
		ScriptContext script_context = GetScriptEngine().getContext();
		Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
		bindings.put(INVOKE_FUNCTION, "WordOpen");
		List<String> param_list = new LinkedList<String>();
		param_list.add(GetAppleFileDescription(filename));
		// The flag crosses into the script as the text "true" or "false".
		param_list.add(ConvertBoolean(readonly));
		bindings.put(ScriptEngine.ARGV, param_list);
		String return_ob = (String)GetScriptEngine().eval(MacWordScriptLoader.GetOpenWordDocScript(),script_context);
		if (LogHelper.LOG_LEVEL >= 3)
			LogHelper.Log3("OpenWordDocument:return_ob: '" + return_ob + "' file: +'"	+ GetAppleFileDescription(filename) + "' ");
 		return ConvertBoolean(return_ob);
	}

	public static boolean SaveWordDocument(String filename,String extension) {
		try {
			// Saving is skipped, returning false, when the document is not open.
			if (!IsWordDocumentOpen(filename))
				return false;
			ScriptContext script_context = GetScriptEngine().getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			bindings.put(INVOKE_FUNCTION, "SaveWordDoc");
			List<String> param_list = new LinkedList<String>();
			param_list.add(GetAppleFileDescription(filename));
			param_list.add(extension);
			bindings.put(ScriptEngine.ARGV, param_list);
 			String return_ob = (String)GetScriptEngine().eval(MacWordScriptLoader.GetSaveWordDocScript(),script_context);
 			return ConvertBoolean(return_ob);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean SaveWordDocumentAs(String infile,String outfile) {
		try {
			ScriptContext script_context = GetScriptEngine().getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			bindings.put(INVOKE_FUNCTION, "SaveWordDocAs");
			List<String> param_list = new LinkedList<String>();
			// Both source and target are converted to colon form, unlike ExportWordDocument, which
			// passes its target unchanged.
			param_list.add(GetAppleFileDescription(infile));
			param_list.add(GetAppleFileDescription(outfile));
			bindings.put(ScriptEngine.ARGV, param_list);
 			String return_ob = (String)GetScriptEngine().eval(MacWordScriptLoader.GetSaveWordDocAsScript(),script_context);
 			return ConvertBoolean(return_ob);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean ShowWordDocument(String filename) {
		try {
			ScriptContext script_context = GetScriptEngine().getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			bindings.put(INVOKE_FUNCTION, "ShowWordDoc");
			List<String> param_list = new LinkedList<String>();
			param_list.add(GetAppleFileDescription(filename));
			bindings.put(ScriptEngine.ARGV, param_list);
 			String return_ob = (String)GetScriptEngine().eval(MacWordScriptLoader.GetShowWordDocScript(),script_context);
 			if (LogHelper.LOG_LEVEL >= 3)
 				LogHelper.Log3("ShowWordDocument:return_ob: '" + return_ob + "' file: +'"+ GetAppleFileDescription(filename) + "' ");
 			return ConvertBoolean(return_ob);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static void InsertStringAtCursor(String filename, String text) {
		try {
			ScriptContext script_context = GetScriptEngine().getContext();
			Bindings bindings = script_context.getBindings(ScriptContext.ENGINE_SCOPE);
			bindings.put(INVOKE_FUNCTION, "InsertTextAtCursor");
			List<String> param_list = new LinkedList<String>();
			param_list.add(GetAppleFileDescription(filename));
			param_list.add(text);
			bindings.put(ScriptEngine.ARGV, param_list);
 			Object return_ob = GetScriptEngine().eval(MacWordScriptLoader.GetInsertStringAtCursorScript(),script_context);
 			// The result is logged whatever the log level; a null result throws here, and the
 			// catch below prints it.
 			LogHelper.Log3(return_ob.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
