/*
 * Wraps one Excel workbook opened through a JNA COM ComIApplication and implements IExcelDocument
 * with string replies built by SetJA, SetNEIN, SetWarning and SetError. StartDocument has to run
 * first: it stores the uid, filename and read-only flag and opens the workbook. Until then, or
 * once the workbook is marked closed, the other operations return a plain message. Most operations
 * map COM failures through MSOfficeJNAHelper.GetExcelErrorCode: ERR_EXCEL_CLOSED sets the closed
 * flag for good, ERR_XLS_DIALOG is treated as a temporary refusal while a dialog is open, and
 * other codes are reported by number or by exception message.
 */
package de.zenlatro.jna.office;

import static de.zenlatro.office.BaseApplication.SetError;
import static de.zenlatro.office.BaseApplication.SetJA;
import static de.zenlatro.office.BaseApplication.SetNEIN;
import static de.zenlatro.office.BaseApplication.SetWarning;

import com.sun.jna.platform.win32.COM.COMException;
import com.sun.jna.platform.win32.Variant;

import de.zenlatro.jna.office.excel.ComIApplication;
import de.zenlatro.jna.office.excel.ComIRange;
import de.zenlatro.jna.office.excel.ComIWorkbook;
import de.zenlatro.office.IExcelDocument;

public class MsExcelJNADocument implements IExcelDocument
{
	/**
	 * Excel application passed in by the creator; m_xls stays null until StartDocument opens a
	 * workbook.
	 */
	ComIApplication m_excel = null;
	ComIWorkbook m_xls = null;
	private String m_filename = "";
	private String m_uid = "";
	/**
	 * Once set to true it is never reset, so every later operation treats the workbook as gone
	 * without calling COM.
	 */
	private boolean m_xls_closed = false;
	/**
	 * Holds the flag requested in StartDocument; IsReadOnly returns it without asking Excel.
	 */
	private boolean m_read_only = false;

	/**
	 * Opens nothing; StartDocument must follow before any other operation can succeed.
	 */
	MsExcelJNADocument(ComIApplication excel)
	{
		m_excel = excel;
	} 
	
	@Override
	public boolean IsError() {

		return false;
	}
	
	@Override
	public String CloseDocument() 
	{	
		// Returns a bare message, not a SetJA or SetNEIN reply, when nothing is open.
		if (m_xls == null || m_xls_closed){
			return "Das Workbook ist bereits geschlossen.";
		}
		try 
		{							
			m_xls.Saved();			
			// The false argument closes the workbook without saving, so unsaved edits are
			// discarded.
			m_xls.Close(false);	
			m_xls_closed = true;
			return SetJA("");
		}
		catch (Throwable e){
			// A closed Excel counts as success, an open dialog blocks closing with NEIN, and any
			// other error still returns JA with an error part.
			int err_code = MSOfficeJNAHelper.GetExcelErrorCode(e);
			if (err_code == ERR_EXCEL_CLOSED){ //Das COM-Objekt ist nicht mehr verbunden
				m_xls_closed = true;
				return SetJA(SetWarning("","Die Anwendung Microsoft Excel wurde bereits geschlossen."));
			}
			if (err_code == ERR_XLS_DIALOG){ //Ein Aufruf wurde abgewiesen.. (Dialog of)
				return SetNEIN(SetWarning("",String.format("In dem Dokument %s ist gerade ein Dialog geöffnet, es kann daher nicht geschlossen werden.",m_filename)));
			}			
			// When the code is 0, the exception message is reported in place of the number.
			String err_text = (err_code == 0 ? e.getMessage() : Integer.toString(err_code));
			return SetJA(SetError("",String.format("Excel hat beim Schließen folgenden Fehler zurückgegeben: %s",err_text)));
		}
	}  
	
	@Override
	public String ExportDocument(String exportfile, String format) {
		if (m_xls == null || m_xls_closed){
			return "Das Dokument ist bereits geschlossen.";
		}
		try 
		{			
			// Converts the path to backslash separators before handing it to Excel, so
			// c:/out/a.pdf becomes c:\out\a.pdf.
			exportfile = exportfile.replace("/", "\\");
			// Matches the format without regard to case. For example, "PDF" takes the
			// ExportAsFixedFormat branch, while "docx" falls through to the NEIN warning.
			switch (format.toLowerCase())
			{
				case "pdf": m_xls.ExportAsFixedFormat(0, exportfile); break; // xlTypePDF
				case "xlsx": m_xls.SaveAs(exportfile, 51); break; // xlOpenXMLWorkbook
				case "xls": m_xls.SaveAs(exportfile, 56); break; // xlExcel8
				case "csv": m_xls.SaveAs(exportfile, 6); break; // xlCSV
				case "html": m_xls.SaveAs(exportfile, 44); break; // xlHtml
				default: return SetNEIN(SetWarning("",String.format("Das Exportformat '%s' wird nicht unterstützt",format.toLowerCase())));
			}
			return SetJA("");
		}
		catch (Throwable e){
			int err_code = MSOfficeJNAHelper.GetExcelErrorCode(e);
			if (err_code == ERR_EXCEL_CLOSED){ //Das COM-Objekt ist nicht mehr verbunden
				m_xls_closed = true;
				return SetNEIN(SetWarning("",String.format("Das Dokument %s ist bereits geschlossen und kann nicht mehr gespeichert werden",m_filename)));
			}
			if (err_code == ERR_XLS_DIALOG){ //Ein Aufruf wurde abgewiesen.. (Dialog of)
				return SetNEIN(SetWarning("",String.format("In dem Dokument %s ist gerade eine Dialog geöffnet. Zenlatro kann das Dokument derzeit nicht speichern",m_filename)));
			}
			String err_text = (err_code == 0 ? e.getMessage() : Integer.toString(err_code));
			return SetNEIN(SetError("",String.format("Excel hat beim Speichern folgenden Fehler zurückgegeben: %s",err_text)));
		}		
	}
	
	@Override
	public String FreeDocument() {
		return null;
	}

	@Override
	public boolean IsClosed() {
		// Probes the active sheet name. Only ERR_EXCEL_CLOSED counts as closed; a dialog or any
		// other error reports the workbook as still open.
		if (m_xls == null || m_xls_closed) return true;
		try {
			String name =  m_xls.getActiveSheet().getName();
			if (name != null) return false;
		} 
		catch (Throwable e){
			int err_code = MSOfficeJNAHelper.GetExcelErrorCode(e);
			if (err_code == ERR_EXCEL_CLOSED){ //Das COM-Objekt ist nicht mehr verbunden
				m_xls_closed = true;
				return true;
			}
			if (err_code == ERR_XLS_DIALOG){ //Ein Aufruf wurde abgewiesen.. (Dialog of)
				return false;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean IsModified() {
		if (m_xls == null || m_xls_closed) return false;
		try 
		{			
			// Saved is true when nothing is unsaved, so it is inverted here; any error reports the
			// workbook as unmodified.
			return !m_xls.Saved();						
		}
		catch (Throwable e){
			int err_code = MSOfficeJNAHelper.GetExcelErrorCode(e);
			if (err_code == ERR_EXCEL_CLOSED){ //Das COM-Objekt ist nicht mehr verbunden
				m_xls_closed = true;
				return false;
			}
			if (err_code == ERR_XLS_DIALOG){ //Ein Aufruf wurde abgewiesen.. (Dialog of)
				return false;
			}
			return false;
		}		
	}

	@Override
	public String SaveDocument() {
		if (m_xls == null || m_xls_closed){
			return "Das Dokument ist bereits geschlossen.";
		}
		try 
		{			
			// Skips Save when Excel reports nothing unsaved, yet JA is still returned.
			if (!m_xls.Saved()){
				m_xls.Save();
			}	
			return SetJA("");
		}
		catch (Throwable e){
			int err_code = MSOfficeJNAHelper.GetExcelErrorCode(e);
			if (err_code == ERR_EXCEL_CLOSED){ //Das COM-Objekt ist nicht mehr verbunden
				m_xls_closed = true;
				return SetNEIN(SetWarning("",String.format("Das Dokument %s ist bereits geschlossen und kann nicht mehr gespeichert werden",m_filename)));
			}
			if (err_code == ERR_XLS_DIALOG){ //Ein Aufruf wurde abgewiesen.. (Dialog of)
				return SetNEIN(SetWarning("",String.format("In dem Dokument %s ist gerade eine Dialog geöffnet. Zenlatro kann das Dokument derzeit nicht speichern",m_filename)));
			}
			String err_text = (err_code == 0 ? e.getMessage() : Integer.toString(err_code));
			return SetNEIN(SetError("",String.format("Excel hat beim Speichern folgenden Fehler zurückgegeben: %s",err_text)));
		}		
	}
	
	@Override
	public String ShowDocument() {
		if (m_xls == null || m_xls_closed){
			return "Das Dokument ist bereits geschlossen.";
		}
		try 
		{			
			ActivateWorkbook();
			return SetJA("");
		}
		catch (Throwable e){
			int err_code = MSOfficeJNAHelper.GetExcelErrorCode(e);
			if (err_code == ERR_EXCEL_CLOSED){ //Das COM-Objekt ist nicht mehr verbunden
				m_xls_closed = true;
				return SetNEIN(SetError("",String.format("Das Dokument %s ist bereits geschlossen",m_filename)));
			}
			if (err_code == ERR_XLS_DIALOG){ //Ein Aufruf wurde abgewiesen.. (Dialog of)
				return SetNEIN(SetWarning("",String.format("In dem Dokument %s ist gerade ein Dialog geöffnet. Zenlatro kann das Dokument derzeit nicht in den Vordergrund bringen",m_filename)));
			}
			if (e instanceof COMException){
				return SetNEIN(SetError("",String.format("Excel hat folgende Fehlernummer zurückgegeben: %s",err_code)));
			}
			return SetNEIN(SetError("",String.format("Beim Anzeigen des Dokuments ist folgender Fehler aufgetreten: %s",e.getMessage())));
		}				
	}
	
	/**
	 * Hides Excel, activates this workbook between two activations of the active workbook, then
	 * shows Excel again. Exceptions propagate to the error handling of the caller.
	 */
	private void ActivateWorkbook(){
		m_excel.setVisible(false);
		m_excel.getActiveWorkbook().activate();
		m_xls.activate();
		m_excel.getActiveWorkbook().activate();
		m_excel.setVisible(true);
	}

	/**
	 * Sets the fields before opening, so m_filename is available to the error message even if Open
	 * fails. On failure m_xls stays null, and later calls return the closed message.
	 */
	@Override
	public String StartDocument(String uid, String filename, boolean readonly) {
		m_uid = uid;
		m_filename = filename;
		m_read_only = readonly;
		try
		{
			filename = m_filename.replace("/", "\\");
			// VARIANT_MISSING leaves the second Open argument at its Excel default, and readonly
			// is passed as the third.
			m_xls = m_excel.getWorkbooks().Open(filename, Variant.VARIANT.VARIANT_MISSING, readonly);						
			m_xls.Saved();			
			m_xls.getActiveSheet().getCells().Activate();						
			m_excel.setVisible(true);
			return SetJA("");
		}
		catch (Throwable e)
		{
			int err_code = MSOfficeJNAHelper.GetExcelErrorCode(e);
			// Unlike the other methods, this one reports every error code as a number, even 0.
			return SetNEIN(SetError("",String.format("Excel hat den Start des Dokuments %s mit der Fehlermeldung %s verweigert",m_filename,err_code)));
		}
	}
	
	@Override
	public String GetUid() {		
		return m_uid;
	}
	
	@Override
	public boolean IsReadOnly() {
		return m_read_only;
	}

	
	@Override
	public String InsertStringAtCursorPos(String text) {
		if (m_xls == null || m_xls_closed){
			return "Das Dokument ist bereits geschlossen.";
		}
		try 
		{			
			ActivateWorkbook();
			// Writes the text into the active cell after the workbook has been brought forward; a
			// null cell yields a bare message.
			ComIRange selection = m_excel.getActiveCell();
			if (selection == null) return "Kein Zugriff auf den aktuellen Cursor";
				
			selection.setValue(text);
			return SetJA("");
		}
		catch (Throwable e){
			int err_code = MSOfficeJNAHelper.GetExcelErrorCode(e);
			if (err_code == ERR_EXCEL_CLOSED){ //Das COM-Objekt ist nicht mehr verbunden
				m_xls_closed = true;
				return SetNEIN(SetWarning("",String.format("Das Dokument %s ist bereits geschlossen und kann nicht mehr gespeichert werden",m_filename)));
			}
			if (err_code == ERR_XLS_DIALOG){ //Ein Aufruf wurde abgewiesen.. (Dialog of)
				return SetNEIN(SetWarning("",String.format("In dem Dokument %s ist gerade eine Dialog geöffnet. Zenlatro kann das Dokument derzeit nicht speichern",m_filename)));
			}
			String err_text = (err_code == 0 ? e.getMessage() : Integer.toString(err_code));
			return SetNEIN(SetError("",String.format("Excel hat beim Speichern folgenden Fehler zurückgegeben: %s",err_text)));
		}	
	}
	

	@Override
	public String PrintDocument() {
		return null;
	}
	
	
}
