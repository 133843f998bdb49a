package de.zenlatro.config.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Lokale Konfiguration des Clients: Arbeitsverzeichnisse, Konfigurationsdateien und Betriebssystem.
 * Die Konfigurationsdateien (luxclient.xml, office.xml) sind Schlüssel/Wert XML Dateien im Format von java.util.Properties.
 */
public class Config
{
	private static final String TEXT_LUXWORKDIR = "luxwork"; //Arbeitsverzeichnis im Home des Benutzers
	/**
	 * Starts with a slash because GetWorkDir returns no trailing separator and this is appended by
	 * plain concatenation.
	 */
	private static final String TEXT_OFFICE_XML = "/office.xml";

	/**
	 * Arbeitsverzeichnis des Clients: luxwork im Home des Benutzers
	 * @return Pfad ohne abschliessenden Slash
	 */
	public static String GetWorkDir()
	{
		// File joins with the platform separator and adds no trailing one, e.g. home "/home/u"
		// gives "/home/u/luxwork".
		return new File(System.getProperty("user.home"), TEXT_LUXWORKDIR).getPath();
	}

	/**
	 * Arbeitsverzeichnis der Kanzlei, derzeit dasselbe wie das Arbeitsverzeichnis des Clients
	 */
	public static String GetKanzleiWorkDir()
	{
		return GetWorkDir();
	}

	public static String GetTempDir()
	{
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * Verzeichnis, aus dem der Client gestartet wurde
	 */
	public static String GetInstallDir()
	{
		return System.getProperty("user.dir");
	}

	public static String GetOfficeXmlPath()
	{
		return GetWorkDir() + TEXT_OFFICE_XML;
	}

	/**
	 * Liest einen Wert aus einer Konfigurationsdatei
	 * @return Wert oder "", wenn die Datei oder der Schlüssel fehlt
	 */
	public static String GetConfigProp(String file, String key)
	{
		try
		{
			// Only an existing but unreadable file throws; a missing file or a missing key both
			// end up as "".
			String wert = GetConfigProp(file).get(key);
			return (wert == null) ? "" : wert;
		}
		catch (UncheckedIOException e)
		{
			// The error is logged and turned into "", so callers cannot tell an unreadable file
			// from a missing key.
			LogHelper.Error1(e.getMessage(), e);
			return "";
		}
	}

	/**
	 * Liest alle Werte einer Konfigurationsdatei, leer wenn die Datei fehlt
	 *
	 * @throws UncheckedIOException wenn die Datei vorhanden ist, aber nicht gelesen werden kann (sonst gingen beim Zurückschreiben alle Werte verloren)
	 */
	public static HashMap<String,String> GetConfigProp(String file)
	{
		HashMap<String,String> werte = new HashMap<>();
		// A missing file is not an error: the empty map can be filled and written back, which
		// creates the file.
		if (!new File(file).exists())
			return werte;
		Properties prop = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			prop.loadFromXML(in);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Konfiguration '" + file + "' konnte nicht gelesen werden", e);
		}
		for (String key : prop.stringPropertyNames())
			werte.put(key, prop.getProperty(key));
		return werte;
	}

	/**
	 * Schreibt alle Werte in eine Konfigurationsdatei, das Verzeichnis wird bei Bedarf angelegt
	 */
	public static void SetConfigProp(String file, HashMap<String,String> werte)
	{
		Properties prop = new Properties();
		// Properties rejects null keys and values, so werte must hold none.
		prop.putAll(werte);
		File config_file = new File(file);
		// A bare file name has no parent and is written relative to the current directory.
		if (config_file.getParentFile() != null)
			config_file.getParentFile().mkdirs();
		// The file is replaced as a whole, so any key not in werte is lost. Callers pass the full
		// map from GetConfigProp.
		try (OutputStream out = new FileOutputStream(config_file))
		{
			prop.storeToXML(out, null, "UTF-8");
		}
		catch (IOException e)
		{
			// Write errors are only logged; the caller is not told.
			LogHelper.Error1("Konfiguration '" + file + "' konnte nicht geschrieben werden", e);
		}
	}

	private static String GetOsName()
	{
		// The default "" makes every Is* check false when os.name is unset.
		return System.getProperty("os.name", "");
	}

	public static boolean IsWindows()
	{
		// Prefix match, so both "Windows 10" and "Windows Vista" count as Windows.
		return GetOsName().startsWith("Windows");
	}

	public static boolean IsVista()
	{
		return GetOsName().startsWith("Windows Vista");
	}

	public static boolean IsLinux()
	{
		return GetOsName().startsWith("Linux");
	}

	public static boolean IsMac()
	{
		return GetOsName().startsWith("Mac OS");
	}

	public static boolean IsSolaris()
	{
		return GetOsName().startsWith("Solaris");
	}

	public static boolean IsFreeBSD()
	{
		return GetOsName().startsWith("FreeBSD");
	}

	/**
	 * Mac OS X 10.10 (Yosemite)
	 */
	public static boolean IsYosemite()
	{
		return IsMac() && IsOsVersion("10.10");
	}

	/**
	 * Mac OS X 10.9 (Mavericks)
	 */
	public static boolean IsMaverick()
	{
		return IsMac() && IsOsVersion("10.9");
	}

	private static boolean IsOsVersion(String version)
	{
		String os_version = System.getProperty("os.version", "");
		// Exact match or followed by ".": "10.10.5" matches "10.10", but "10.100" does not, and
		// "10.10" does not match "10.1".
		return os_version.equals(version) || os_version.startsWith(version + ".");
	}

	public static void Sleep(long msek)
	{
		try
		{
			Thread.sleep(msek);
		}
		catch (InterruptedException e)
		{
			// Interruption only ends the sleep early; the method returns normally.
			;
		}
	}
}
