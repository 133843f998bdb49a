// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (jcw.Word) – nicht das Original.
package jcw.Word;

import com.inzoom.comjni.ComJniException;

/** Ein in Word geöffnetes Dokument. */
public class _Document extends TextDocument {

	private final Application m_word;

	_Document(Application word, String file) throws ComJniException {
		super(word.m_docs, file);
		m_word = word;
	}

	public Application getApplication() throws ComJniException {
		checkOpen();
		return m_word;
	}

	/** Jeder Schutz (z.B. 2) lässt das Dokument nur noch lesen. */
	public void protect(int type) throws ComJniException {
		checkOpen();
		m_read_only = true;
	}
}
