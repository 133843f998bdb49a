/*
 * Wraps a MacWordStub for one Word document behind IWordDocument, turning stub calls into status
 * strings built with BaseApplication.SetJA or SetNEIN. A stub is bound either by StartDocument,
 * which also records uid and read-only flag, or by the three-argument ExportDocument, which opens
 * a file only to save it under another format and closes it again. m_doc_closed, set by a
 * successful CloseDocument, blocks later export, save, show and insert with a plain message. Until
 * one of those two methods runs, m_word_stub is null.
 */
package de.zenlatro.office;

import de.zenlatro.office.macosa.MacWordStub;

import java.io.File;

public class MsMacWordDocument implements IWordDocument {

	private String m_filename = "";
	private String m_uid = "";
	private boolean  m_doc_closed = false;
	private boolean  m_read_only = false;

	/**
	 * Null until StartDocument or the three-argument ExportDocument creates it; each such call
	 * replaces it.
	 */
	MacWordStub m_word_stub = null;
	
	public MsMacWordDocument() {}

	@Override
	public void ExportDocument(String docxfile, String destfile, String suffix) throws  Exception
	{
		// Overwrites any filename set by StartDocument, so this instance now refers to the export
		// source.
		m_filename = docxfile;
		m_word_stub = new MacWordStub(new File(m_filename));
		// Reset so the final CloseDocument closes the new stub instead of returning the
		// already-closed message.
		m_doc_closed = false;
		// Open sits outside the try: if it throws, the exception reaches the caller and no close
		// is attempted.
		m_word_stub.Open();
		try {
			// A SaveAs exception propagates to the caller, but only after the finally block has
			// run CloseDocument.
			m_word_stub.SaveAs(destfile, suffix);
		}
		finally {
			// The status string from CloseDocument is discarded, so close problems never reach
			// this method's caller.
			CloseDocument();
		}
	}

	@Override
	public String CloseDocument() {
		if (m_doc_closed==true) {
			return ("Das Dokument ist bereits geschlossen.");
		}
		
		try {		
			m_word_stub.Close();
			// Set after Close returns; if Close throws the flag stays false and a later call tries
			// again.
			m_doc_closed = true;
			return BaseApplication.SetJA("");								
		}
		catch(Throwable e) {
			return BaseApplication.SetJA(BaseApplication.SetError("", String.format("Beim Schließen des Dokuments ist eine unbekannte Ausnahme aufgetreten")));						
		}
	}

	@Override
	public String ExportDocument(String exportfile, String format)
	{
		if (m_doc_closed==true)
			return "Das Dokument ist bereits geschlossen.";

		try {
			m_word_stub.SaveAs(exportfile, format);
			return BaseApplication.SetJA("");		
		} catch (Throwable e) {
			return (BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Beim Speichern des Dokuments ist eine unbekannte Ausnahme aufgetreten"))));
		}
	}

	@Override
	public String FreeDocument() {
		return "";
	}

	@Override
	public boolean IsClosed() {
		try {	
			// Asks the stub instead of m_doc_closed; an exception, including a null stub before
			// any open, falls through to not closed.
			return !m_word_stub.IsOpen();
		}
		catch(Exception e) {
		}
		
		return false;
	}

	@Override
	public boolean IsModified() {
		try {
			return m_word_stub.IsModified();
		}
		catch(Exception e) {
		}
		
		return false;		
	}

	@Override
	public String SaveDocument() {
		if (m_doc_closed==true)
			return "Das Dokument ist bereits geschlossen.";
		
		try {		
			m_word_stub.Save();
			return BaseApplication.SetJA("");						
		}	
		catch (Exception e) {
			return (BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Beim Speichern des Dokuments ist eine unbekannte Ausnahme aufgetreten"))));
		}
	}

	@Override
	public String ShowDocument() {
		if (m_doc_closed==true)
			return "Das Dokument ist bereits geschlossen.";		
		
		try {		
			// Showing reuses the stub's Open, the same call StartDocument makes.
			m_word_stub.Open();
			return BaseApplication.SetJA("");
		}
		catch(Throwable e) {
			return BaseApplication.SetNEIN(BaseApplication.SetError("", "Beim Öffnen von Word ist ein Fehler aufgetreten."));
		}
		
	}

	@Override
	public String StartDocument(String uid, String filename, boolean readonly) {
		m_uid = uid;
		m_filename = filename;
		m_read_only = readonly;				

		try {						
			m_word_stub = new MacWordStub(new File(m_filename));	
			m_word_stub.Open();
			return  BaseApplication.SetJA("");				
		}
		catch(Throwable e) {
			return BaseApplication.SetNEIN(BaseApplication.SetError("", "Beim Öffnen von Word ist ein Fehler aufgetreten."));
		}
	}

	@Override
	public String GetUid() {
		return m_uid;
	}
	
	@Override
	public boolean IsReadOnly()
	{
		return m_read_only;
	}
	
	@Override
	public boolean IsError() {
		return false;
	}

	@Override
	public String InsertStringAtCursorPos(String text) {
		if (m_doc_closed==true)
			return "Das Dokument ist bereits geschlossen.";
		
		try {			
			this.m_word_stub.InsertText(text);
			return BaseApplication.SetJA("");
		}
		catch(Throwable e) {
			return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Beim Einfügen von Text ist eine unbekannte Ausnahme aufgetreten")));						
		}			
	}

	@Override
	public String PrintDocument() {
		
		
		// Printing performs no action and reports an empty string.
		return "";
	}

}
