package de.zenlatro.office;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.comjni.Dll;
import com.inzoom.comjni.IUnknown;
import com.inzoom.comjni.Variant;

import de.zenlatro.office.mac.MacExcelScriptEngine;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jcw.Excel.Application;
import jcw.Excel.FileConverter;
import jcw.Excel.FileConverters;

/**
 * COM-based Excel server. Documents live in a static map keyed by uid, so they outlive any reset
 * of the singleton reference.
 */
public class MSExcelApplication extends BaseApplication 
{	
	/** Fehlerkennzeichner, wenn keinerlei Excel Installiert ist */
	private static final String KEIN_EXCEL = "KEIN_EXCEL";
	
	/** Version des gefundenen Excel bzw. KEIN_EXCEL */
	private static String m_office_version = "";
		
	/** Name dieses Interfaceservers */
	private static final String OFFICE_VERSION = "Microsoft Excel Interface";

	/** Referenz auf den Generator */
	private static MSExcelApplication m_oo_server = null;
	
	/** Registrierungscode fuer die COM-Bibliothek */
	private static final long reg_key = 643424836L;
	
	/** Referenzieller Anker */
	private static MSExcelApplication m_application_server = null;
	/** Objekte, die im Interface vorhanden sind */
	private static final Map<String,IExcelDocument> m_object_map = new ConcurrentHashMap<String , IExcelDocument>();
	/** Von GetExcel gestartete Excel-Instanz (lief kein Excel), wird wiederverwendet und von CloseApplicationServer beendet */
	private static Application m_started_excel = null;
	
	/**
	 * Liefert den Interfaceserver, legt ihn bei Bedarf an
	 * @return
	 */
	public synchronized static MSExcelApplication GetApplicationServer()
	{
		// Created lazily under the class lock, so concurrent callers get the same instance.
		if(m_application_server == null)
			m_application_server = new MSExcelApplication();
		
		return m_application_server; 
	}
	/**
	 * Sollte am Programmende ausgefuehrt werden
	 */
	protected static synchronized void CloseApplicationServer()
	{
		if(m_application_server != null)
		{
			// Every mapped document is closed before the reference is dropped.
			GetApplicationServer().CloseAll();
			m_application_server = null;
		}
		
		//Die für die Prüfungen gestartete Excel-Instanz beenden, sofern darin keine Mappe offen ist
		try
		{
			// Quits only the instance this class started itself, and only if it has no open
			// workbooks, so user workbooks survive. If COM fails, Excel is treated as already
			// gone, and the reference is cleared either way.
			if(m_started_excel != null && m_started_excel.getWorkbooks().getCount() == 0)
				m_started_excel.quit();
		}
		catch (ComJniException e)
		{
			//Excel ist bereits beendet
		}
		m_started_excel = null;
	}	
	
	/**
	 * Liefert true, wenn Ms Excel installiert ist
	 * @return
	 */
	protected static boolean IsMSExcel()
	{
		if( OfficeInfo.IsWindows() )
		{
			// Detection goes through GetExcel, which starts Excel if none is running. The Mac
			// always answers false.
			return GetExcel() != null;
		}
		
		if( OfficeInfo.IsMac() )
		{
			System.out.println("IsMSExcel: prüfen von Excel auf dem Mac");
			return false;
		}
		
		return false;
	}

	/**
	 * Liefert Excel Office 2000 = 9
	 * @return
	 */
	protected static double GetMS2000()
	{
		return 9.0;
	}	
	
	/**
	 * Liefert Excel Office 2002 = 10
	 * @return
	 */
	protected static double GetMS2002()
	{
		return 10.0;
	}

	/**
	 * Liefert Excel Office 2003 = 11
	 * @return
	 */	
	protected static double GetMS2003()
	{
		return 11.0;
	}
	
	/**
	 * Liefert Excel Office 2007 = 12
	 * @return
	 */	
	protected static double GetMS2007()
	{
		return 12.0;
	}	
	
	/**
	 * Liefert Excel Office 2010 = 14 
	 * @return
	 */
	protected static double GetMS2010()
	{
		return 14.0;
	}
	
	
	/**
	 * Liefert 0.0, wenn kein Excel vorhanden oder die Version nicht lesbar ist
	 * @return
	 */
	protected static double GetMSExcelVersion()
	{
		// A version string such as "14.0" parses to 14.0. Missing Excel or a non-numeric version
		// gives 0.0.
		if( !IsMSExcel() )
			return 0.0;
		try
		{
			return Double.parseDouble(m_office_version);
		}
		catch (NumberFormatException e)
		{
			return 0.0;
		}		
	}
	
	/**
	 * Liefert true, wenn die Endung von dem installierten Ms Excel geoeffnet werden kann
	 * @return
	 */
	protected static boolean IsMSExcelExtension( String extension )
	{
		jcw.Excel.Application excel = GetExcel();
		// The extension must be non-null and passed without a leading dot. ".xls" never matches,
		// because the converter tokens below contain no dots.
		extension = extension.toLowerCase();
		
		if(excel != null)
		{
			if("xls".equals(extension)) 
				return true;
			
			// xlsx takes the shortcut only from version 12 onward. Older versions fall through to
			// the converter list.
			if("xlsx".equals(extension))
				if(GetMSExcelVersion() >= GetMS2007())
					return true;
			
			try 
			{
				FileConverters fileconverters = (FileConverters) excel.getFileConverters();
				
				// The COM collection is 1-based, so the index runs from 1 to Count inclusive.
				for( int i = 1 ; i <= fileconverters.getCount() ; i++ )
				{
					Variant[] variant = new Variant[1];
					variant[0] = new Variant(i);
					FileConverter converter = fileconverters.item(variant);
					String converter_extensions = converter.getExtensions().toLowerCase();
					// The extension list is split on runs of non-alphanumerics, e.g. "*.xml;
					// *.htm" gives "", "xml", "htm". Only whole tokens match, so "htm" does not
					// match "html".
					if( Arrays.asList(converter_extensions.split("[^a-z0-9]+")).contains(extension) )
						return true;
				}
				return false;
			} 
			catch (ComJniException e)
			{
				// Any COM failure while reading the converters counts as unsupported.
				return false;
			}
		}
		
		return false;
	}

	/**
	 * Liefert die Version
	 * @return
	 */
	private static String GetOfficeVersion()
	{
		// Called only for its side effect of filling m_office_version.
		GetExcel();
		return m_office_version;
	}
	
	
	/**
	 * Liefert die Excel Application oder null, falls kein Excel vorhanden ist
	 * @return
	 */
	private static jcw.Excel.Application GetExcel() 
	{

		// KEIN_EXCEL is sticky. Once set, Excel is not looked for again for the rest of the
		// process.
		if(KEIN_EXCEL.equals(m_office_version))
			return null;		
		
		IUnknown unknown_excel;
		jcw.Excel.Application excel = null;
		
		InitComApi();
				
		try {

			// First attaches to an already running Excel. If none is active, the instance started
			// earlier is reused or a new one is started, so repeated checks do not spawn more
			// processes.
			try {
				//Bereits laufendes Excel verwenden
				unknown_excel = ComLib.getActiveObject(Application.ClassID);
				excel = Application.getApplicationFromUnknown(unknown_excel);
				
				m_office_version = excel.getVersion();
				
			} catch (ComJniException e) {
				// Die schon gestartete Excel-Instanz verwenden, sonst Excel neu starten
				if(m_started_excel == null)
					m_started_excel = new Application();
				excel = m_started_excel;
				m_office_version = excel.getVersion();
			}

		} catch (ComJniException e) {
			// Failing to start Excel as well marks it absent, and null is returned.
			m_office_version = KEIN_EXCEL;
		}

		return excel;
	}
	
	/**
	 * interner Objekt-Server - die Referenz liefert GetApplicationServer
	 */
	protected MSExcelApplication()
	{
		//Es gibt nichts MAC spezifisches mehr ...
		if( !OfficeInfo.IsMac() )
		{
			// The COM library is not loaded on the Mac.
			InitComApi();
		}
	}
	
    /**
     * Laedt die COM-Bibliothek, falls sie noch nicht geladen ist
     */
	public static void InitComApi()
	{
		if(!Dll.isLoaded())
		{
			// Loads the COM bridge once. Later calls do nothing while it stays loaded.
			Dll.runRoyaltyFree(reg_key);
		}		
	}
	
	@Override
	public String GetServerName()
	{
		return OFFICE_VERSION;
	}
	
	/** Sollte am Programmende ausgefuehrt werden */
	protected static synchronized void CloseOfficeApplication()
	{		
		if(m_application_server != null)
		{
			m_application_server.CloseXLSObjects();
		}
	}	
	
	/**
	 * Schliesst alle Excel Objekte
	 */	
	private void CloseXLSObjects()
	{
		
		try
		{			
			{
				// The documents are copied out and the map is cleared before closing. Lookups made
				// during the close then find nothing, and a failing close leaves no stale entry.
				List<IExcelDocument> oo_object_list = new LinkedList<IExcelDocument>();
				Iterator<IExcelDocument> oo_objecte_it =  m_object_map.values().iterator();
				
				while( oo_objecte_it.hasNext() )
				{
					IExcelDocument xls_document = oo_objecte_it.next();
					oo_object_list.add(xls_document);
				}
				
				m_object_map.clear();				
			
				//Dokumente schliessen und freigeben
				oo_objecte_it = oo_object_list.iterator();
				while( oo_objecte_it.hasNext() )
				{
					IExcelDocument xls_document = oo_objecte_it.next();
					// Each close is caught separately so one failure does not stop the rest.
					try
					{
						if(xls_document != null)
							xls_document.CloseDocument();	
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			}
		} catch (Throwable e) {
			//Interessiert nicht, die Objekte hier sind ja eh weg!
			e.printStackTrace();
		}
		
		// Cleared again in case the outer catch skipped the first clear.
		m_object_map.clear();
	}
	
	/** Schliesst den kompletten Interfaceserver ab, falls noch Dokument/Drucker/.. Referenzen existieren, werden diese auch gelöscht */
	protected synchronized void CloseAll()
	{
		CloseOfficeApplication();
		m_oo_server = null;
	}
		
	/**
	 * Liefert true, wenn das Objekt mit der uid ein Ms Interface besitzt
	 * @param uid
	 * @return
	 */
	protected boolean IsMSObject(String uid)
	{
		IExcelDocument xls_object = m_object_map.get(uid);
		if(xls_object != null)
		{
			//Nun sehen, ob  wirklich noch offen ....
			if(xls_object.IsClosed())
			{
				m_object_map.remove(uid);
				return false;
			}
			else
			{
				return true;
			}
		}
		return false;	
	}
	
	
	/**
	 * Erzeugt ein leeres Exceldokument.
	 * @return
	 */
	protected static IExcelDocument CreateExcelDocument()
	{
		if (OfficeInfo.IsMac())
			return new MsMacExcelDocument();
		return new MsExcelDocument();
	}

	@Override
	public int GetStatus(String uid)
	{
		if( IsMSObject(uid) )
		{
			int flag = FLAG_STATUS_NORMAL;
			// IsMSObject has just confirmed the document is open, so the result normally combines
			// only MODIFIED and READONLY, e.g. 10. An unknown uid gives FREE (4).
			IExcelDocument xls_object = m_object_map.get(uid);
			if(xls_object.IsClosed())
				flag |= FLAG_STATUS_CLOSED;
			if(xls_object.IsModified())
				flag |= FLAG_STATUS_MODIFIED;
			if(xls_object.IsReadOnly())
				flag |= FLAG_STATUS_READONLY;
			return flag;
		}
				
		return FLAG_STATUS_FREE;
	}

	@Override
	public String SaveDocument(String uid) 
	{
		// This NEIN reply with warning is returned for any uid not in the map.
		String antwort = BaseApplication.SetNEIN("") +
				BaseApplication.SetWarning("", "SaveDocument: <br>" +
						"Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.");		
		if( m_object_map.containsKey(uid) )
		{
			antwort = m_object_map.get(uid).SaveDocument();
		}
		return antwort;
	}

	@Override
	public String ShowDocument(String uid) 
	{
		String antwort = BaseApplication.SetNEIN("") +
							BaseApplication.SetWarning("", "ShowDocument: <br>" +
							"Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.");
		
		if( m_object_map.containsKey(uid) )
		{
			antwort = m_object_map.get(uid).ShowDocument();
		}
		return antwort;
	}

	@Override
	public String StartDocument(String uid, String filename, boolean readonly) 
	{
		String antwort = 
			BaseApplication.SetNEIN("") + 
			BaseApplication.SetWarning("", "StartDocument: <br>" +
									"Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, " +
									"bitte versuchen Sie es später noch einmal.");

		
		//Nur starten, wenn die uid noch kein Dokument hat
		if(!m_object_map.containsKey(uid))
		{
			// A fresh document is used on every call. It is registered only on JA, so a failed
			// start leaves no entry and the same uid can retry. A uid already present gets the
			// default NEIN and its document is not touched.
			IExcelDocument xls_document = CreateExcelDocument();
			antwort = xls_document.StartDocument(uid, filename, readonly);
			if( IsJA(antwort) )
			{
				m_object_map.put(uid , xls_document);
			}
		}
		return antwort;
	}
	
	@Override
	public String StopDocument(String uid)
	{
		String antwort = BaseApplication.SetNEIN("") +
				BaseApplication.SetWarning("", "StopDocument: <br>" +
						"Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.");
		
		if( m_object_map.containsKey(uid) )
		{
			// The entry is removed even if the close answers NEIN.
			antwort = m_object_map.get(uid).CloseDocument();
			m_object_map.remove(uid);
			return antwort;
		}
		return antwort;
	}
	
	@Override	
	public String CloseDocument(String uid) 
	{
		String antwort = BaseApplication.SetNEIN("") +
				BaseApplication.SetWarning("", "CloseDocument: <br>" +
						"Auf Ms  konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.");
		if( m_object_map.containsKey(uid) )
		{
			antwort = m_object_map.get(uid).CloseDocument();
			m_object_map.remove(uid);
			return antwort;
		}
		return antwort;
	}

	@Override
	public String ExportDocument(String uid, String exportfile, String format) {

		String antwort = BaseApplication.SetNEIN("") +
							BaseApplication.SetWarning("", "ExportDocument: <br>" +
							"Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.");
		
		
		try 
		{
			// An exception during export becomes NEIN plus the exception message as error text.
			if( m_object_map.containsKey(uid) )
			{
				antwort = m_object_map.get(uid).ExportDocument(exportfile, format);
				return antwort;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			antwort = BaseApplication.SetNEIN("") + BaseApplication.SetError("", "ExportDocument: <br>" + e.getLocalizedMessage());
		}
		return antwort;
	}

	
	@Override
	public String FreeDocument(String uid) 
	{	
		String antwort = BaseApplication.SetNEIN("") +
				BaseApplication.SetWarning("", "FreeDocument: <br>" +
						"Auf Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.");

		if( m_object_map.containsKey(uid) )
		{
			// The reference is dropped from the map whatever FreeDocument answers.
			antwort = m_object_map.get(uid).FreeDocument();
			m_object_map.remove(uid);
			return antwort;
		}
		
		return antwort;
	}

	@Override
	public boolean IsClient(String uid) {
		return m_object_map.containsKey(uid);
	}

	@Override
	public boolean IsClosed(String uid) {
		// An unknown uid counts as closed. A document found closed is evicted.
		if(m_object_map.containsKey(uid))
		{
			boolean antwort = m_object_map.get(uid).IsClosed();
			if( antwort )
				m_object_map.remove(uid);
			return antwort;
		}
		return true;
	}

	@Override
	public boolean IsError(String uid) {
		boolean antwort = false;
		// An unknown uid answers false here, as it does in IsModified and IsReadOnly.
		if(m_object_map.containsKey(uid))
		{
			antwort = m_object_map.get(uid).IsError();
			return antwort;
		}
		return antwort;
	}

	@Override
	public boolean IsFree(String uid) { 
		// Pure map membership, with no COM check, unlike IsClosed.
		return !m_object_map.containsKey(uid);
	}

	@Override
	public boolean IsModified(String uid) {
		boolean antwort = false;
		if(m_object_map.containsKey(uid))
		{
			antwort = m_object_map.get(uid).IsModified();
			return antwort;
		}
		return antwort;
	}

	@Override
	public boolean IsReadOnly(String uid) {
		boolean antwort = false;
		if(m_object_map.containsKey(uid))
		{
			antwort = m_object_map.get(uid).IsReadOnly();
			return antwort;
		}
		return antwort;
	}

	public boolean IsOfficeApplication()
	{
		return true;
	}

	public String InsertStringAtCursorPos(String uid, String text) 
	{
		String antwort = BaseApplication.SetNEIN("") +
							BaseApplication.SetWarning("", "InsertStringAtCursorPos: <br>" +
							"Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.");
		
		if( !m_object_map.containsKey(uid) )
			return antwort;
		else
		{
			antwort = m_object_map.get(uid).InsertStringAtCursorPos(text);
			return antwort;
		}
	}

	public String PrintDocument(String uid) 
	{
		String antwort = BaseApplication.SetNEIN("") +
							BaseApplication.SetWarning("", "PrintDocument: <br>" +
							"Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.");		
		if( !m_object_map.containsKey(uid) )
			return antwort;
		else
		{
			antwort = m_object_map.get(uid).PrintDocument();
			return antwort;
		}
	}

	/**
	 * Diese Methode ist auf dem Mac Ersatz fuer Prüfung, ob Xls Interface vorhanden ist
	 * @param extension
	 * @return
	 */
	@SuppressWarnings("unused")
	public static boolean IsMSExcelMacExtension(String extension)
	{
		// The extension argument is ignored. The result only says whether Excel is available.
		return MacExcelScriptEngine.IsExcelAvailable();
	}
}
