package de.zenlatro.config.local;

/**
 * Einfache Protokollausgabe auf stdout/stderr, LOG_LEVEL entscheidet über die Ausgabe von Log1..Log3 und Error1/Error2
 */
public class LogHelper
{
	/** 0 = nur Fehler und Log, 1 = Log1, 2 = Log2, 3 = Log3 und Debug */
	public static int LOG_LEVEL = 1;

	public static void Log(String text)
	{
		System.out.println(text);
	}

	public static void Log1(String text)
	{
		if (LOG_LEVEL >= 1)
			Log(text);
	}

	public static void Log2(String text)
	{
		if (LOG_LEVEL >= 2)
			Log(text);
	}

	public static void Log3(String text)
	{
		if (LOG_LEVEL >= 3)
			Log(text);
	}

	public static void LogDebug(String text)
	{
		Log3(text);
	}

	public static void LogError(String text)
	{
		System.err.println(text);
	}

	/**
	 * Ausgabe ohne Zeilenumbruch, z.B. für eine Eingabeaufforderung
	 */
	public static void Out(String text)
	{
		System.out.print(text);
		System.out.flush();
	}

	public static void SimplePrint(String text)
	{
		Out(text);
	}

	public static void Error(Throwable e)
	{
		e.printStackTrace();
	}

	public static void Error(String text, Throwable e)
	{
		LogError(text);
		e.printStackTrace();
	}

	public static void Error1(Throwable e)
	{
		if (LOG_LEVEL >= 1)
			Error(e);
	}

	public static void Error1(String text, Throwable e)
	{
		if (LOG_LEVEL >= 1)
			Error(text, e);
	}

	public static void Error2(Throwable e)
	{
		if (LOG_LEVEL >= 2)
			Error(e);
	}
}
