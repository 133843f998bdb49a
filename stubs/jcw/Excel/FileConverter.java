// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (jcw.Excel) – nicht das Original.
package jcw.Excel;

import com.inzoom.comjni.ComJniException;

/** Ein Dateiformat: Name, Endungen, ob Excel darin speichern kann, und die Speicherformat-Nummer. */
public class FileConverter {

	private final String m_format_name;
	private final String m_extensions;
	private final boolean m_can_save;
	private final int m_save_format;

	FileConverter(String formatName, String extensions, boolean canSave, int saveFormat) {
		m_format_name = formatName;
		m_extensions = extensions;
		m_can_save = canSave;
		m_save_format = saveFormat;
	}

	public String getFormatName() throws ComJniException {
		return m_format_name;
	}

	public String getExtensions() throws ComJniException {
		return m_extensions;
	}

	public boolean getCanSave() throws ComJniException {
		return m_can_save;
	}

	public int getSaveFormat() throws ComJniException {
		return m_save_format;
	}
}
