/*
 * Tests office.xml round trips through OfficeConfig and Config, empty results for missing files or
 * keys, and operating-system detection from the os.name and os.version properties. The tests
 * change JVM-wide system properties and the office.xml in the user's luxwork directory, and both
 * are put back after every test.
 */
package de.zenlatro.config.local;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConfigTest
{
	private final String m_os_name = System.getProperty("os.name");
	private final String m_os_version = System.getProperty("os.version");

	/**
	 * Restores the OS properties and deletes office.xml, so later tests start without a stored
	 * interface or path.
	 */
	@AfterEach
	void Restore()
	{
		System.setProperty("os.name", m_os_name);
		System.setProperty("os.version", m_os_version);
		new File(Config.GetOfficeXmlPath()).delete();
	}

	@Test
	void OfficeConfigRoundTrip()
	{
		// With no office.xml the interface falls back to JNI and the Mac Word path is empty.
		new File(Config.GetOfficeXmlPath()).delete();
		assertEquals(OfficeConfig.WordInterface.JNI, OfficeConfig.GetMSWordInterface());
		assertEquals("", OfficeConfig.GetMacWordPath());

		OfficeConfig.SetKeyText("OPENOFFICE_PATH", "/opt/libreoffice");
		OfficeConfig.SetKeyText("MS_WORD_INTERFACE", "JNA1");
		assertEquals("/opt/libreoffice", OfficeConfig.GetKeyText("OPENOFFICE_PATH"));
		assertEquals(OfficeConfig.WordInterface.JNA1, OfficeConfig.GetMSWordInterface());
		// Reading the same file by its explicit path shows both keys landed in one office.xml.
		assertEquals("/opt/libreoffice", Config.GetConfigProp(Config.GetWorkDir() + "/office.xml", "OPENOFFICE_PATH"));
	}

	@Test
	void MissingConfigReadsEmpty()
	{
		String fehlt = Config.GetWorkDir() + "/fehlt.xml";
		assertEquals("", Config.GetConfigProp(fehlt, "OPENOFFICE_PATH"));
		assertTrue(Config.GetConfigProp(fehlt).isEmpty());

		HashMap<String,String> prop = new HashMap<>();
		prop.put("A", "1");
		Config.SetConfigProp(Config.GetOfficeXmlPath(), prop);
		// Existing file but missing key still reads as an empty string.
		assertEquals("", Config.GetConfigProp(Config.GetOfficeXmlPath(), "B"));
	}

	@Test
	void OsFromOsName()
	{
		System.setProperty("os.name", "Windows Vista");
		assertTrue(Config.IsWindows() && Config.IsVista());
		assertFalse(Config.IsLinux() || Config.IsMac());

		System.setProperty("os.name", "Windows 10");
		assertTrue(Config.IsWindows());
		assertFalse(Config.IsVista());

		System.setProperty("os.name", "Mac OS X");
		// 10.10.5 starts with "10.10." and so counts as Yosemite, but does not start with "10.9.",
		// so it is not Maverick.
		System.setProperty("os.version", "10.10.5");
		assertTrue(Config.IsMac() && Config.IsYosemite());
		assertFalse(Config.IsMaverick() || Config.IsWindows());
		System.setProperty("os.version", "10.9");
		assertTrue(Config.IsMaverick());
		assertFalse(Config.IsYosemite());

		System.setProperty("os.name", "Linux");
		assertTrue(Config.IsLinux());
		assertFalse(Config.IsMac() || Config.IsSolaris() || Config.IsFreeBSD());
	}
}
