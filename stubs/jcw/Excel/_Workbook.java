// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (jcw.Excel) – nicht das Original.
package jcw.Excel;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import jcw.Word.TextDocument;

/** Eine in Excel geöffnete Mappe (wie ein Word-Dokument eine Textdatei). */
public class _Workbook extends TextDocument {

	/** XlFileAccess.xlReadOnly */
	private static final int XL_READ_ONLY = 3;

	private final Application m_excel;

	_Workbook(Application excel, String file) throws ComJniException {
		super(excel.m_books, file);
		m_excel = excel;
	}

	public Application getApplication() throws ComJniException {
		checkOpen();
		return m_excel;
	}

	public void changeFileAccess(int mode, Variant writePassword, Variant notify) throws ComJniException {
		checkOpen();
		m_read_only = mode == XL_READ_ONLY;
	}

	/** Geschützt lässt sich die Mappe nur noch lesen. */
	public void protect() throws ComJniException {
		checkOpen();
		m_read_only = true;
	}
}
