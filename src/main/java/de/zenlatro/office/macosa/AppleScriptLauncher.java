/*
 * Runs AppleScript text through the osascript command and returns what the command writes to
 * standard output. RunFromClasspath loads a script resource as UTF-8. RunFromScript applies
 * literal placeholder replacements and splits the text into lines. The instance method Run then
 * passes each line to osascript as its own -e argument. Both static entry points catch every
 * exception, log it and return a string starting with "error: " instead of throwing.
 */
package de.zenlatro.office.macosa;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.office.helper.XTuple;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AppleScriptLauncher
{
    public static String GetScriptFromClasspath(String classpath) throws Exception
    {
        // The resource is looked up through the current thread's context class loader, so the path
        // is relative to the classpath root, such as "excelscript/show_excelworkbook.scpt".
        try (InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(classpath))
        {
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String RunFromClasspath(String classpath, XTuple<String, String>... replace_list)
    {
        try
        {
            String inputString = GetScriptFromClasspath(classpath);
            return RunFromScript(inputString, replace_list);
        }
        catch (Exception e)
        {
            LogHelper.Error1(e);
            return "error: " + e.getLocalizedMessage();
        }
    }
    public static String RunFromScript(String script, XTuple<String, String>... replace_list)
    {
        try
        {
            String inputString = script;
            for (XTuple<String, String> replace: replace_list)
                inputString = inputString.replace(replace.m_first, replace.m_second);
            Stream<String> inputZeilenStream = inputString.lines();
            List<String> inputZeilen = inputZeilenStream.collect(Collectors.toList());
            // Trimming removes the trailing newline that osascript prints, which lets callers
            // compare the answer with "true" exactly.
            return new AppleScriptLauncher(inputZeilen).Run().trim();
        }
        catch (Exception e)
        {
            LogHelper.Error1(e);
            return "error: " + e.getLocalizedMessage();
        }
    }

    public static String RunFromClasspath(String classpath)
    {
        XTuple<String,String>[] param = new XTuple[0];
        return RunFromClasspath(classpath, param);
    }
    /**
     * Apple Script Kommandos werden mit der Option -e vor jede Zeile gesetzt.
     */
    List<String> m_befehl_set = null;
    public AppleScriptLauncher(List<String> befehl_set)
    {
        m_befehl_set = befehl_set;
    }

    public String Run() throws Exception
    {
        return Run(5, TimeUnit.SECONDS);
    }

    public String Run(int time, TimeUnit timeUnit) throws Exception
    {
        // One slot holds the program name, and each script line takes two more for "-e" and the
        // trimmed line; two lines give ["osascript", "-e", line1, "-e", line2], length 5.
        String[] command_set = new String[1 + m_befehl_set.size() * 2];

        command_set[0] = "osascript";
        int current = 1;
        for (String befehl: m_befehl_set)
        {
            command_set[current] = "-e";
            command_set[current + 1] = befehl.trim();
            current += 2;
        }
        Process process = Runtime.getRuntime().exec(command_set);
        try
        {
            InputStream input = process.getInputStream();
            // Waits at most the given time; on a timeout get throws TimeoutException, and the
            // finally block still destroys the process.
            process.onExit().get(time, timeUnit);
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
        finally
        {
            process.destroy();
        }
    }
}
