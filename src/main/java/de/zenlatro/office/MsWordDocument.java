package de.zenlatro.office;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.comjni.IUnknown;
import com.inzoom.comjni.Variant;

import de.zenlatro.config.local.LogHelper;

import jcw.Word.Application;
import jcw.Word.FileConverter;
import jcw.Word.FileConverters;
import jcw.Word.Selection;
import jcw.Word._Document;

/**
 * Word on Windows, controlled over COM. The Word Application may be shared with the user and other
 * documents, but m_doc is the only document this object controls. m_doc_closed is also set when a
 * COM call reports ERR_WORD_CLOSED or ERR_DOC_CLOSED, so later calls return the closed text
 * without touching COM again.
 */
public class MsWordDocument implements IWordDocument {

	private Application m_word = null;
	private _Document m_doc = null;      
	private String m_filename = "";
	private String m_uid = "";
	private boolean  m_doc_closed = false;
	private boolean  m_read_only = false;

	public MsWordDocument()
	{


	}

	@Override
	public String CloseDocument() {

		if (m_doc != null && m_doc_closed==false)
		{
			try {		
				// schliesse das Dokument ohne speichern aufzufordern
				m_doc.setSaved(true);
				// While a dialog is open, the close fails with ERR_DOC_DIALOG. The flag then stays
				// false so the close can be retried.
				m_doc.close();
				m_doc_closed = true;
				return BaseApplication.SetJA("");								
			}
			catch(Throwable e) {
				if (e instanceof ComJniException) {
					ComJniException ce = (ComJniException)e;
					
					// A Word or document that is already gone counts as closed: the flag is set
					// and the result is SetJA with a warning.
					if (ce.ErrorCode == ERR_WORD_CLOSED)	{ // The RPC server is unavailable (Word wurde geschlossen)				
						m_doc_closed = true;
						return BaseApplication.SetJA(BaseApplication.SetWarning("", "Die Anwendung Microsoft Word wurde bereits geschlossen."));
					}
					else if (ce.ErrorCode == ERR_DOC_CLOSED) {	//  Ein Dokument mit dem Dateinamen ist bereits geschlossen.		
						m_doc_closed = true;
						return BaseApplication.SetJA(BaseApplication.SetWarning("", String.format("Das Dokument '%s' wurde bereits geschlossen.", BaseApplication.GetSmartFilename(m_filename))));
					}
					else if (ce.ErrorCode == ERR_DOC_DIALOG) {	// Beim Setzen eines Eigeschaft ist ein Fehler aufgetreten. Ein Dialog ist bereits geöffnet und wartet auf die Reaktion des Anwenders
						return BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("In dem Dokument '%s' ist gerade ein Dialog geöffnet, es kann daher nicht geschlossen werden.", BaseApplication.GetSmartFilename(m_filename))));
					}
					
					// Word Error
					return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Word hat beim Schließen folgende Fehlernummer zurückgegeben: %s", ce.ErrorCode)));
				}
								
				return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Beim Schließen des Dokuments ist eine unbekannte Ausnahme aufgetreten")));						
			}
		}
		else
			return "Das Dokument ist bereits geschlossen.";
	}

	/**
	 * Export without keeping a session: it reuses a running Word or starts one, opens docxfile,
	 * saves it through the two-argument ExportDocument and closes it. Any result not containing
	 * the SetJA marker is thrown as OfficeException.
	 */
	@Override
	public void ExportDocument(String docxfile, String destfile, String suffix) throws  Exception
	{
		m_filename = docxfile;
		boolean word_gestartet = false;
		String antwort = "";

		try {
			// Word als com object
			IUnknown unknown_word = ComLib.getActiveObject(Application.ClassID);
			m_word = Application.getApplicationFromUnknown(unknown_word);
		}
		catch(ComJniException e) {
			// getActiveObject failed, so this call starts Word itself. word_gestartet limits
			// quitting Word to this case.
			m_word = new Application();
			word_gestartet = true;
		}		

		// Docx Datei
		try 
		{
			// convert to Win path
			String filename = m_filename.replace("/", "\\");		
			// open Document
			Variant[] variant = { new Variant(filename) };
			m_doc = m_word.getDocuments().open(variant);
		} catch (ComJniException e) {
			// An open failure is logged and kept in antwort. The save step is then skipped and the
			// same text becomes the exception message.
			antwort = String.format("Word hat den Start des Dokuments '%s' mit der Fehlermeldung %s verweigert", BaseApplication.GetSmartFilename(m_filename), e.ErrorCode);
			LogHelper.LogError (antwort);
		}

		//speichern als
		if (antwort.isEmpty())
			antwort = ExportDocument(destfile, suffix);
		
		// close
		CloseDocument();

		// nur für den Export gestartetes Word wieder beenden
		if (word_gestartet && m_word.getDocuments().getCount() == 0)
			m_word.quit();

		// Success is a substring test on the open or save result. The close result is not
		// considered.
		if (!antwort.contains(BaseApplication.SetJA("")))
			throw new OfficeException(antwort);
	}
	
	@Override
	public String ExportDocument(String exportfile, String format) {

		if (m_doc != null && m_doc_closed==false)
		{
			try {				
				// convert save path to Win path
				exportfile = exportfile.replace("/", "\\");
				// export with the Word file converter matching the format

				FileConverter fileconverter = this.GetFileConverter(format);
				// GetFileConverter matches by substring, so "doc" also matches an extension list
				// containing "docx". The first match wins. A converter that cannot save, or no
				// match at all, gives a SetNEIN warning without touching the document.
				if (fileconverter!=null && fileconverter.getCanSave()==true)
				{
					// The save format code is taken from the converter Word reports, not from a
					// fixed table.
					int save_format = fileconverter.getSaveFormat();					
					
					Variant[] variant_export_file = { new Variant(exportfile) };
					Variant[] variant_save_format = { new Variant(save_format) };
					m_doc.saveAs(variant_export_file, variant_save_format);						
				}	
				else
					return (BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("Das Exportformat '%s' wird nicht unterstützt", format.toLowerCase()))));
				
				return BaseApplication.SetJA("");				
			}
			catch (Throwable e) {
		
				if (e instanceof ComJniException) {
					ComJniException ce = (ComJniException)e;
					
					if (ce.ErrorCode == ERR_WORD_CLOSED)	{ // The RPC server is unavailable (Word wurde geschlossen)
						// Unlike closing, exporting against a gone Word or document reports
						// SetNEIN, though the flag is still set.
						m_doc_closed = true;
						return (BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("Das Dokument '%s' ist bereits geschlossen und kann nicht mehr gespeichert werden", BaseApplication.GetSmartFilename(m_filename)))));
					}
					else if (ce.ErrorCode == ERR_DOC_CLOSED) {	//  Ein Dokument mit dem Dateinamen ist bereits geschlossen.		
						m_doc_closed = true;
						return (BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Das Dokument '%s' ist bereits geschlossen und kann nicht mehr gespeichert werden", BaseApplication.GetSmartFilename(m_filename)))));
					}
					else if (ce.ErrorCode == ERR_DOC_DIALOG) {	// Beim Setzen eines Eigeschaft ist ein Fehler aufgetreten. Ein Dialog ist bereits geöffnet und wartet auf die Reaktion des Anwenders
						return (BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("In dem Dokument '%s' ist gerade eine Dialog geöffnet. Zenlatro kann das Dokument derzeit nicht speichern", BaseApplication.GetSmartFilename(m_filename)))));
					}
					
					// Word Error				
					return (BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Word hat beim Speichern folgende Fehlernummer zurückgegeben: %s", ce.ErrorCode))));
				}

				return (BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Beim Speichern des Dokuments ist eine unbekannte Ausnahme aufgetreten"))));								
			}
		}
		else
			return "Das Dokument ist bereits geschlossen.";		
	}

	@Override
	public String FreeDocument() {

		return "";
	}

	@Override
	public boolean IsClosed() {

		if (m_doc != null && m_doc_closed==false)
		{

			try {				
				// Any COM call that succeeds proves the document is still open; getName is only
				// used as a probe.
				m_doc.getName();
				return false;
			}
			catch (Throwable e) {
				if (e instanceof ComJniException) {
					ComJniException ce = (ComJniException)e;
					
					if (ce.ErrorCode == ERR_WORD_CLOSED)	{ // The RPC server is unavailable (Word wurde geschlossen)
						m_doc_closed = true;
						return true;
					}
					else if (ce.ErrorCode == ERR_DOC_CLOSED) {	//  Ein Dokument mit dem Dateinamen ist bereits geschlossen.		
						m_doc_closed = true;
						return true;
					}
					else if (ce.ErrorCode == ERR_DOC_DIALOG) {	// Beim Setzen eines Eigeschaft ist ein Fehler aufgetreten. Ein Dialog ist bereits geöffnet und wartet auf die Reaktion des Anwenders				
						// A pending dialog or any other COM error counts as still open, and the
						// flag is left unchanged.
						return false;
					}
					else
						return false;
				}
			}				
		}
		// This is reached when m_doc is null, when the flag is set, or when the probe throws
		// something other than ComJniException. That last case reports closed without setting the
		// flag.
		return true;
	}



	@Override
	public boolean IsModified() {

		if (m_doc != null && m_doc_closed==false)
		{

			try {		
				return !m_doc.getSaved();								
			}
			catch (Throwable e) {
				if (e instanceof ComJniException) {
					ComJniException ce = (ComJniException)e;
					
					if (ce.ErrorCode == ERR_WORD_CLOSED)	{ // The RPC server is unavailable (Word wurde geschlossen)
						m_doc_closed = true;
						return false;								
					}
					else if (ce.ErrorCode == ERR_DOC_CLOSED) {	//  Ein Dokument mit dem Dateinamen ist bereits geschlossen.		
						m_doc_closed = true;
						return false;
					}
					else if (ce.ErrorCode == ERR_DOC_DIALOG) {	// Beim Setzen eines Eigeschaft ist ein Fehler aufgetreten. Ein Dialog ist bereits geöffnet und wartet auf die Reaktion des Anwenders				
						// A gone Word or document, and a pending dialog, report unmodified. Any
						// other error reports modified.
						return false;
					}
					else
						return true;
				}
				// unbekannter Fehler: als geändert melden, damit nicht ungespeichert geschlossen wird
				return true;
			}				
		}
		return false;
	}

	@Override
	public String SaveDocument() {

		if (m_doc != null && m_doc_closed==false)
		{
			try {		
				// An unmodified document returns SetJA without any COM write and without
				// activating Word.
				if (m_doc.getSaved()==false) {
					// speicher Word Dokument (save)
					m_doc.save();						
					// das Dokument bleibt offen
					// es wird jedoch ein reset auf den Word-Focus für den activate durchgeführt
					// damit der Focus aktualisiert wird
					m_word.activate();
				}
				return BaseApplication.SetJA("");						
			}	
			catch (Throwable e) {
				if (e instanceof ComJniException) {
					ComJniException ce = (ComJniException)e;
					
					if (ce.ErrorCode == ERR_WORD_CLOSED)	{ // The RPC server is unavailable (Word wurde geschlossen)
						m_doc_closed = true;
						return (BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("Das Dokument '%s' ist bereits geschlossen und kann nicht mehr gespeichert werden", BaseApplication.GetSmartFilename(m_filename)))));
					}
					else if (ce.ErrorCode == ERR_DOC_CLOSED) {	//  Ein Dokument mit dem Dateinamen ist bereits geschlossen.		
						m_doc_closed = true;
						return (BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Das Dokument '%s' ist bereits geschlossen und kann nicht mehr gespeichert werden", BaseApplication.GetSmartFilename(m_filename)))));
					}
					else if (ce.ErrorCode == ERR_DOC_DIALOG) {	// Beim Setzen eines Eigeschaft ist ein Fehler aufgetreten. Ein Dialog ist bereits geöffnet und wartet auf die Reaktion des Anwenders
						return (BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("In dem Dokument '%s' ist gerade eine Dialog geöffnet. Zenlatro kann das Dokument derzeit nicht speichern", BaseApplication.GetSmartFilename(m_filename)))));
					}
					
					// Word Error				
					return (BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Word hat beim Speichern folgende Fehlernummer zurückgegeben: %s", ce.ErrorCode))));
				}
				
				return (BaseApplication.SetNEIN(BaseApplication.SetError("", "Beim Speichern des Dokuments ist eine unbekannte Ausnahme aufgetreten")));						
			}				
		}
		else
			return "Das Dokument ist bereits geschlossen.";
	}

	@Override
	public String ShowDocument() {

		if (m_doc != null && m_doc_closed==false)
		{
			try {			
				// show .... -> FRONT	
				m_word.activate();
				m_doc.activate();
				m_doc.getApplication().activate();	
				return BaseApplication.SetJA("");
			}
			catch(Throwable e) {
				
				if (e instanceof ComJniException) {
					ComJniException ce = (ComJniException)e;
					
					if (ce.ErrorCode == ERR_WORD_CLOSED)	{ // The RPC server is unavailable (Word wurde geschlossen)
						m_doc_closed = true;
						// The prefixes 1. and 2. tell the two error codes apart in otherwise
						// identical messages.
						return (BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("1. Das Dokument '%s' ist bereits geschlossen", BaseApplication.GetSmartFilename(m_filename)))));
					}
					else if (ce.ErrorCode == ERR_DOC_CLOSED) {	//  Ein Dokument mit dem Dateinamen ist bereits geschlossen.		
						m_doc_closed = true;
						return (BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("2. Das Dokument '%s' ist bereits geschlossen", BaseApplication.GetSmartFilename(m_filename)))));
					}
					else if (ce.ErrorCode == ERR_DOC_DIALOG) {	// Beim Setzen eines Eigeschaft ist ein Fehler aufgetreten. Ein Dialog ist bereits geöffnet und wartet auf die Reaktion des Anwenders
						return (BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("In dem Dokument '%s' ist gerade ein Dialog geöffnet. Zenlatro kann das Dokument derzeit nicht in den Vordergrund bringen", BaseApplication.GetSmartFilename(m_filename)))));
					}
					
					// Word Error				
					return (BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Word hat folgende Fehlernummer zurückgegeben: %s", ce.ErrorCode))));
				}
				
				return (BaseApplication.SetNEIN(BaseApplication.SetError("", "Beim Anzeigen des Dokuments ist eine unbekannte Ausnahme aufgetreten")));				
			}
		}
		else
			return "Das Dokument ist bereits geschlossen.";
	}

	@Override
	public String StartDocument(String uid, String filename, boolean readonly) {

		m_uid = uid;
		m_filename = filename;
		m_read_only = readonly;		

		// Only ComJniException is caught. Any other throwable leaves StartDocument.
		try
		{						
			try {
				// Word als com object
				IUnknown unknown_word = ComLib.getActiveObject(Application.ClassID);
				m_word = Application.getApplicationFromUnknown(unknown_word);
				// The document is opened for the user to work in, so Word is made visible whether
				// it was reused or started.
				m_word.setVisible(true);									
			}
			catch(ComJniException e) {
				m_word = new Application();
				m_word.setVisible(true);									
			}		
			
			// convert to Win path
			String filename_conv = m_filename.replace("/", "\\");
			// open Document
			Variant[] variant = { new Variant(filename_conv) };
			m_doc = m_word.getDocuments().open(variant);

			if (readonly == true)
				// set docuemnt readonly
				m_doc.protect(2);			
			
			// reset saved flag
			m_doc.setSaved(true);
			// Das Word-Fenster wieder in den Vordergrund holen (da der Anwender weiterarbeiten kann)
			m_doc.activate();
			m_word.activate();
			m_doc.getApplication().activate();	
			return BaseApplication.SetJA("");
		}
		catch (ComJniException e)
		{
			return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Word hat den Start des Dokuments '%s' mit der Fehlermeldung %s verweigert", BaseApplication.GetSmartFilename(m_filename), e.ErrorCode)));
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

		if (m_doc!=null && m_doc_closed == false)
		{
			try {

				// das eigene Dokument aktivieren, die Selektion von Word ist die des aktiven Dokuments
				m_doc.activate();
				Selection selection = m_word.getSelection();
				// Without a selection, this returns plain text rather than a SetNEIN result.
				if (selection == null)				
					return "Kein Zugriff auf die aktuelle Selektion";

				selection.setText(text);								
				// Moving the start to the end collapses the selection behind the new text, so the
				// next insert follows it. Example: inserting 5 characters at position 10 leaves
				// the selection at 10–15, and the start is then set to 15.
				int end = selection.getEnd();
				selection.setStart(end);

				return BaseApplication.SetJA("");
			} catch (Throwable e)
			{
				if (e instanceof ComJniException) {
					ComJniException ce = (ComJniException)e;
					
					if (ce.ErrorCode == ERR_WORD_CLOSED)	{ // The RPC server is unavailable (Word wurde geschlossen)
						m_doc_closed = true;
						return (BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("Das Dokument '%s' ist bereits geschlossen und kann nicht mehr gespeichert werden", BaseApplication.GetSmartFilename(m_filename)))));
					}
					else if (ce.ErrorCode == ERR_DOC_CLOSED) {	//  Ein Dokument mit dem Dateinamen ist bereits geschlossen.		
						m_doc_closed = true;
						return (BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Das Dokument '%s' ist bereits geschlossen und kann nicht mehr gespeichert werden", BaseApplication.GetSmartFilename(m_filename)))));
					}
					else if (ce.ErrorCode == ERR_DOC_DIALOG) {	// Beim Setzen eines Eigeschaft ist ein Fehler aufgetreten. Ein Dialog ist bereits geöffnet und wartet auf die Reaktion des Anwenders
						return (BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("In dem Dokument '%s' ist gerade eine Dialog geöffnet. Zenlatro kann das Dokument derzeit nicht speichern", BaseApplication.GetSmartFilename(m_filename)))));
					}
					
					// Word Error				
					return (BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Word hat beim Speichern folgende Fehlernummer zurückgegeben: %s", ce.ErrorCode))));
				}

				return (BaseApplication.SetNEIN(BaseApplication.SetError("", "Beim Speichern des Dokuments ist eine unbekannte Ausnahme aufgetreten")));						
			}
		}
		return "Das Dokument ist bereits geschlossen.";
	}

	@Override
	public String PrintDocument()
	{
		// This returns null, while the Mac classes return an empty string.
		return null;
	}

	/**
	 * The extension is lowercased and must not be null. The COM collection is 1-based, so the loop
	 * runs from 1 to getCount inclusive. The result is null when m_word is null or nothing
	 * matches.
	 */
	protected FileConverter GetFileConverter(String extension) throws ComJniException
	{
		extension = extension.toLowerCase();
		
		if (m_word != null)
		{   		
			try
			{
				FileConverters fileconverters = m_word.getFileConverters();

				 for (int i=1; i<=fileconverters.getCount(); i++)
				 {
					 Variant[] variant_index = { new Variant(i) };
					 FileConverter item = fileconverters.item(variant_index);
					 String extensions = item.getExtensions().toLowerCase();
					 String format = item.getFormatName().toLowerCase();
					 
					 if (format.contains(extension) || extensions.contains(extension))
					 {
						 return item;
					 }
				 }
					
				// nicht gefunden						
				return null;
			}
			catch(ComJniException e)
			{		
				// COM errors are rethrown unchanged and end up in the catch of ExportDocument.
				throw e;
			}			
		}
		
		return null;
	}
}
