package de.zenlatro.config.file;

import de.zenlatro.config.local.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Hilfsfunktionen für Dateien, Quellen mit "classpath:" werden aus dem Classpath gelesen
 */
public class BasicFileHelper
{
	private static final String PREFIX_CLASSPATH = "classpath:";

	/**
	 * @return reiner Dateiname ohne Pfad und ohne Endung
	 */
	public static String GetPureFileName(String filename)
	{
		String name = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
		int punkt = name.lastIndexOf('.');
		return (punkt > 0) ? name.substring(0, punkt) : name;
	}

	/**
	 * @return Endung ohne Punkt, "" wenn keine vorhanden
	 */
	public static String GetSuffix(String filename)
	{
		String name = new File(filename).getName();
		int punkt = name.lastIndexOf('.');
		return (punkt >= 0) ? name.substring(punkt + 1) : "";
	}

	private static InputStream OpenStream(String path) throws IOException
	{
		if (!path.startsWith(PREFIX_CLASSPATH))
			return new FileInputStream(path);
		String resource = path.substring(PREFIX_CLASSPATH.length());
		InputStream in = BasicFileHelper.class.getClassLoader().getResourceAsStream(resource);
		if (in == null)
			throw new FileNotFoundException(path);
		return in;
	}

	/**
	 * Liest den Text einer Datei oder einer Classpath Resource
	 * @return Text oder "", wenn die Datei nicht gelesen werden kann
	 */
	public static String ReadFileText(String path, String encoding)
	{
		try (InputStream in = OpenStream(path))
		{
			return new String(in.readAllBytes(), Charset.forName(encoding));
		}
		catch (IOException e)
		{
			LogHelper.LogError("Datei '" + path + "' konnte nicht gelesen werden: " + e.getLocalizedMessage());
			return "";
		}
	}

	/**
	 * Kopiert eine Datei oder eine Classpath Resource, eine vorhandene Zieldatei wird ersetzt
	 */
	public static void copyFile(String src, String dest) throws IOException
	{
		try (InputStream in = OpenStream(src))
		{
			Files.copy(in, new File(dest).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
