package de.zenlatro.config.local;

import java.util.HashMap;

/**
 * Konfiguration der Office Anbindung, die Schlüssel stehen in der office.xml im Arbeitsverzeichnis
 */
public class OfficeConfig
{
	/**
	 * Schnittstelle zu MS-Word/Excel unter Windows
	 */
	public enum WordInterface { JNI, JNA, JNA1 }

	private static final String KEY_MS_WORD_INTERFACE = "MS_WORD_INTERFACE";
	private static final String KEY_MAC_WORD_PATH = "MAC_WORD_PATH";
	private static final String KEY_MAC_EXCEL_PATH = "MAC_EXCEL_PATH";

	/**
	 * @return Wert des Schlüssels aus der office.xml oder ""
	 */
	public static String GetKeyText(String key)
	{
		return Config.GetConfigProp(Config.GetOfficeXmlPath(), key);
	}

	/**
	 * Setzt den Wert des Schlüssels in der office.xml, die übrigen Schlüssel bleiben erhalten
	 */
	public static void SetKeyText(String key, String text)
	{
		String office_xml = Config.GetOfficeXmlPath();
		HashMap<String,String> prop = Config.GetConfigProp(office_xml);
		prop.put(key, text);
		Config.SetConfigProp(office_xml, prop);
	}

	/**
	 * @return konfigurierte Word Schnittstelle, JNI wenn keine gesetzt ist
	 */
	public static WordInterface GetMSWordInterface()
	{
		String word_interface = GetKeyText(KEY_MS_WORD_INTERFACE).trim();
		for (WordInterface wert : WordInterface.values())
		{
			if (wert.name().equalsIgnoreCase(word_interface))
				return wert;
		}
		return WordInterface.JNI;
	}

	/**
	 * @return Pfad von MS-Word auf dem Mac oder ""
	 */
	public static String GetMacWordPath()
	{
		return GetKeyText(KEY_MAC_WORD_PATH);
	}

	/**
	 * @return Pfad von MS-Excel auf dem Mac oder ""
	 */
	public static String GetMacExcelPath()
	{
		return GetKeyText(KEY_MAC_EXCEL_PATH);
	}
}
