// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (jcw.Word) – nicht das Original.
package jcw.Word;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.comjni.IUnknown;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Word: startet mit new Application() und trägt sich als laufende Instanz ein. */
public class Application extends IUnknown {

	public static final String ClassID = "{000209FF-0000-0000-C000-000000000046}";

	/** offene Dokumente, das aktive zuletzt */
	final List<TextDocument> m_docs = new CopyOnWriteArrayList<>();

	public Application() {
		ComLib.registerActiveObject(ClassID, this);
	}

	public static Application getApplicationFromUnknown(IUnknown unknown) {
		return (Application) unknown;
	}

	/**
	 * Always 16.0 in this stub; Word reports the version actually installed.
	 */
	public String getVersion() throws ComJniException {
		return "16.0";
	}

	public FileConverters getFileConverters() throws ComJniException {
		return new FileConverters();
	}

	public Documents getDocuments() throws ComJniException {
		return new Documents(this);
	}

	/** Der Stand-in hat kein Fenster. */
	public void setVisible(boolean visible) throws ComJniException {
	}

	/** Der Stand-in hat kein Fenster. */
	public void activate() throws ComJniException {
	}

	/** Beendet Word: schließt die offenen Dokumente und trägt sich als laufende Instanz aus. */
	public void quit() throws ComJniException {
		for (TextDocument doc : m_docs)
			doc.close();
		ComLib.revokeActiveObject(ClassID, this);
	}

	/** Selektion des aktiven Dokuments; ohne offenes Dokument ein Fehler (wie Word). */
	public Selection getSelection() throws ComJniException {
		TextDocument doc = TextDocument.active(m_docs);
		if (doc == null)
			throw new ComJniException("Kein Dokument geöffnet", TextDocument.DISP_E_EXCEPTION);
		return new Selection(doc);
	}
}
