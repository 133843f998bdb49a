// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (jcw.Word) – nicht das Original.
package jcw.Word;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

/** Die Dateiformate des Stand-ins: rtf, pdf, doc, txt (Nummern wie WdSaveFormat). */
public class FileConverters {

	/** DISP_E_BADINDEX */
	private static final int DISP_E_BADINDEX = -2147352565;

	private static final FileConverter[] m_converters = {
			new FileConverter("Rich Text Format", "rtf", true, 6),
			new FileConverter("PDF", "pdf", true, 17),
			new FileConverter("Word 97-2003 Document", "doc", true, 0),
			new FileConverter("Plain Text", "txt", true, 2) };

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
