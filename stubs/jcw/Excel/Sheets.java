// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (jcw.Excel) – nicht das Original.
package jcw.Excel;

import com.inzoom.comjni.ComJniException;

/** Die Blätter von Excel (nur der Weg zurück zur Anwendung). */
public class Sheets {

	private final Application m_excel;

	Sheets(Application excel) {
		m_excel = excel;
	}

	public Application getApplication() throws ComJniException {
		return m_excel;
	}
}
