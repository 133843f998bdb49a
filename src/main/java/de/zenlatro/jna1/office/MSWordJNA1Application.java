/*
 * Adapts the Word wrapper to BaseApplication's uid-keyed document operations. A lazily created
 * singleton holds a concurrent map from each caller's uid to an ActiveDocument. StartDocument
 * opens a file in a new Word binding and registers it there; the other operations look the uid up
 * and answer with OK or an XML-like warning string. Entries are dropped when a document is closed,
 * freed or found closed, and dropping the last entry tears the singleton down through
 * CloseApplicationServer. Version detection starts a Word binding once, caches its Version string
 * in a static field and quits it again.
 */
package de.zenlatro.jna1.office;

import com.sun.jna.platform.win32.WinDef;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.jna.office.MsWordJNADocument;
import de.zenlatro.jna.office.OleHelper;
import de.zenlatro.jna1.office.MSWord.ActiveDocument;
import de.zenlatro.office.BaseApplication;
import de.zenlatro.office.OfficeInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MSWordJNA1Application extends BaseApplication {
	private static final String OFFICE_VERSION = "Microsoft Word JNA1 Interface";

	public static final String OK = SetJA("");

	/**
	 * Stays null until the first read succeeds, so a failed read is retried on the next call.
	 */
	private static String m_office_version = null;
	private static MSWordJNA1Application m_application_server = null;
	/**
	 * Creates the shared instance on its first call; CloseApplicationServer resets it to null, so
	 * the next call builds a fresh one.
	 */
	public static MSWordJNA1Application GetApplicationServer() {
		if (m_application_server == null) {
			m_application_server = new MSWordJNA1Application();
			LogHelper.Log1("ms word acces via jna1");
		}
		return m_application_server;
	}

	public static void CloseApplicationServer() {
		if (m_application_server != null) {
			m_application_server.CloseAll();
			m_application_server = null;
		}
	}

	/**
	 * Returns false on non-Windows systems before any COM call. If the version read failed, the
	 * version is still null and isEmpty throws; that exception is caught and logged here, and
	 * false is returned.
	 */
	public static boolean IsMSWord() {
		try {
			if (!OfficeInfo.IsWindows())
				return false;

			String version = GetOfficeVersion();
			return !version.isEmpty();
		}
		catch(Throwable e) {
			LogHelper.LogError(e.getLocalizedMessage());
			LogHelper.Error2(e);
		}
		return false;
	}

	/**
	 * Parses the Version string, so "16.0" becomes 16.0; a string that cannot be parsed is caught
	 * and yields 0.0.
	 */
	public static double GetMSWordVersion() {
		try {
			if (!IsMSWord())
				return 0.0d;
			String version = GetOfficeVersion();
			return Double.parseDouble(version);
		}
		catch(Exception e) {
			LogHelper.LogError(e.getLocalizedMessage());
			LogHelper.Error2(e);
		}
		return 0.0d;
	}
	private static String GetOfficeVersion() {
		if (m_office_version == null)
			ReadOfficeVersion();
		return m_office_version;

	}
	/**
	 * Starts a Word binding, reads Version and quits. MSWord.Quit sends Quit only when no
	 * documents are open, and it always releases the binding.
	 */
	private static void ReadOfficeVersion() {
		try {
			OleHelper.OleInit();
			MSWord word = new MSWord();
			m_office_version = word.GetVersion();
			word.Quit();
		} catch (Exception e) {
		    LogHelper.Error("ReadOfficeVersion: ", e);
		}
	}

    /**
     * Maps each caller uid to the document it opened; uids are unique keys, and a second
     * StartDocument for the same uid is refused.
     */
    private final Map<String, ActiveDocument> m_uid_doc_map = new ConcurrentHashMap<>();
	/**
	 * Set by CheckInitWordApp only while the map is empty, so it holds the binding of the first
	 * document of a session.
	 */
	private volatile MSWord m_word = null;

	protected MSWordJNA1Application() {
		InitWord();
	}

	private void ExitWord() {
		if (m_word != null)
			m_word.Quit();
		m_word = null;
	}

	private static void InitWord() {
		OleHelper.OleInit();
	}

	@Override
	public String GetServerName() {
		return OFFICE_VERSION;
	}

	/**
	 * Closes every registered document without saving, empties the map and then quits the tracked
	 * Word binding.
	 */
	protected void CloseAllDocuments() {
		for(MSWord.ActiveDocument word : m_uid_doc_map.values())
			word.Close();
		m_uid_doc_map.clear();
		if (m_word != null)
			m_word.Quit();
		m_word = null;

	}
	/**
	 * CloseApplicationServer calls this on the singleton, which exits Word a second time through
	 * ExitWord and clears the static reference.
	 */
	synchronized void CloseAll() {
		CloseAllDocuments();
		if (m_application_server != null) {
			m_application_server.ExitWord();
			m_application_server = null;
		}
	}

	// read status
	protected boolean IsMSObject(String uid) {
		if (m_uid_doc_map.containsKey(uid)) {
			final ActiveDocument doc_object = m_uid_doc_map.get(uid);
			if (doc_object.IsClosed()) {
				RemoveDocumentFromMap(uid);
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Removing the last entry calls CloseApplicationServer, which then runs CloseAll on the
	 * singleton and quits the tracked Word.
	 */
	private void RemoveDocumentFromMap(String uid) {
		m_uid_doc_map.remove(uid);
		if (m_uid_doc_map.isEmpty()) {
		    CloseApplicationServer();
        }
    }

	/**
	 * Each document gets its own MSWord binding, and the binding is made visible before the file
	 * is opened. Returns null when binding or opening fails.
	 */
	protected MSWord.ActiveDocument CreateWordDocument(String uid, String filename, boolean readonly) {
		try {
			MSWord word = new MSWord();
			CheckInitWordApp(word);
			word.SetVisible(true);
			return word.OpenDocument(filename, readonly);
		} catch (Exception e) {
			LogHelper.Error(e);
		}
		return null;
	}

	@Override
	public int GetStatus(String uid) {
		// IsMSObject has already dropped closed documents, so CLOSED is set only if the document
		// closes between the two checks. For example, a modified read-only document yields
		// NORMAL|MODIFIED|READONLY.
		if (IsMSObject(uid)) {
			int flag = FLAG_STATUS_NORMAL;
			final ActiveDocument doc_object = m_uid_doc_map.get(uid);
			if (doc_object.IsClosed())
				flag |= FLAG_STATUS_CLOSED;
			if (doc_object.IsModified())
				flag |= FLAG_STATUS_MODIFIED;
			if (doc_object.IsReadOnly())
				flag |= FLAG_STATUS_READONLY;
			return flag;
		} else
			return FLAG_STATUS_FREE;
	}

	@Override
	public String SaveDocument(String uid) {
	    // A missing uid and a failed save produce the same warning.
	    String antwort = "<reply>NEIN</reply><warning>SaveDocument: <br>Das Speichern des Dokuments war nicht erfolgreich.</warning>";
		if (m_uid_doc_map.containsKey(uid)) {
			final ActiveDocument doc = m_uid_doc_map.get(uid);
			if(doc.Save())
				return OK;
		}
		return antwort;
	}

	@Override
	public String ShowDocument(String uid) {
	    String antwort = "<reply>NEIN</reply><warning>ShowDocument: <br>Das MS Word Dokument konnten nicht in den Vordergrund gebracht werden.</warning>";
		if (m_uid_doc_map.containsKey(uid)) {
			final ActiveDocument doc = m_uid_doc_map.get(uid);
			// The result of Activate is ignored, so OK is returned whenever the uid is registered.
			doc.Activate();
			return OK;		}
		return antwort;
	}

	@Override
	public String StartDocument(String uid, String filename, boolean readonly) {
	    String antwort = "<reply>NEIN</reply><warning>StartDocument: <br>Auf Ms Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		// The document is registered before activation, and Activate's result does not affect the
		// reply.
		if (!m_uid_doc_map.containsKey(uid)) {
			ActiveDocument word_document = CreateWordDocument(uid, filename, readonly);
			if (word_document != null) {
				m_uid_doc_map.put(uid, word_document);
				word_document.Activate();
				return OK;
			}
		}

		return antwort;
	}

	/**
	 * Called before the new document is put in the map, so an empty map means this binding belongs
	 * to the session's first document.
	 */
	private void CheckInitWordApp(MSWord word) {
		if (m_uid_doc_map.isEmpty())
			m_word = word;
	}

	@Override
	public String StopDocument(String uid) {
		return CloseDocument(uid);
	}

	@Override
	public String CloseDocument(String uid) {
		String antwort = "<reply>NEIN</reply><warning>CloseDocument: <br>Auf Ms Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (m_uid_doc_map.containsKey(uid)) {
			ActiveDocument doc = m_uid_doc_map.get(uid);
			// A failed Close is still accepted if the document turns out to be closed anyway.
			if (!doc.Close() && !doc.IsClosed())
				return antwort;
			RemoveDocumentFromMap(uid);
			return OK;
		}
		return antwort;
	}

	@Override
	public String ExportDocument(String uid, String exportfile, String format) {
	    String antwort = "<reply>NEIN</reply><warning>ExportDocument: <br>Das Dokument konnte nicht unter dem Namen '' gespeichert werden.</warning>";
		try {
			if (m_uid_doc_map.containsKey(uid)) {
				ActiveDocument doc = m_uid_doc_map.get(uid);
				// The format comes from the file extension; any exception along the way is printed
				// and ends in the warning.
				boolean saved = doc.SaveAs(exportfile, GetMSFormat(exportfile));
				return (saved) ? OK : antwort;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return antwort;
	}

	/**
	 * With no dot, lastIndexOf gives -1, so the whole name becomes the suffix. For example,
	 * "Report.PDF" gives "pdf" and the PDF format, while "out.docx" and "out" both fall to the
	 * default format.
	 */
	private WinDef.LONG GetMSFormat(String exportfile) {
		// file extension without the dot
		final String suffix = exportfile.substring(exportfile.lastIndexOf('.') + 1).toLowerCase();
		switch(suffix) {
		case "pdf": return MSWord.wdFormatPDF;
		case "rtf": return MSWord.wdFormatRTF;
		case "html": return MSWord.wdFormatHTML;
		case "doc": return MSWord.wdFormatDocument;
		default:
			return MSWord.wdFormatDocumentDefault;
		}
	}

	@Override
	public String FreeDocument(String uid) {
		// Drops the entry without closing the document in Word.
		String antwort = "<reply>NEIN</reply><warning>FreeDocument: <br>Auf LibreOffice konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (m_uid_doc_map.containsKey(uid)) {
			RemoveDocumentFromMap(uid);
			return OK;
		}
		return antwort;
	}

	@Override
	public boolean IsClient(String uid) {
		return m_uid_doc_map.containsKey(uid);
	}

	@Override
	public boolean IsClosed(String uid) {
		// An unknown uid counts as closed, and a registered document found closed is removed.
		if (m_uid_doc_map.containsKey(uid)) {
			final ActiveDocument doc = m_uid_doc_map.get(uid);
			boolean antwort = doc.IsClosed();
			if (antwort)
				RemoveDocumentFromMap(uid);
			return antwort;
		}
		return true;
	}

	@Override
	public boolean IsError(String uid) {
		// Returns false in both branches.
		boolean antwort = false;
		if (m_uid_doc_map.containsKey(uid)) {
			return antwort;
		}
		return antwort;
	}

	@Override
	public boolean IsFree(String uid) {
		return !m_uid_doc_map.containsKey(uid);
	}

	@Override
	public boolean IsModified(String uid) {
		if (m_uid_doc_map.containsKey(uid)) {
			final ActiveDocument doc = m_uid_doc_map.get(uid);
			return doc.IsModified();
		}
		return false;
	}

	@Override
	public boolean IsReadOnly(String uid) {
		boolean antwort = false;
		if (m_uid_doc_map.containsKey(uid)) {
			final ActiveDocument doc = m_uid_doc_map.get(uid);
			antwort = doc.IsReadOnly();
			return antwort;
		}
		return antwort;
	}

	public boolean IsOfficeApplication() {
		return true;
	}

	@Override
	public String InsertStringAtCursorPos(String uid, String text) {
	    String antwort = "<reply>NEIN</reply><warning>InsertStringAtCursorPos: <br>Auf Ms Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		// ActiveDocument.InsertText activates the document first and then types at Word's
		// selection.
		if (m_uid_doc_map.containsKey(uid)) {
			final ActiveDocument doc = m_uid_doc_map.get(uid);
			if (doc.InsertText(text))
				return OK;
		}

		return antwort;
	}

	@Override
	public String PrintDocument(String uid) {
		return "<reply>NEIN</reply><warning>PrintDocument: <br>Derzeit nicht implementiert für JNA1 Interface.</warning>";
	}

	/**
	 * An extension counts as supported when MsWordJNADocument.GetSaveFormat returns a non-null
	 * format for it.
	 */
	public static boolean IsMSWordExtension(String extension) {
		return MsWordJNADocument.GetSaveFormat(extension) != null;
	}

}
