// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (jcw.Excel) – nicht das Original.
package jcw.Excel;

import com.inzoom.comjni.ComJniException;

import jcw.Word.TextDocument;

/** Die Mappen von Excel. */
public class Workbooks {

	private final Application m_excel;

	Workbooks(Application excel) {
		m_excel = excel;
	}

	public int getCount() throws ComJniException {
		return m_excel.m_books.size();
	}

	/** Öffnet die Datei und aktiviert sie; eine schon offene Datei liefert ihre Mappe. */
	public _Workbook open(String file) throws ComJniException {
		_Workbook book = (_Workbook) TextDocument.find(m_excel.m_books, file);
		if (book == null)
			book = new _Workbook(m_excel, file);
		book.activate();
		return book;
	}
}
