/*
 * Initializes COM for multithreaded use through Ole32 and tears it down again, and does nothing
 * off Windows. The static volatile flag turns repeated OleInit calls into no-ops until OleExit
 * clears it; failures are only logged.
 */
package de.zenlatro.jna.office;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Ole32;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;

public class OleHelper
{
	private static volatile boolean m_ole_init = false;

	public static void OleInit()
	{
		if (!Config.IsWindows()) return;

		if (m_ole_init)
			return;
		try
		{
			Ole32.INSTANCE.CoInitializeEx(Pointer.NULL, Ole32.COINIT_MULTITHREADED);
			m_ole_init = true;
		}
		catch (Exception e) { LogHelper.Error1("error OleInit: ", e); }
	}

	public static void OleExit()
	{
		if (!Config.IsWindows()) return;

		if (!m_ole_init)
			return;
		try { Ole32.INSTANCE.CoUninitialize(); }
		catch (Exception e) { LogHelper.Error1("error OleExit: ", e); }
		m_ole_init = false;
	}
}
