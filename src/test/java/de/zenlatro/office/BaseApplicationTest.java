/*
 * Checks BaseApplication's readable file names, the reply fragments, and which Microsoft Office
 * server it returns per operating system.
 */
package de.zenlatro.office;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

import de.zenlatro.config.local.Config;

class BaseApplicationTest
{
	@Test
	void SmartFilenameAndAnswers()
	{
		// In this example the path, the extension and the leading 2024_ are removed and
		// underscores become spaces.
		assertEquals("Brief an Mandant", BaseApplication.GetSmartFilename("C:\\akten\\2024_Brief_an_Mandant.docx"));
		assertEquals("(null)", BaseApplication.GetSmartFilename(null));

		// Appending an error and then NEIN gives the fragments in call order, and IsErrorText
		// finds the error tag.
		String antwort = BaseApplication.SetNEIN(BaseApplication.SetError("", "kaputt"));
		assertEquals("<error>kaputt</error><reply>NEIN</reply>", antwort);
		assertTrue(BaseApplication.IsErrorText(antwort));
		assertFalse(BaseApplication.IsErrorText(BaseApplication.SetJA("")));
		assertEquals("<reply>JA</reply>", BaseApplication.SetJA(""));
	}

	@Test
	void MsServerByOperatingSystem()
	{
		String os_name = System.getProperty("os.name");
		// Starts without office.xml, so settings stored by an earlier run do not apply.
		new File(Config.GetOfficeXmlPath()).delete();
		try
		{
			System.setProperty("os.name", "Linux");
			assertNull(BaseApplication.GetMsOfficeServer());
			assertNull(BaseApplication.GetMsExcelServer());

			System.setProperty("os.name", "Windows 10");
			assertSame(MSWordApplication.GetApplicationServer(), BaseApplication.GetMsOfficeServer());
			assertSame(MSExcelApplication.GetApplicationServer(), BaseApplication.GetMsExcelServer());
		}
		finally
		{
			System.setProperty("os.name", os_name);
		}
	}
}
