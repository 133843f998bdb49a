/*
 * Wraps one document opened in LibreOffice, which the application server looks up by this wrapper
 * object on every call through GetIDocument(this) instead of keeping it in a field. StartDocument
 * has to come first: it records uid, file name and read-only mode, asks the server to open the
 * file through InitOOObject, and then brings the window to the front. The other methods close,
 * save, export, show or edit the document and return reply strings built with SetJA, SetNEIN and
 * SetError, or an empty string in some cases. The m_is_closed flag is set by CloseDocument,
 * SetClosed and a failed ShowDocument, and it is checked by CloseDocument and ExportDocument.
 */
package de.zenlatro.office;

import ag.ion.bion.officelayer.desktop.IFrame;
import ag.ion.bion.officelayer.document.IDocument;
import ag.ion.bion.officelayer.filter.MSOffice60Filter;
import ag.ion.bion.officelayer.filter.PDFFilter;
import ag.ion.bion.officelayer.filter.RTFFilter;
import ag.ion.bion.officelayer.text.ITextDocument;
import ag.ion.noa.filter.OpenDocumentFilter;

import com.sun.star.awt.XTopWindow;
import com.sun.star.frame.XFrame;
import com.sun.star.uno.UnoRuntime;

public class OOODFDocument
{
	/**
	 * Set by StartDocument and returned by GetUid; no other method here reads it.
	 */
	String m_uid = ""; // das erzeugen Kanzlei-Dokument (nur bei MS-Word relevant)
	
	private boolean m_is_closed = false; // das OO-Dokument ist beendet
	private boolean m_is_readonly = false; // das OO-Dokument ist readonly
	
	/**
	 * Used here only to build the 'no longer available' messages through GetSmartFilename.
	 */
	private String m_filename = "";

	public OOODFDocument()
	{
	}
	
	public String CloseDocument()
	{
		// Once the flag is set, each further call returns SetJA("") without contacting the server
		// again.
		if (m_is_closed)
			return OOApplication.SetJA("");
		
		String antwort = "";
		IDocument document = null;
		
		try
		{
			document = OOApplication.GetApplicationServer().GetIDocument(this);
		}
		catch (Throwable e)
		{
			antwort = OOApplication.SetNEIN( OOApplication.SetError("","Fehler beim Zugriff auf LibreOffice"));
		}
		
		if (document == null)
			antwort =  OOApplication.SetNEIN( OOApplication.SetError("",String.format("Das Dokument '%s' ist nicht mehr verfügbar",BaseApplication.GetSmartFilename(m_filename))));
		else
		{
			// The flag is set before close() runs, so the wrapper counts as closed even if close()
			// throws.
			m_is_closed = true;
			try
			{
				document.close();
				antwort =  OOApplication.SetJA("");
			}
			catch (Throwable e)
			{
				antwort =  OOApplication.SetNEIN( OOApplication.SetError("",e.getLocalizedMessage()));
			}
		}
		
		return antwort;
	}

	/**
	 * Maps the format to an export filter with case-sensitive comparisons, so "PDF" gets the
	 * unsupported message. Success returns an empty string, not SetJA, and errors are SetError
	 * replies without SetNEIN. A null format throws NullPointerException, which the catch turns
	 * into a message.
	 */
	public String ExportDocument(String exportfile, String format) 
	{
		String antwort = "";
		
		if (IsClosed())
			return OOApplication.SetError("","Exportieren: Das Dokument ist nicht mehr verfügbar");

		try
		{
			// An empty format falls back to the OpenDocument filter, the same as "odt".
			if (format.equals("odt") || format.isEmpty())
			{
				OOApplication.GetApplicationServer().GetIDocument(this).getPersistenceService().export(exportfile,OpenDocumentFilter.FILTER);
			}
			else if (format.equals("pdf"))
			{
				OOApplication.GetApplicationServer().GetIDocument(this).getPersistenceService().export(exportfile,PDFFilter.FILTER);
			}
			else if (format.equals("rtf"))
			{
				OOApplication.GetApplicationServer().GetIDocument(this).getPersistenceService().export(exportfile,RTFFilter.FILTER);
			}
			else if (format.equals("doc"))
			{
				OOApplication.GetApplicationServer().GetIDocument(this).getPersistenceService().export(exportfile,MSOffice60Filter.FILTER);
			}
			else
			{
				antwort = OOApplication.SetError("", String.format("Das Format '%s' wird für den Export nicht unterstützt", format));
			}
			
		}
		catch( Exception e )
		{
			antwort =  OOApplication.SetError("", e.getLocalizedMessage());	
		}

		return antwort;
	}

	public String FreeDocument()
	{
		return "";
	}

	public boolean IsClosed()
	{
		return m_is_closed;
	}

	/**
	 * Any lookup failure or missing document is reported as unmodified.
	 */
	public boolean IsModified()
	{
		IDocument document;
		
		try
		{
			document = OOApplication.GetApplicationServer().GetIDocument(this);
		}
		catch (Throwable e)
		{
			return false;
		}
		
		if (document == null)
			return false;
		
		return document.isModified();
	}

	public String SaveDocument()
	{
		String antwort = "";
		IDocument document = null;
		
		try
		{
			document = OOApplication.GetApplicationServer().GetIDocument(this);
		}
		catch (Throwable e)
		{
			antwort =  OOApplication.SetNEIN( OOApplication.SetError("","Fehler beim Zugriff auf LibreOffice"));
		}
		
		if (document == null)
			antwort =  OOApplication.SetNEIN( OOApplication.SetError("",String.format("Das Dokument '%s' ist nicht mehr verfügbar",BaseApplication.GetSmartFilename(m_filename))));
		else
		{
			// The store happens only when there are unsaved changes, so an unmodified document
			// returns an empty string rather than SetJA.
			if (document.isModified())
			{
				try
				{
					document.getPersistenceService().store();
					
					antwort =  OOApplication.SetJA(""); 
				}
				catch (Throwable e)
				{
					antwort =  OOApplication.SetNEIN( OOApplication.SetError("",e.getLocalizedMessage())); 
				}
			}
		}
		
		return antwort;
	}

	public String ShowDocument()
	{
		String antwort = "";
		IDocument document = null;
		
		try
		{
			document = OOApplication.GetApplicationServer().GetIDocument(this);
		}
		catch (Exception e)
		{
			antwort = OOApplication.SetNEIN( OOApplication.SetError("","Fehler beim Zugriff auf LibreOffice"));
		}
		
		if (document == null)
			antwort = OOApplication.SetNEIN( OOApplication.SetError("",String.format("Das Dokument '%s' ist nicht mehr verfügbar",BaseApplication.GetSmartFilename(m_filename))));
		else
		{	
        	try
			{
				// Activating the frame, raising its top window and setting focus are done in that
				// order so the window comes forward and also receives input.
				IFrame iFrame = document.getFrame();
				XFrame xFrame = iFrame.getXFrame();
				
				xFrame.activate();
				
				// UNO interfaces are obtained with queryInterface instead of a Java cast, and it
				// yields null when the window lacks XTopWindow, which then fails in toFront.
				XTopWindow topWindow = (XTopWindow) UnoRuntime.queryInterface(XTopWindow.class, xFrame.getContainerWindow());
				topWindow.toFront();
				
				document.getFrame().setFocus();
				
				antwort = OOApplication.SetJA("");
			}
			catch (Throwable e)
			{
				// A failure while raising the window marks the wrapper closed and returns an empty
				// reply with no error text.
				m_is_closed = true;
			}
		}

        return antwort;
	}

	public String StartDocument(String uid, String filename, boolean readonly)
	{
		// The fields are stored before the server call so that GetIDocument(this) and the error
		// messages can rely on them.
		m_uid = uid;
		m_is_readonly = readonly;
		m_filename = filename;
		
		String antwort;
		
		try
		{
			antwort = OOApplication.GetApplicationServer().InitOOObject(this,filename,readonly);
		}
		catch (Exception e)
		{
			antwort = OOApplication.SetNEIN( OOApplication.SetError("","Fehler beim Zugriff auf LibreOffice"));
		}
		
    	// The window is shown only when the server reply is not error text.
    	if (!OOApplication.IsErrorText(antwort))
    		ShowDocument(); // das Dokument wird in den Screen gelegt
    	
        return antwort;
	}

	public void SetClosed()
	{
		// The flag is set first, and any failure while closing, including a missing document, is
		// ignored.
		m_is_closed = true;
		
		try
		{
			OOApplication.GetApplicationServer().GetIDocument(this).close();
		}
		catch (Throwable e)
		{
		}
	}
	
	public String GetUid()
	{
		return m_uid;
	}

	public boolean IsReadOnly()
	{
		return m_is_readonly;
	}

	public boolean IsError()
	{
		return false;
	}

	public String PrintDocument()
	{
		return null;
	}

	public String InsertStringAtCursorPos(String text)
	{
		String antwort = "";
		IDocument document = null;
		
		try
		{
			document = OOApplication.GetApplicationServer().GetIDocument(this);
		}
		catch (Exception e)
		{
			antwort = OOApplication.SetNEIN( OOApplication.SetError("","Fehler beim Zugriff auf LibreOffice"));
		}
		
		if (document == null)
			antwort = OOApplication.SetNEIN( OOApplication.SetError("",String.format("Das Dokument '%s' ist nicht mehr verfügbar",BaseApplication.GetSmartFilename(m_filename))));
		else
		{
			try
			{
				if (document instanceof ITextDocument)
				{
					ITextDocument textDocument = (ITextDocument)document;
					// Writes at the start of the view cursor's range, which is the caret position
					// or the beginning of a selection. Non-text documents leave the reply as an
					// empty string.
					textDocument.getViewCursorService().getViewCursor().getStartTextRange().setText(text);
					
					antwort = OOApplication.SetJA("");
				}
			}
			catch (Throwable e)
			{
				antwort = OOApplication.SetNEIN( OOApplication.SetError("",e.getLocalizedMessage()));
			}
		}

		return antwort;
	}
}
