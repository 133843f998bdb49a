/*
 * Drives Microsoft Excel on macOS for a single workbook by filling placeholders in AppleScript
 * resources and running them through AppleScriptLauncher. Each script text is loaded from the
 * classpath on first use and kept in a static field. The application name is read from
 * OfficeConfig once and then reused. The actions throw an IOException carrying the answer whenever
 * it is anything other than exactly "true", while IsOpen and IsModified return true for every
 * answer except "false".
 */
package de.zenlatro.office.macosa;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.config.local.OfficeConfig;
import de.zenlatro.office.helper.XTuple;
import de.zenlatro.office.mac.MacWordScriptEngine;

import java.io.File;
import java.io.IOException;

public class MacExcelStub
{
    /**
     * Marker strings that RunFromScript searches for literally in the script text and replaces
     * before the script runs.
     */
    static String MS_EXCEL_PATH = "[MS_EXCEL_PATH]";
    static String FILENAME = "[FILENAME]";
    static String DOKNAME = "[DOKNAME]";
    static String INSERT = "[INSERT]";
    static String OUTFILE = "[OUTFILE]";
    static String SUFFIX = "[SUFFIX]";

    static String excel_show_path = "excelscript/show_excelworkbook.scpt";
    static String excel_close_path = "excelscript/close_excelworkbook.scpt";
    static String excel_insert_path = "excelscript/insert_text_excelworkbook.scpt";
    static String excel_save_path = "excelscript/save_excelworkbook.scpt";
    static String excel_save_as_path = "excelscript/save_excelworkbook_as.scpt";
    static String is_excel_open_path = "excelscript/is_open_excelworkbook.scpt";
    static String is_excel_modified_path = "excelscript/is_modified_excelworkbook.scpt";
    static String excel_available_path = "excelscript/is_excel_available.scpt";

    static String excel_show;
    static String excel_close;
    static String excel_insert;
    static String excel_save;
    static String excel_save_as;
    static String is_excel;
    static String is_excel_open;
    static String is_excel_modified;
    private static String excel_application_name;
    private static String excel_available;

    /**
     * Loads the script lazily; if loading throws, the field stays null, so the next call tries
     * again. The other script getters below follow the same pattern.
     */
    public static String getIs_excel_available() throws Exception
    {
        if (excel_available == null)
            excel_available = AppleScriptLauncher.GetScriptFromClasspath(excel_available_path);
        return excel_available;
    }


    public static String get_excel_show() throws Exception
    {
        if (excel_show == null)
            excel_show = AppleScriptLauncher.GetScriptFromClasspath(excel_show_path);
        return excel_show;
    }

    public static String get_excel_close() throws Exception
    {
        if (excel_close == null)
            excel_close = AppleScriptLauncher.GetScriptFromClasspath(excel_close_path);
        return excel_close;
    }

    public static String get_excel_insert() throws Exception
    {
        if (excel_insert == null)
            excel_insert = AppleScriptLauncher.GetScriptFromClasspath(excel_insert_path);
        return excel_insert;
    }

    public static String get_excel_save() throws Exception
    {
        if (excel_save == null)
            excel_save = AppleScriptLauncher.GetScriptFromClasspath(excel_save_path);
        return excel_save;
    }

    public static String get_excel_save_as() throws Exception
    {
        if (excel_save_as == null)
            excel_save_as = AppleScriptLauncher.GetScriptFromClasspath(excel_save_as_path);
        return excel_save_as;
    }

    public static String get_is_excel_open() throws Exception
    {
        if(is_excel_open == null)
            is_excel_open = AppleScriptLauncher.GetScriptFromClasspath(is_excel_open_path);
        return is_excel_open;
    }

    public static String get_is_excel_modified() throws Exception
    {
        if(is_excel_modified == null)
            is_excel_modified = AppleScriptLauncher.GetScriptFromClasspath(is_excel_modified_path);
        return is_excel_modified;
    }

    /**
     * The name is resolved once and cached in a static field, so a configuration change made after
     * the first call is not picked up.
     */
    static String GetExcelApplicationName()
    {
        if (excel_application_name == null)
            excel_application_name = ReadExcelApplication();
        return excel_application_name;
    }

    /**
     * A configured value wins once trimmed; an empty value falls back to the default application
     * name.
     */
    private static String ReadExcelApplication()
    {
        String mac_excel_path = OfficeConfig.GetMacExcelPath().trim();
        if (!mac_excel_path.isEmpty())
            return mac_excel_path;
        return "Microsoft Excel";
    }

    /**
     * Unlike the name, this is read from configuration on every call, and when a value is
     * configured that same string serves as both the name and the path.
     */
    private static String ReadExcelApplicationPath()
    {
        String mac_excel_path = OfficeConfig.GetMacExcelPath().trim();
        if (!mac_excel_path.isEmpty())
            return mac_excel_path;
        return "/Applications/Microsoft Excel.app";
    }

    private File m_excel_file;
    private String m_excel_script_filename;


    public MacExcelStub(File excel_file) throws IOException
    {
        m_excel_file = excel_file;
        // Show substitutes this converted full path, while Close, IsOpen, IsModified, Save, SaveAs
        // and InsertText pass only the bare file name as DOKNAME.
        m_excel_script_filename = MacWordScriptEngine.GetAppleFileDescription(m_excel_file.getAbsolutePath());
    }

    public static boolean IsExcelAvailable()
    {
        try {
            String script = getIs_excel_available();
            String antwort = AppleScriptLauncher.RunFromScript(script, new XTuple<>(MS_EXCEL_PATH, GetExcelApplicationName()));
            // An answer that starts with "error" (what RunFromScript returns after any exception)
            // or that is exactly "false" means unavailable; anything else, including an empty
            // answer, counts as available.
            return !antwort.startsWith("error") && !antwort.equals("false");
        }
        catch (Exception e)
        {
            LogHelper.LogError("IsExcelAvailable: " + e.getLocalizedMessage());
            return false;
        }
    }

    public void Open() throws Exception
    {
        // The open command is started without waiting for it to finish, and then Show runs the
        // show script against the workbook.
        String[] command = new String[] {"open", ReadExcelApplicationPath(), m_excel_file.getAbsolutePath()};
        Runtime.getRuntime().exec(command);
        Show();
    }

    public void Show() throws Exception
    {
        String antwort = AppleScriptLauncher.RunFromScript(get_excel_show(), new XTuple<>(MS_EXCEL_PATH, GetExcelApplicationName()), new XTuple<>(FILENAME, m_excel_script_filename));
        if (!"true".equals(antwort))
            throw new IOException(antwort);
    }

    public void Close() throws Exception
    {
        String antwort = AppleScriptLauncher.RunFromScript(get_excel_close(), new XTuple<>(MS_EXCEL_PATH, GetExcelApplicationName()), new XTuple<>(DOKNAME, m_excel_file.getName()));
        if (!"true".equals(antwort))
            throw new IOException(antwort);
    }

    public boolean IsOpen() throws Exception
    {
        String antwort = AppleScriptLauncher.RunFromScript(get_is_excel_open(), new XTuple<>(MS_EXCEL_PATH, GetExcelApplicationName()), new XTuple<>(DOKNAME, m_excel_file.getName()));
        // Any answer other than exactly "false" counts as open, so an "error: ..." answer also
        // yields true; IsModified below uses the same rule.
        return !"false".equals(antwort);
    }

    public boolean IsModified() throws Exception
    {
        String antwort = AppleScriptLauncher.RunFromScript(get_is_excel_modified(), new XTuple<>(MS_EXCEL_PATH, GetExcelApplicationName()), new XTuple<>(DOKNAME, m_excel_file.getName()));
        return !"false".equals(antwort);
    }

    public void Save() throws Exception
    {
        String antwort = AppleScriptLauncher.RunFromScript(get_excel_save(), new XTuple<>(MS_EXCEL_PATH, GetExcelApplicationName()), new XTuple<>(DOKNAME, m_excel_file.getName()));
        if (!"true".equals(antwort))
            throw new IOException(antwort);
    }

    public void SaveAs(String exportfile, String format) throws Exception
    {
        // The export path is converted by GetAppleFileDescription and the format is upper-cased,
        // so "pdf" is substituted as "PDF".
        String antwort = AppleScriptLauncher.RunFromScript(get_excel_save_as(), new XTuple<>(MS_EXCEL_PATH, GetExcelApplicationName()), new XTuple<>(DOKNAME, m_excel_file.getName()), new XTuple<>(OUTFILE, MacWordScriptEngine.GetAppleFileDescription(exportfile)), new XTuple<>(SUFFIX, format.toUpperCase()));
        if (!"true".equals(antwort))
            throw new IOException(antwort);
    }



    public void InsertText(String insert) throws Exception {
        // Backslashes are doubled before quotes are escaped, so the backslash placed in front of
        // each quote is not doubled again; a"b\c becomes a\"b\\c.
        String antwort = AppleScriptLauncher.RunFromScript(get_excel_insert(), new XTuple<>(MS_EXCEL_PATH, GetExcelApplicationName()), new XTuple<>(DOKNAME, m_excel_file.getName()), new XTuple<>(INSERT, insert.replace("\\", "\\\\").replace("\"", "\\\"")));
        // An answer that starts with "false" gets a fixed German message, and any other answer
        // besides "true" is thrown as it stands.
        if (antwort.startsWith("false"))
            throw new IOException("Der Text wurde nicht eingef\u00fcgt.");
        if (!"true".equals(antwort))
            throw new IOException(antwort);
    }
}
