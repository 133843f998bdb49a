// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (jcw.Excel) – nicht das Original.
package jcw.Excel;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

/** Die Dateiformate des Stand-ins: xls, xlsx, csv, txt, pdf (Nummern wie XlFileFormat). */
public class FileConverters {

	/** DISP_E_BADINDEX */
	private static final int DISP_E_BADINDEX = -2147352565;

	/**
	 * A fixed list in this stub; Excel lists the converters actually installed.
	 */
	private static final FileConverter[] m_converters = {
			new FileConverter("Microsoft Excel 97-2003", "xls", true, 56),
			new FileConverter("Excel Workbook", "xlsx", true, 51),
			new FileConverter("CSV (Comma delimited)", "csv", true, 6),
			new FileConverter("Text (Tab delimited)", "txt", true, -4158),
			new FileConverter("PDF", "pdf", true, 57) };

	public int getCount() throws ComJniException {
		return m_converters.length;
	}

	/** index[0]: 1 .. getCount() */
	public FileConverter item(Variant[] index) throws ComJniException {
		int i = (Integer) index[0].getValue();
		if (i < 1 || i > m_converters.length)
			throw new ComJniException("Ungültiger Index " + i, DISP_E_BADINDEX);
		return m_converters[i - 1];
	}
}
