/*
 * Wraps a MacExcelStub for one workbook behind IExcelDocument, turning each stub call into a
 * status string built with BaseApplication.SetJA or SetNEIN. StartDocument must run first: it
 * records uid, filename and read-only flag, then creates and opens the stub that every other
 * stub-backed method uses. m_doc_closed is set only by a successful CloseDocument; after that,
 * export, save, show and insert return a plain already-closed message without touching the stub.
 * Failures are caught and returned as status strings rather than thrown.
 */
package de.zenlatro.office;

import de.zenlatro.office.macosa.MacExcelStub;

import java.io.File;

public class MsMacExcelDocument implements IExcelDocument {

	private String m_filename = "";
	private String m_uid = "";
	/**
	 * Set only after Close returned without error; once true it short-circuits export, save, show
	 * and insert.
	 */
	private boolean  m_doc_closed = false;
	/**
	 * Only stored and reported by IsReadOnly; it is not passed to the stub.
	 */
	private boolean  m_read_only = false;
	
	MacExcelStub m_excel_stub;
	
	public MsMacExcelDocument() {
		
	}

	@Override
	public String StartDocument(String uid, String filename, boolean readonly) {
		m_uid = uid;
		m_filename = filename;
		m_read_only = readonly;				

		try {
			m_excel_stub = new MacExcelStub(new File(m_filename));
			// If Open throws, the field still refers to the new stub, so later calls reach an
			// unopened stub.
			m_excel_stub.Open();
			return BaseApplication.SetJA("");
		}
		catch(Throwable e) {
			return BaseApplication.SetNEIN(BaseApplication.SetError("", "Beim Öffnen von Excel ist ein Fehler aufgetreten."));
		}
	}

	@Override
	public String GetUid() {
		return m_uid;
	}

	@Override
	public String ExportDocument(String exportfile, String format) {
		// Unlike the other outcomes, this message is not wrapped by SetJA or SetNEIN.
		if (m_doc_closed==true)
			return "Das Dokument ist bereits geschlossen.";
		
		try {				
			m_excel_stub.SaveAs(exportfile, format);
			return BaseApplication.SetJA("");				
		}
		catch (Throwable e) {
			return (BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Beim Speichern des Dokuments ist eine unbekannte Ausnahme aufgetreten"))));
		}					
	}

	@Override
	public String CloseDocument() {
		if (m_doc_closed==true)
			return "Das Dokument ist bereits geschlossen.";
		
		try {		
			m_excel_stub.Close();
			// Set after Close returns, so when Close throws the flag stays false and a later call
			// tries Close again.
			m_doc_closed = true;
			return BaseApplication.SetJA("");
		}
		catch(Throwable e) {
			return BaseApplication.SetJA(BaseApplication.SetError("", String.format("Beim Schließen des Dokuments ist eine unbekannte Ausnahme aufgetreten")));						
		}		
	}

	@Override
	public String FreeDocument() {
		return "";		
	}

	@Override
	public boolean IsClosed() {
		try {	
			// The answer comes from the stub, not from m_doc_closed; if the stub throws, or is
			// still null before StartDocument, the exception is swallowed and the method reports
			// not closed.
			return !m_excel_stub.IsOpen();
		}
		catch(Exception e) {
			
		}
		
		return false;		
	}

	@Override
	public boolean IsModified() {
		try {
			// Any exception from the stub is swallowed and reported as unmodified.
			return m_excel_stub.IsModified();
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
			m_excel_stub.Save();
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
			m_excel_stub.Open();
			return BaseApplication.SetJA("");
		}
		catch(Throwable e) {
			return BaseApplication.SetNEIN(BaseApplication.SetError("", "Beim Öffnen von Excel ist ein Fehler aufgetreten."));
		}		
	}

	@Override
	public boolean IsReadOnly() {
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
			this.m_excel_stub.InsertText(text);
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
