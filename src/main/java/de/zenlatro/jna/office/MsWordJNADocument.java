/*
 * Wraps one Word document opened over COM and exposes open, show, save, export, text insertion and
 * close. StartDocument or the three-argument ExportDocument must run first, since they set m_doc;
 * until then each operation returns the plain already-closed message. Every operation catches any
 * COM failure and uses MSOfficeJNAHelper to sort it into Word closed, document closed, busy with a
 * dialog, Word error code, or other. The first two cases set m_doc_closed, and later calls then
 * skip COM entirely.
 */
package de.zenlatro.jna.office;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.jna.office.word.ComIApplication;
import de.zenlatro.jna.office.word.ComIDocument;
import de.zenlatro.jna.office.word.ComISelection;
import de.zenlatro.jna.office.word.WdSaveFormat;
import de.zenlatro.office.BaseApplication;
import de.zenlatro.office.IWordDocument;

public class MsWordJNADocument implements IWordDocument
{
	ComIApplication m_word = null;
	/**
	 * Null until a document is opened; together with m_doc_closed it decides whether any COM call
	 * is made.
	 */
	ComIDocument    m_doc = null;
	private String m_filename = "";
	private String m_uid = "";
	/**
	 * Latches true once a close succeeds or a COM error shows that Word or the document is gone;
	 * only the three-argument ExportDocument resets it.
	 */
	private boolean m_doc_closed = false;
	private boolean m_read_only = false;

	MsWordJNADocument(ComIApplication word)
	{
		m_word = word;
	}

	/**
	 * Closes without saving changes, since Close gets false. Every failure returns SetJA with a
	 * warning or error text, except a busy dialog, which yields SetNEIN and leaves the document
	 * marked open so a later call can retry.
	 */
	public String CloseDocument()
	{
		if (m_doc!=null && !m_doc_closed)
		{
			try
			{
				m_doc.Saved();
				m_doc.Close(false);
				m_doc_closed = true;
				return BaseApplication.SetJA("");
			}
			catch (Throwable e)
			{
				if (MSOfficeJNAHelper.IsWordClosed(e))
				{
					m_doc_closed = true;
					return BaseApplication.SetJA(BaseApplication.SetWarning("", "Die Anwendung Microsoft Word wurde bereits geschlossen."));
				}
				else if (MSOfficeJNAHelper.IsDocumentClosed(e))
				{
					m_doc_closed = true;
					return BaseApplication.SetJA(BaseApplication.SetWarning("", String.format("Das Dokument '%s' wurde bereits geschlossen.", BaseApplication.GetSmartFilename(m_filename))));
				}
				else if (MSOfficeJNAHelper.IsBusy(e))
					return BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("In dem Dokument '%s' ist gerade ein Dialog geöffnet, es kann daher nicht geschlossen werden.", BaseApplication.GetSmartFilename(m_filename))));
				else if (MSOfficeJNAHelper.GetWordErrorCode(e) != 0)
					return BaseApplication.SetJA(BaseApplication.SetError("", String.format("Word hat beim Schließen folgende Fehlernummer zurückgegeben: %s", e.getLocalizedMessage())));
				else
					return BaseApplication.SetJA(BaseApplication.SetError("", String.format("Beim Schließen des Dokuments ist folgender Fehler aufgetreten: %s", e.getLocalizedMessage())));
			}
		}

		return "Das Dokument ist bereits geschlossen.";
	}


	/**
	 * Saves a copy under exportfile in the format chosen by GetSaveFormat; an unknown format
	 * yields SetNEIN with a warning, and Word is not called.
	 */
	public String ExportDocument(String exportfile, String format)
	{
		if (m_doc!=null && !m_doc_closed)
		{
			try
			{
				// Word gets Windows separators, e.g. "C:/out/a.pdf" becomes "C:\out\a.pdf".
				exportfile = exportfile.replace("/", "\\");

				WdSaveFormat wd_save_format = GetSaveFormat(format);
				if (wd_save_format != null)
				{
					m_doc.SaveAs(exportfile, wd_save_format);
					return BaseApplication.SetJA("");
				}
				else
				{
					return BaseApplication.SetNEIN(BaseApplication.SetWarning("", MSOfficeJNAHelper.Format("Das Format '%s' wird nicht unterstützt", format)));
				}
			}
			catch (Throwable e)
			{
				// Unlike CloseDocument and ShowDocument, every failure category here returns
				// SetNEIN.
				if (MSOfficeJNAHelper.IsWordClosed(e))
				{
					m_doc_closed = true;
					return BaseApplication.SetNEIN(BaseApplication.SetWarning("", "Die Anwendung Microsoft Word wurde bereits geschlossen."));
				}
				else if (MSOfficeJNAHelper.IsDocumentClosed(e))
				{
					m_doc_closed = true;
					return BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("Das Dokument '%s' wurde bereits geschlossen und kann nicht mehr gespeichert werden.", BaseApplication.GetSmartFilename(m_filename))));
				}
				else if (MSOfficeJNAHelper.IsBusy(e))
					return BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("In dem Dokument '%s' ist gerade ein Dialog geöffnet. Zenlatro kann das Dokument derzeit nicht speichern.", BaseApplication.GetSmartFilename(m_filename))));
				else if (MSOfficeJNAHelper.GetWordErrorCode(e) != 0)
					return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Word hat beim Speichern folgende Fehlernummer zurückgegeben: %s", e.getLocalizedMessage())));
				else
					return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Beim Speichern des Dokuments ist folgender Fehler aufgetreten: %s", e.getLocalizedMessage())));
			}
		}

		return "Das Dokument ist bereits geschlossen.";
	}

	/**
	 * Maps a suffix case-insensitively, e.g. "PDF" lowercases to "pdf" and gives wdFormatPDF. Any
	 * other suffix, including one with a leading dot, returns null, and a null format throws
	 * NullPointerException at toLowerCase.
	 */
	public static WdSaveFormat GetSaveFormat(String format)
	{
		format = format.toLowerCase();
		switch (format)
		{
			case "rtf": return WdSaveFormat.wdFormatRTF;
			case "pdf": return WdSaveFormat.wdFormatPDF;
			case "docx": return WdSaveFormat.wdFormatDocumentDefault;
			case "doc": return WdSaveFormat.wdFormatDocument97;
			case "html": return WdSaveFormat.wdFormatFilteredHTML;
			case "txt": return WdSaveFormat.wdFormatText;
		}

		return null;
	}


	/**
	 * Returns an empty string and touches neither Word nor the fields.
	 */
	public String FreeDocument()
	{
		return "";
	}

	/**
	 * Reports true without COM when no document is open or it is already marked closed; otherwise
	 * probes Word by reading the document name.
	 */
	public boolean IsClosed()
	{
		if (m_doc==null || m_doc_closed)
			return true;
		
		try
		{
			m_doc.Name();
		}
		catch (Throwable e)
		{
			// Only a failure classified as a closed Word document latches m_doc_closed; any other
			// probe error is ignored, and the document still counts as open.
			if (MSOfficeJNAHelper.IsWordDocClosed(e))
			{
				m_doc_closed = true;
				return true;
			}
		}

		return false;
	}

	/**
	 * Modified means Word's Saved flag is false. No open document, a document found closed during
	 * the query, or any other COM failure all count as unmodified.
	 */
	public boolean IsModified()
	{
		if (m_doc==null || m_doc_closed)
			return false;

		try
		{
			return !m_doc.Saved();
		}
		catch (Throwable e)
		{
			if (MSOfficeJNAHelper.IsWordDocClosed(e))
			{
				m_doc_closed = true;
				return false;
			}
		}

		return false;

	}
	
	public String PrintDocument() {
		return null;
	}

	/**
	 * Calls Save only when Word reports unsaved changes, so an unchanged document returns SetJA
	 * without writing; error handling matches ExportDocument.
	 */
	public String SaveDocument()
	{
		if (m_doc!=null && !m_doc_closed)
		{
			try
			{
				if (!m_doc.Saved())
					m_doc.Save();

				return BaseApplication.SetJA("");
			}
			catch (Throwable e)
			{
				if (MSOfficeJNAHelper.IsWordClosed(e))
				{
					m_doc_closed = true;
					return BaseApplication.SetNEIN(BaseApplication.SetWarning("", "Die Anwendung Microsoft Word wurde bereits geschlossen."));
				}
				else if (MSOfficeJNAHelper.IsDocumentClosed(e))
				{
					m_doc_closed = true;
					return BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("Das Dokument '%s' wurde bereits geschlossen und kann nicht mehr gespeichert werden.", BaseApplication.GetSmartFilename(m_filename))));
				}
				else if (MSOfficeJNAHelper.IsBusy(e))
					return BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("In dem Dokument '%s' ist gerade ein Dialog geöffnet. Zenlatro kann das Dokument derzeit nicht speichern.", BaseApplication.GetSmartFilename(m_filename))));
				else if (MSOfficeJNAHelper.GetWordErrorCode(e) != 0)
					return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Word hat beim Speichern folgende Fehlernummer zurückgegeben: %s", e.getLocalizedMessage())));
				else
					return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Beim Speichern des Dokuments ist folgender Fehler aufgetreten: %s", e.getLocalizedMessage())));
			}
		}

		return "Das Dokument ist bereits geschlossen.";
	}

	/**
	 * Brings Word and the document to the front. As in CloseDocument, only a busy dialog yields
	 * SetNEIN; all other failures return SetJA with a warning or error.
	 */
	public String ShowDocument()
	{
		if (m_doc!=null && !m_doc_closed)
		{
			try
			{
				ActivateDocument();

				return BaseApplication.SetJA("");
			}
			catch (Throwable e)
			{
				if (MSOfficeJNAHelper.IsWordClosed(e))
				{
					m_doc_closed = true;
					return BaseApplication.SetJA(BaseApplication.SetWarning("", "Die Anwendung Microsoft Word wurde bereits geschlossen."));
				}
				else if (MSOfficeJNAHelper.IsDocumentClosed(e))
				{
					m_doc_closed = true;
					return BaseApplication.SetJA(BaseApplication.SetWarning("", String.format("Das Dokument '%s' wurde bereits geschlossen und kann nicht mehr angezeigt werden.", BaseApplication.GetSmartFilename(m_filename))));
				}
				else if (MSOfficeJNAHelper.IsBusy(e))
					return BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("In dem Dokument '%s' ist gerade ein Dialog geöffnet. Das Dokument kann gerade nicht angezeigt werden.", BaseApplication.GetSmartFilename(m_filename))));
				else if (MSOfficeJNAHelper.GetWordErrorCode(e) != 0)
					return BaseApplication.SetJA(BaseApplication.SetError("", String.format("Word hat folgende Fehlernummer zurückgegeben: %s", e.getLocalizedMessage())));
				else
					return BaseApplication.SetJA(BaseApplication.SetError("", String.format("Beim Anzeigen des Dokuments ist folgender Fehler aufgetreten: %s", e.getLocalizedMessage())));
			}
		}

		return "Das Dokument ist bereits geschlossen.";
	}

	/**
	 * Activates the application, makes it visible and then activates this document, so this
	 * document's window, and with it Word's selection, becomes the current one.
	 */
	private void ActivateDocument()
	{
		m_word.Activate();
		m_word.setVisible(true);
		m_doc.Activate();
	}

	/**
	 * Records uid, filename and the read-only flag before opening, so GetUid, IsReadOnly and the
	 * error texts see them even when the open fails. Success returns SetJA; each failure returns
	 * SetNEIN with an error.
	 */
	public String StartDocument(String uid, String filename, boolean readonly)
	{
		m_uid = uid;
		m_filename = filename;
		m_read_only = readonly;

		try
		{
			filename = m_filename.replace("/", "\\");
			m_doc = m_word.getDocuments().Open(filename, false, readonly);
			m_doc.Saved();
			m_doc.Activate();
			m_word.setVisible(true);
		}
		catch (Throwable e)
		{
			if (MSOfficeJNAHelper.IsWordClosed(e))
				return BaseApplication.SetNEIN(BaseApplication.SetError("", "Word wurde geschlossen und kann nicht gestartet werden."));
			else
			{
				// Reports the numeric Word error code when a nonzero one is extracted, otherwise
				// the exception message.
				int word_error_code = MSOfficeJNAHelper.GetWordErrorCode(e);
				if (word_error_code != 0)
					return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Word hat den Start des Dokuments '%s' mit der Fehlernummer %s verweigert", BaseApplication.GetSmartFilename(m_filename), word_error_code)));
				else
					return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Word hat den Start des Dokuments '%s' mit der Fehlermeldung %s verweigert", BaseApplication.GetSmartFilename(m_filename), e.getMessage())));
			}
		}

		return BaseApplication.SetJA("");
	}

	/**
	 * Opens docxfile, runs the two-argument ExportDocument with suffix as the format, then closes
	 * the document. Opening failures are logged and rethrown; any export answer other than
	 * SetJA(""), warnings included, becomes the message of a new Exception.
	 */
	public void ExportDocument(String docxfile, String destfile, String suffix) throws Exception
	{
		m_filename = docxfile;
		try
		{
			String filename = m_filename.replace("/", "\\");
			m_doc = m_word.getDocuments().Open(filename);
			// Resets the closed latch so an instance closed earlier can be reused for this
			// conversion.
			m_doc_closed = false;
		}
		catch (Exception e)
		{
			LogHelper.LogError(String.format("Word hat den Start des Dokuments '%s' mit der Fehlermeldung %s verweigert", BaseApplication.GetSmartFilename(m_filename), e.getMessage()));
			throw e;
		}

		String antwort = ExportDocument(destfile, suffix);

		// Runs before the check below so the document is closed even when the export failed; its
		// own result is ignored.
		CloseDocument();

		if (!BaseApplication.SetJA("").equals(antwort))
			throw new Exception(antwort);
	}

	public String GetUid() { return m_uid; }

	public boolean IsReadOnly() { return m_read_only; }

	public boolean IsError() { return false; }

	/**
	 * Activates this document first so Word's selection lies in it. A null selection returns a
	 * plain message instead of a SetNEIN result.
	 */
	public String InsertStringAtCursorPos(String text)
	{
		if (m_doc!=null && !m_doc_closed)
		{
			try
			{
				ActivateDocument();

				ComISelection selection = m_word.getSelection();
				if (selection != null)
				{
					selection.TypeText(text);
				}
				else
					return "Kein Zugriff auf den aktuellen Cursor";

				return BaseApplication.SetJA("");
			}
			catch (Throwable e)
			{
				if (MSOfficeJNAHelper.IsWordClosed(e))
				{
					m_doc_closed = true;
					return BaseApplication.SetNEIN(BaseApplication.SetWarning("", "Die Anwendung Microsoft Word wurde bereits geschlossen."));
				}
				else if (MSOfficeJNAHelper.IsDocumentClosed(e))
				{
					m_doc_closed = true;
					return BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("Das Dokument '%s' wurde bereits geschlossen, es kann nichts mehr eingefügt werden.", BaseApplication.GetSmartFilename(m_filename))));
				}
				else if (MSOfficeJNAHelper.IsBusy(e))
					return BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("In dem Dokument '%s' ist gerade ein Dialog geöffnet. Zenlatro kann keine Inhalte einfügen.", BaseApplication.GetSmartFilename(m_filename))));
				else if (MSOfficeJNAHelper.GetWordErrorCode(e) != 0)
					return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Word hat beim Einfügen folgende Fehlernummer zurückgegeben: %s", e.getLocalizedMessage())));
				else
					return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Beim Einfügen des Dokuments ist folgender Fehler aufgetreten: %s", e.getLocalizedMessage())));
			}
		}

		return "Das Dokument ist bereits geschlossen.";
	}

}
