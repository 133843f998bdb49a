// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (jcw.Word) – nicht das Original.
package jcw.Word;

import com.inzoom.comjni.ComJniException;

/** Selektion im aktiven Dokument (Word) bzw. in der aktiven Mappe (Excel). */
public class Selection {

	private final TextDocument m_doc;

	public Selection(TextDocument doc) {
		m_doc = doc;
	}

	public void setText(String text) throws ComJniException {
		m_doc.setText(text);
	}

	public int getEnd() throws ComJniException {
		return m_doc.getEnd();
	}

	public void setStart(int start) throws ComJniException {
		m_doc.setStart(start);
	}
}
