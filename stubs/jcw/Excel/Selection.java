// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (jcw.Excel) – nicht das Original.
package jcw.Excel;

import com.inzoom.comjni.ComJniException;

import jcw.Word.TextDocument;

/** Selektion in der aktiven Mappe (wie die Selektion im Word-Dokument). */
public class Selection {

	private final jcw.Word.Selection m_selection;

	Selection(TextDocument book) {
		m_selection = new jcw.Word.Selection(book);
	}

	public void setText(String text) throws ComJniException {
		m_selection.setText(text);
	}

	public int getEnd() throws ComJniException {
		return m_selection.getEnd();
	}

	public void setStart(int start) throws ComJniException {
		m_selection.setStart(start);
	}
}
