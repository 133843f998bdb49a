package de.zenlatro.config.local;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

/**
 * Lesen aus der Windows Registry (nur unter Windows aufrufen)
 */
public class RegistryHelper
{
	/**
	 * @param key vollständiger Pfad mit Wurzel und Wertname, z.B. HKEY_LOCAL_MACHINE\SOFTWARE\...\InstallPath
	 * @return Wert als Text oder null, wenn nicht vorhanden
	 */
	public static String GetRegistryKey(String key)
	{
		int root_end = key.indexOf('\\');
		int value_start = key.lastIndexOf('\\');
		WinReg.HKEY root = key.startsWith("HKEY_CURRENT_USER") ? WinReg.HKEY_CURRENT_USER : WinReg.HKEY_LOCAL_MACHINE;
		String path = key.substring(root_end + 1, value_start);
		String value = key.substring(value_start + 1);
		if (!Advapi32Util.registryValueExists(root, path, value))
			return null;
		return Advapi32Util.registryGetStringValue(root, path, value);
	}
}
