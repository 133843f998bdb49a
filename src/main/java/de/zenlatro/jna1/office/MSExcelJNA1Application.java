/*
 * Serves Excel workbooks to a uid-based office interface. Each caller uid maps to one
 * ActiveWorkbook wrapper in a concurrent map, and the BaseApplication overrides open, query, save,
 * export, insert into and close those workbooks, answering with OK or a NEIN reply that carries a
 * warning. One lazily created static instance is shared. When a removal empties the map,
 * CloseApplicationServer shuts everything down and drops that instance, so the next
 * GetApplicationServer builds a fresh one. Status queries that find a workbook gone remove its
 * entry as a side effect. The static version helpers start a throwaway automation object once to
 * read and cache the version string.
 */
package de.zenlatro.jna1.office;

import com.sun.jna.platform.win32.WinDef;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.jna.office.MsWordJNADocument;
import de.zenlatro.jna.office.OleHelper;
import de.zenlatro.office.BaseApplication;
import de.zenlatro.office.OfficeInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MSExcelJNA1Application extends BaseApplication
{
	/**
	 * The success reply returned by every operation below that succeeds.
	 */
	public static final String OK = BaseApplication.SetJA("");
	private static final String OFFICE_VERSION = "Microsoft Excel JNA1 Interface";
	/**
	 * Stays null when reading fails, so each later call retries. In that case IsMSWord ends in its
	 * catch and returns false.
	 */
	private static String m_excel_version = null;
	private static MSExcelJNA1Application m_application_server = null;
	
	/**
	 * Builds the instance on the first call, or after CloseApplicationServer has reset it to null.
	 */
	public static MSExcelJNA1Application GetApplicationServer()
	{
		if ( m_application_server == null )
		{
			m_application_server = new MSExcelJNA1Application();
			LogHelper.Log1( "ms word acces via jna1" );
		}
		return m_application_server;
	}
	
	public static void CloseApplicationServer()
	{
		if ( m_application_server != null )
		{
			// CloseAll also clears m_application_server itself, so the assignment after it only
			// repeats that.
			m_application_server.CloseAll();
			m_application_server = null;
		}
	}
	
	public static boolean IsMSWord()
	{
		try
		{
			if ( !OfficeInfo.IsWindows() ) { return false;}
			// True only on Windows and only when a non-empty version string could be read.
			return ( !GetOfficeVersion().isEmpty() );
		}
		catch ( Throwable exept )
		{
			LogHelper.LogError( exept.getLocalizedMessage() );
			LogHelper.Error2( exept );
			return false;
		}
	}
	
	public static double GetMSWordVersion()
	{
		try
		{
			if ( !IsMSWord() ) { return 0;}
			// A version string such as "16.0" parses to 16.0. A non-numeric string throws, is
			// caught, and gives 0.
			return Double.parseDouble( GetOfficeVersion() );
		}
		catch( Exception exept )
		{
			LogHelper.LogError( exept.getLocalizedMessage() );
			LogHelper.Error2( exept );
			return 0;
		}
	}
	
	private static String GetOfficeVersion()
	{
		if ( m_excel_version == null )
		{
			ReadOfficeVersion();			
		}
		return m_excel_version;
	}
	
	private static void ReadOfficeVersion()
	{
		try
		{
			OleHelper.OleInit();
			// The instance exists only to read Version. Quit leaves the application running if it
			// has workbooks open.
			MSExcel excel = new MSExcel();
			m_excel_version = excel.GetVersion();			
			excel.Quit();
		}
		catch( Exception exept )
		{
			LogHelper.Error( "ReadOfficeVersion: ", exept );
		}
	}
	
	/**
	 * Keyed by caller uid. ConcurrentHashMap rejects null values, which is why StartDocument
	 * checks for a failed open before put.
	 */
	private final Map<String,MSExcel.ActiveWorkbook> m_uid_doc_map = new ConcurrentHashMap<>();
	/**
	 * The connection of the first document opened while the map was empty, as recorded by
	 * CheckInitExcelApp. It is the only connection the teardown methods quit.
	 */
	private volatile MSExcel m_excel = null;
	
	protected MSExcelJNA1Application()
	{
		InitExcel();
	}
	
	private void ExitExcel()
	{
		if ( m_excel != null )
		{
			m_excel.Quit();
		}
		m_excel = null;
	}
	
	private static void InitExcel()
	{
		OleHelper.OleInit();
	}

	@Override
	public String GetServerName()
	{
		return OFFICE_VERSION;
	}

	protected void CloseAllDocuments()
	{
		// Each registered workbook is closed with its changes discarded before the remembered
		// application is asked to quit. Quit acts only when no workbooks remain.
		for ( MSExcel.ActiveWorkbook book : m_uid_doc_map.values() )
		{
			book.Close();
		}
		m_uid_doc_map.clear();
		if ( m_excel != null )
		{
			m_excel.Quit();
		}
		m_excel = null;
	}

	synchronized void CloseAll()
	{
		// CloseAllDocuments already clears m_excel, so ExitExcel here finds nothing to quit unless
		// m_excel was set again in between.
		CloseAllDocuments();
		if ( m_application_server != null )
		{
			m_application_server.ExitExcel();
			m_application_server = null;
		}
	}

	protected boolean IsMSObject( String uid )
	{
		// A registered workbook that turns out closed is dropped and reported as not registered.
		// That can tear down the whole server if it was the last entry.
		if ( m_uid_doc_map.containsKey(uid) )
		{
			if ( m_uid_doc_map.get(uid).IsClosed() )
			{
				RemoveDocumentFromMap(uid);
				return false;
			}
			return true;
		}
		return false;
	}

	private void RemoveDocumentFromMap(String uid)
	{
		m_uid_doc_map.remove( uid );
		// An empty map triggers CloseApplicationServer, then CloseAll, then CloseAllDocuments on
		// the empty map, which quits m_excel and discards the shared instance.
		if ( m_uid_doc_map.isEmpty() )
		{
			CloseApplicationServer();
		}
	}

	protected MSExcel.ActiveWorkbook CreateExcelDocument(String uid, String filename, boolean readonly)
	{
		try
		{
			MSExcel excel = new MSExcel();
			// Every document gets its own MSExcel connection, but only the first one opened into
			// an empty map is remembered for teardown. Any failure is logged and returns null.
			CheckInitExcelApp( excel );
			excel.SetVisible( true );
			return excel.OpenExcelBook( filename, readonly );
		}
		catch( Exception ex )
		{
			LogHelper.Error( ex );
			return null;
		}
	}

	@Override
	public int GetStatus(String uid)
	{
		// IsMSObject already removed entries found closed. A workbook that is open and edited
		// gives FLAG_STATUS_NORMAL | FLAG_STATUS_MODIFIED. An unknown uid, or one just removed,
		// gives FLAG_STATUS_FREE.
		if ( IsMSObject(uid) )
		{
			int flag = BaseApplication.FLAG_STATUS_NORMAL;
			MSExcel.ActiveWorkbook excel_object = m_uid_doc_map.get( uid );
			if ( excel_object.IsClosed() )
			{
				flag |= BaseApplication.FLAG_STATUS_CLOSED;
			}
			if ( excel_object.IsModified() )
			{
				flag |= BaseApplication.FLAG_STATUS_MODIFIED;
			}
			return flag;
		}
		return BaseApplication.FLAG_STATUS_FREE;
	}

	@Override
	public String SaveDocument(String uid)
	{
		final String antwort = "<reply>NEIN</reply><warning>SaveDocument: <br>Das Speichern des Dokuments war nicht erfolgreich.</warning>";
		// An unknown uid and a failed Save produce the same reply.
		if ( m_uid_doc_map.containsKey( uid ) )
		{
			if ( m_uid_doc_map.get(uid).Save() )
			{
				return OK;
			}
			return antwort;
		}
		return antwort;
	}

	@Override
	public String ShowDocument(String uid)
	{
		final String antwort = "<reply>NEIN</reply><warning>ShowDocument: <br>Das MS Excel Dokument konnten nicht in den Vordergrund gebracht werden.</warning>";
		if ( m_uid_doc_map.containsKey( uid ) )
		{
			// The activation result is ignored, so any registered uid gets OK.
			m_uid_doc_map.get(uid).Activate();
			return OK;
		}
		return antwort;
	}

	@Override
	public String StartDocument(String uid, String filename, boolean readonly)
	{
		String antwort = "<reply>NEIN</reply><warning>StartDocument: <br>Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";		
 		// A uid that is already registered gets the failure reply, and the file is not opened
 		// again.
 		if ( !m_uid_doc_map.containsKey( uid ) )
		{
			MSExcel.ActiveWorkbook excel_document = CreateExcelDocument( uid, filename, readonly );
			if ( excel_document != null )
			{
				m_uid_doc_map.put( uid, excel_document );
				// Brings the newly registered workbook to the front. Its result does not affect
				// the reply.
				excel_document.Activate();
				return OK;
			}
		}
		return antwort;
	}

	private void CheckInitExcelApp(MSExcel excel)
	{
		// Only the first document of an empty map sets m_excel. Later documents leave it pointing
		// at that first connection.
		if ( m_uid_doc_map.isEmpty() )
		{
			m_excel = excel;
		}
	}

	@Override
	public String StopDocument(String uid)
	{
		return CloseDocument( uid );
	}

	@Override
	public String CloseDocument(String uid)
	{
		final String antwort = "<reply>NEIN</reply><warning>CloseDocument: <br>Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if ( m_uid_doc_map.containsKey( uid ) )
		{
			MSExcel.ActiveWorkbook doc = m_uid_doc_map.get( uid );
			// Counts as closed when Close succeeds or the workbook already reports closed.
			// Otherwise the entry is kept and the failure reply is returned.
			if ( !doc.Close() && !doc.IsClosed() ) { return antwort; }
			RemoveDocumentFromMap(uid);
			return OK;
		}
		return antwort;
	}

	@Override
	public String ExportDocument( String uid, String exportfile, String format )
	{
		final String antwort = "<reply>NEIN</reply><warning>ExportDocument: <br>Das Dokument konnte nicht unter dem Namen '' gespeichert werden.</warning>";
		try
		{
			if ( !m_uid_doc_map.containsKey( uid ) )
			{
				return antwort;
			}
			// The format comes from the target's extension. A null format makes SaveAs return
			// false, which gives the failure reply.
			boolean saved = m_uid_doc_map.get( uid ).SaveAs( exportfile, GetMSFormat(exportfile) );
			return ( saved ? OK : antwort );
		}
		catch ( Exception exept )
		{
			exept.printStackTrace();
			return antwort;
		}
	}

	private WinDef.LONG GetMSFormat(String exportfile)
	{
		// Takes the text after the last dot, lowercased: "Report.PDF" gives "pdf", and so
		// xlTypePDF. A name without a dot is used whole. Any suffix not listed, such as "csv",
		// falls through to xlOpenXMLWorkbook.
		String suffix = exportfile.substring( exportfile.lastIndexOf('.') + 1 ).toLowerCase();
		switch ( suffix )
		{
			case "pdf" : return MSExcel.xlTypePDF;
			case "rtf" : return null; // kann Excel nicht schreiben
			case "html" : return MSExcel.xlHtml;
			case "doc" : return null; // kann Excel nicht schreiben
			case "xls" : return MSExcel.xlExcel8;
		}
		return MSExcel.xlOpenXMLWorkbook;
	}

	@Override
	public String FreeDocument(String uid)
	{
		final String antwort = "<reply>NEIN</reply><warning>FreeDocument: <br>Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if ( m_uid_doc_map.containsKey( uid ) )
		{
			// Only unregisters the uid. The workbook itself is neither saved nor closed.
			RemoveDocumentFromMap(uid);
			return OK;
		}
		return antwort;
	}

	@Override
	public boolean IsClient(String uid)
	{
		return m_uid_doc_map.containsKey( uid );
	}

	@Override
	public boolean IsClosed(String uid)
	{
		// An unknown uid counts as closed. A workbook found closed is also unregistered.
		if ( m_uid_doc_map.containsKey( uid ) )
		{
			boolean antwort = m_uid_doc_map.get( uid ).IsClosed();
			if ( antwort ) { RemoveDocumentFromMap(uid); }
			return antwort;
		}
		return true;
	}

	@Override
	public boolean IsError(String uid)
	{
		// Returns false for every uid, registered or not.
		boolean antwort = false;
		if ( m_uid_doc_map.containsKey( uid ) )
		{
			{ return antwort; }
		}
		return antwort;
	}

	@Override
	public boolean IsFree(String uid)
	{
		return !m_uid_doc_map.containsKey( uid );
	}

	@Override
	public boolean IsModified(String uid)
	{
		if ( m_uid_doc_map.containsKey( uid ) )
		{
			return m_uid_doc_map.get( uid ).IsModified();
		}
		return false;
	}

	@Override
	public boolean IsReadOnly(String uid)
	{
		return false;
	}

	public boolean IsOfficeApplication()
	{
		return true;
	}

	@Override
	public String InsertStringAtCursorPos( String uid, String text )
	{
		final String antwort = "<reply>NEIN</reply><warning>InsertStringAtCursorPos: <br>In das Excel Dokument konnte kein Text eingefügt werden.</warning>";
		if ( m_uid_doc_map.containsKey( uid ) )
		{
			// Activates the workbook and then writes the text into its active cell.
			if ( m_uid_doc_map.get( uid ).InsertText(text) )
			{ return OK; }
			else
			{ return antwort; }
		}
		return antwort;
	}

	@Override
	public String PrintDocument(String uid)
	{
		return "<reply>NEIN</reply><warning>PrintDocument: <br>Derzeit nicht implementiert für JNA1 Interface.</warning>";
	}

	public static boolean IsMSWordExtension( String extension )
	{
		// True when MsWordJNADocument.GetSaveFormat knows a save format for the extension.
		return ( MsWordJNADocument.GetSaveFormat( extension ) != null );		
	}
}
