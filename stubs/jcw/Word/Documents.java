// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (jcw.Word) – nicht das Original.
package jcw.Word;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

/** Die Dokumente von Word. */
public class Documents {

	private final Application m_word;

	Documents(Application word) {
		m_word = word;
	}

	public int getCount() throws ComJniException {
		return m_word.m_docs.size();
	}

	/** Öffnet die Datei (args[0]) und aktiviert sie; eine schon offene Datei liefert ihr Dokument. */
	public _Document open(Variant[] args) throws ComJniException {
		String file = String.valueOf(args[0].getValue());
		_Document doc = (_Document) TextDocument.find(m_word.m_docs, file);
		if (doc == null)
			doc = new _Document(m_word, file);
		doc.activate();
		return doc;
	}
}
