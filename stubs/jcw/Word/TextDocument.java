// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (jcw.Word) – nicht das Original.
package jcw.Word;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.IUnknown;
import com.inzoom.comjni.Variant;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Gemeinsamer Teil von Word-Dokument (_Document) und Excel-Mappe (_Workbook) im Stand-in:
 * eine echte Datei, als Text (UTF-8) gelesen und geschrieben. Windows-Pfade (\) werden als / gelesen.
 */
public abstract class TextDocument extends IUnknown {

	/** RPC_E_DISCONNECTED: das Dokument ist bereits geschlossen */
	public static final int RPC_E_DISCONNECTED = -2147417848;
	/** DISP_E_EXCEPTION: allgemeiner Fehler der Anwendung (Datei fehlt, schreibgeschützt ...) */
	public static final int DISP_E_EXCEPTION = -2147352567;

	/** offene Dokumente der Anwendung, das aktive zuletzt */
	private final List<TextDocument> m_open;
	private Path m_path;
	private final StringBuilder m_text;
	private boolean m_saved = true;
	private boolean m_closed = false;
	protected boolean m_read_only = false;
	/** Selektion */
	private int m_start = 0;
	private int m_end = 0;

	protected TextDocument(List<TextDocument> open, String file) throws ComJniException {
		m_path = toPath(file);
		try {
			m_text = new StringBuilder(new String(Files.readAllBytes(m_path), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ComJniException("Die Datei wurde nicht gefunden: " + file, DISP_E_EXCEPTION);
		}
		m_open = open;
		m_open.add(this);
	}

	private static Path toPath(String file) {
		return Paths.get(file.replace('\\', '/')).toAbsolutePath().normalize();
	}

	/** Liefert das offene Dokument der Datei oder null */
	public static TextDocument find(List<TextDocument> open, String file) {
		for (TextDocument doc : open)
			if (doc.m_path.equals(toPath(file)))
				return doc;
		return null;
	}

	/** Liefert das aktive Dokument oder null */
	public static TextDocument active(List<TextDocument> open) {
		return open.isEmpty() ? null : open.get(open.size() - 1);
	}

	protected void checkOpen() throws ComJniException {
		if (m_closed)
			throw new ComJniException("Das Objekt ist nicht mehr mit seinen Clients verbunden", RPC_E_DISCONNECTED);
	}

	public void setSaved(boolean saved) throws ComJniException {
		checkOpen();
		m_saved = saved;
	}

	public boolean getSaved() throws ComJniException {
		checkOpen();
		return m_saved;
	}

	public String getName() throws ComJniException {
		checkOpen();
		return m_path.getFileName().toString();
	}

	public void activate() throws ComJniException {
		checkOpen();
		m_open.remove(this);
		m_open.add(this);
	}

	public void close() throws ComJniException {
		checkOpen();
		m_closed = true;
		m_open.remove(this);
	}

	public void save() throws ComJniException {
		checkOpen();
		write(m_path);
	}

	/** Schreibt den Text in die neue Datei, die fortan die Datei des Dokuments ist; das Format bleibt Text. */
	public void saveAs(Variant[] file, Variant[] format) throws ComJniException {
		checkOpen();
		Path path = toPath(String.valueOf(file[0].getValue()));
		write(path);
		m_path = path;
	}

	private void write(Path path) throws ComJniException {
		try {
			Files.write(path, m_text.toString().getBytes(StandardCharsets.UTF_8));
			m_saved = true;
		} catch (IOException e) {
			throw new ComJniException("Die Datei kann nicht gespeichert werden: " + path, DISP_E_EXCEPTION);
		}
	}

	/** Ersetzt die Selektion durch den Text, die Selektion umfasst danach den Text (Selection.setText). */
	void setText(String text) throws ComJniException {
		checkOpen();
		if (m_read_only)
			throw new ComJniException("Das Dokument ist schreibgeschützt", DISP_E_EXCEPTION);
		m_text.replace(m_start, m_end, text);
		m_end = m_start + text.length();
		m_saved = false;
	}

	int getEnd() throws ComJniException {
		checkOpen();
		return m_end;
	}

	void setStart(int start) throws ComJniException {
		checkOpen();
		m_start = Math.max(0, Math.min(start, m_text.length()));
		m_end = Math.max(m_start, m_end);
	}
}
