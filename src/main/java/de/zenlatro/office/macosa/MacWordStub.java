/*
 * Drives Microsoft Word on macOS for a single document by filling placeholders in AppleScript
 * resources and running them through AppleScriptLauncher. Each script text is loaded from the
 * classpath on first use and cached in a static field. The application name is read from
 * OfficeConfig once. Every action identifies the document by the path converted in the constructor
 * and throws an IOException carrying the answer whenever it is anything other than exactly "true".
 * IsOpen and IsModified return true for any answer except "false".
 */
package de.zenlatro.office.macosa;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.config.local.OfficeConfig;
import de.zenlatro.office.helper.XTuple;
import de.zenlatro.office.mac.MacWordScriptEngine;

import java.io.File;
import java.io.IOException;

public class MacWordStub
{
    /**
     * Literal markers in the script text that RunFromScript replaces with the application name,
     * the document path, the text to insert, the export path and the format.
     */
    static String WORD_APP_PATH = "[WORD_APP_PATH]";
    static String FILENAME = "[FILENAME]";
    static String INSERT = "[INSERT]";
    static String OUTFILE = "[OUTFILE]";
    static String SUFFIX = "[SUFFIX]";

    static String open_script_path = "wordscript/show_worddoc.scpt";
    static String close_script_path = "wordscript/close_worddoc.scpt";
    static String is_open_script_path = "wordscript/is_open_worddoc.scpt";
    static String insert_script_path = "wordscript/insert_text_worddoc.scpt";
    static String is_modified_script_path = "wordscript/is_modified_worddoc.scpt";
    static String save_script_path = "wordscript/save_worddoc.scpt";
    static String save_as_script_path = "wordscript/save_worddoc_as.scpt";
    static String word_available_script_path = "wordscript/is_word_available.scpt";

    static String open_script;
    static String close_script;
    static String is_open_script;
    static String insert_script;
    static String is_modified_script;
    static String save_script;
    static String save_as_script;
    static String word_available_script;

    static String word_application_name;

    /**
     * Resolved on the first call and cached, so a configuration change made later is not seen.
     */
    public static String GetWordApplicationName()
    {
        if (word_application_name == null)
            word_application_name = ReadWordApplication();
        return word_application_name;
    }

    private static String ReadWordApplication()
    {
        String mac_word_path = OfficeConfig.GetMacWordPath().trim();
        if (!mac_word_path.isEmpty())
            return mac_word_path;
        return "Microsoft Word";
    }

    /**
     * Read on every call rather than cached; when a value is configured, the same string serves as
     * both application name and path.
     */
    private static String ReadWordApplicationPath()
    {
        String mac_word_path = OfficeConfig.GetMacWordPath().trim();
        if (!mac_word_path.isEmpty())
            return mac_word_path;
        return "/Applications/Microsoft Word.app";
    }

    static String get_open_script() throws Exception
    {
        if(open_script == null)
            open_script = AppleScriptLauncher.GetScriptFromClasspath(open_script_path);
        return open_script;
    }

    static String get_close_script() throws Exception
    {
        if(close_script == null)
            close_script = AppleScriptLauncher.GetScriptFromClasspath(close_script_path);
        return close_script;
    }

    static String get_is_open_script() throws Exception
    {
        if(is_open_script == null)
            is_open_script = AppleScriptLauncher.GetScriptFromClasspath(is_open_script_path);
        return is_open_script;
    }

    static String get_is_modified_script() throws Exception
    {
        if(is_modified_script == null)
            is_modified_script = AppleScriptLauncher.GetScriptFromClasspath(is_modified_script_path);
        return is_modified_script;
    }

    static String get_insert_script() throws Exception
    {
        if(insert_script == null)
            insert_script = AppleScriptLauncher.GetScriptFromClasspath(insert_script_path);
        return insert_script;
    }

    static String get_save_script() throws Exception
    {
        if(save_script == null)
            save_script = AppleScriptLauncher.GetScriptFromClasspath(save_script_path);
        return save_script;
    }

    static String get_save_as_script() throws Exception
    {
        if(save_as_script == null)
            save_as_script = AppleScriptLauncher.GetScriptFromClasspath(save_as_script_path);
        return save_as_script;
    }

    /**
     * Loads the script lazily; a failed load leaves the field null, so the next call retries. The
     * other script getters above work the same way.
     */
    public static String get_word_available_script() throws Exception
    {
        if(word_available_script == null)
            word_available_script = AppleScriptLauncher.GetScriptFromClasspath(word_available_script_path);
        return word_available_script;
    }

    File m_word_file = null;
    /**
     * Stays empty if the constructor cannot convert the path, and then an empty string is
     * substituted for FILENAME.
     */
    String m_word_script_filename = "";

    public static boolean IsWordAvailable()
    {
        try {
            String script = get_word_available_script();
            String antwort = AppleScriptLauncher.RunFromScript(script, new XTuple<>(WORD_APP_PATH, GetWordApplicationName()));
            // An answer that starts with "error" or that is exactly "false" means unavailable;
            // every other answer, including an empty one, counts as available.
            return !antwort.startsWith("error") && !antwort.equals("false");
        }
        catch (Exception e)
        {
            LogHelper.LogError("IsWordAvailable: " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * A failed path conversion is logged and swallowed, so the stub is still built, keeping the
     * file but with an empty script file name.
     */
    public MacWordStub(File word_file)
    {
        try
        {
            m_word_file = word_file;
            m_word_script_filename = MacWordScriptEngine.GetAppleFileDescription(m_word_file.getAbsolutePath());
        }
        catch (IOException e)
        {
            LogHelper.Error(e);
        }
    }

    public void Open() throws Exception
    {
        // The open command is not waited for, and Show runs right after it to bring the document
        // forward.
        String[] command = new String[] {"open", ReadWordApplicationPath(), m_word_file.getAbsolutePath()};
        Runtime.getRuntime().exec(command);
        Show();
    }

    public void Show() throws Exception
    {
        String antwort = AppleScriptLauncher.RunFromScript(get_open_script(), new XTuple<>(WORD_APP_PATH, GetWordApplicationName()), new XTuple<>(FILENAME, m_word_script_filename));
        if (!"true".equals(antwort))
            throw new IOException(antwort);
    }

    public void Close() throws Exception
    {
        // Close and the other actions pass the converted full path as FILENAME, not the bare file
        // name.
        String antwort = AppleScriptLauncher.RunFromScript(get_close_script(), new XTuple<>(WORD_APP_PATH, GetWordApplicationName()), new XTuple<>(FILENAME, m_word_script_filename));
        if (!"true".equals(antwort))
            throw new IOException(antwort);
    }

    public boolean IsOpen() throws Exception
    {
        String antwort = AppleScriptLauncher.RunFromScript(get_is_open_script(), new XTuple<>(WORD_APP_PATH, GetWordApplicationName()), new XTuple<>(FILENAME, m_word_script_filename));
        // Any answer other than exactly "false", an "error: ..." answer included, counts as open.
        return !"false".equals(antwort);
    }

    public boolean IsModified() throws Exception
    {
        String antwort = AppleScriptLauncher.RunFromScript(get_is_modified_script(), new XTuple<>(WORD_APP_PATH, GetWordApplicationName()), new XTuple<>(FILENAME, m_word_script_filename));
        return !"false".equals(antwort);
    }

    public void Save() throws Exception
    {
        String antwort = AppleScriptLauncher.RunFromScript(get_save_script(), new XTuple<>(WORD_APP_PATH, GetWordApplicationName()), new XTuple<>(FILENAME, m_word_script_filename));
        if (!"true".equals(antwort))
            throw new IOException(antwort);
    }

    public void SaveAs(String exportfile, String format) throws Exception
    {
        // The export path is converted like the document path, and the format is upper-cased, so
        // "docx" becomes "DOCX".
        String antwort = AppleScriptLauncher.RunFromScript(get_save_as_script(), new XTuple<>(WORD_APP_PATH, GetWordApplicationName()), new XTuple<>(FILENAME, m_word_script_filename), new XTuple<>(OUTFILE, MacWordScriptEngine.GetAppleFileDescription(exportfile)), new XTuple<>(SUFFIX, format.toUpperCase()));
        if (!"true".equals(antwort))
            throw new IOException(antwort);
    }

    public void InsertText(String insert) throws Exception {
        // Backslashes are doubled first and quotes escaped second, so a"b\c becomes a\"b\\c; any
        // answer but "true", including "false", is thrown unchanged.
        String antwort = AppleScriptLauncher.RunFromScript(get_insert_script(), new XTuple<>(WORD_APP_PATH, GetWordApplicationName()), new XTuple<>(FILENAME, m_word_script_filename), new XTuple<>(INSERT, insert.replace("\\", "\\\\").replace("\"", "\\\"")));
        if (!"true".equals(antwort))
            throw new IOException(antwort);
    }
}
