// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (jcw.Excel) – nicht das Original.
package jcw.Excel;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.comjni.IUnknown;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jcw.Word.TextDocument;

/** Excel: startet mit new Application() und trägt sich als laufende Instanz ein. */
public class Application extends IUnknown {

	public static final String ClassID = "{00024500-0000-0000-C000-000000000046}";

	/** offene Mappen, die aktive zuletzt */
	final List<TextDocument> m_books = new CopyOnWriteArrayList<>();

	public Application() {
		ComLib.registerActiveObject(ClassID, this);
	}

	public static Application getApplicationFromUnknown(IUnknown unknown) {
		return (Application) unknown;
	}

	/**
	 * Always 16.0 in this stub; Excel reports the version actually installed.
	 */
	public String getVersion() throws ComJniException {
		return "16.0";
	}

	/** Der Stand-in hat kein Fenster. */
	public void setVisible(boolean visible) throws ComJniException {
	}

	/** Die aktive Mappe, null wenn keine offen ist (wie Excel). */
	public _Workbook getActiveWorkbook() throws ComJniException {
		return (_Workbook) TextDocument.active(m_books);
	}

	public Workbooks getWorkbooks() throws ComJniException {
		return new Workbooks(this);
	}

	/** Die Dateiformate von Excel (jcw.Excel.FileConverters). */
	public Object getFileConverters() throws ComJniException {
		return new FileConverters();
	}

	/** Beendet Excel: schließt die offenen Mappen und trägt sich als laufende Instanz aus. */
	public void quit() throws ComJniException {
		for (TextDocument book : m_books)
			book.close();
		ComLib.revokeActiveObject(ClassID, this);
	}

	public Sheets getWorksheets() throws ComJniException {
		return new Sheets(this);
	}

	/** Selektion der aktiven Mappe (jcw.Excel.Selection), null ohne offene Mappe. */
	public Object getSelection() throws ComJniException {
		TextDocument book = TextDocument.active(m_books);
		return book == null ? null : new Selection(book);
	}
}
