/*
 * Exposes Microsoft Excel, driven over COM through JNA, as a BaseApplication that manages
 * documents keyed by a caller-chosen uid. A lazily built singleton initialises OLE and a COM
 * Factory in its constructor. GetExcel creates or recreates the Excel application object on
 * demand, so each new MsExcelJNADocument is bound to the current instance. A document enters the
 * static map only after StartDocument succeeds, and the per-uid methods delegate to that map,
 * answering with a default NEIN reply when the uid is unknown. CloseApplicationServer closes every
 * mapped document before quitting Excel, disposing the factory and ending OLE.
 */
package de.zenlatro.jna.office;

import com.sun.jna.platform.win32.COM.util.Factory;

import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.jna.office.excel.ComExcel_Application;
import de.zenlatro.jna.office.excel.ComIApplication;
import de.zenlatro.office.BaseApplication;
import de.zenlatro.office.IExcelDocument;
import de.zenlatro.office.OfficeInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MSExcelJNAApplication extends BaseApplication {
	/**
	 * Filled by GetOfficeVersion from the first query. Nothing in this class resets it, so it
	 * outlives CloseApplicationServer.
	 */
	private static String m_office_version = null;
	private static final String OFFICE_VERSION = "Microsoft Excel JNA Interface";
	private static MSExcelJNAApplication m_application_server = null;
	/**
	 * Static and concurrent, so every instance shares it. Entries are dropped when a document is
	 * freed or is found closed.
	 */
	private static final Map<String, IExcelDocument> m_object_map = new ConcurrentHashMap<>();
	
	private Factory m_factory = null;
	private ComExcel_Application m_comExcel_Application = null;
	private ComIApplication m_msExcel = null;
		
	/**
	 * Synchronized so concurrent callers build only one instance, and OLE initialisation runs once
	 * per instance.
	 */
	public synchronized static MSExcelJNAApplication GetApplicationServer() {
		if (m_application_server == null) {
			m_application_server = new MSExcelJNAApplication();
			LogHelper.Log("ms excel acces via jna");
		}
		return m_application_server;
	}

	/**
	 * CloseAll closes all mapped documents and quits Excel. Nulling the reference afterwards lets
	 * the next GetApplicationServer start a fresh server.
	 */
	public synchronized static void CloseApplicationServer() {
		if (m_application_server != null) {
			GetApplicationServer().CloseAll();
			m_application_server=null;
		}
	}

	/**
	 * Any Throwable from starting or querying Excel is logged and reported as false rather than
	 * thrown.
	 */
	public static boolean IsMSExcel() {
		try {
			if (!OfficeInfo.IsWindows()) {
				return false;
			}
			
			return !GetApplicationServer().GetExcel().getVersion().isEmpty();
		} catch (Throwable e) {
			LogHelper.LogError(e.getLocalizedMessage());
			LogHelper.Error2(e);
			return false;
		}
	}

	/**
	 * Probes the cached application with a cheap getVersion call. If that fails with an error
	 * IsExcelClosed recognises, both references are dropped so the block below creates a new Excel
	 * object. Other errors keep the old references.
	 */
	public ComIApplication GetExcel() {
		try {
			if (m_msExcel != null) {
				m_msExcel.getVersion();
			}
		} catch (Exception e) {
			if (MSOfficeJNAHelper.IsExcelClosed(e)) {
				m_comExcel_Application = null;
				m_msExcel = null;
			}
		}
		if (m_comExcel_Application == null) {
			m_comExcel_Application = m_factory.createObject(ComExcel_Application.class);
			m_msExcel = m_comExcel_Application.queryInterface(ComIApplication.class);
		}
		return m_msExcel;
	}

	/**
	 * Returns 0 off Windows, without Excel, or when the version text is not a plain number. For
	 * example, a version of "16.0" gives 16.0, which matches GetMS2016.
	 */
	public static double GetMSExcelVersion() {
		try {
			if (!IsMSExcel()) {
				return 0;
			}
			try {
				return Double.parseDouble(GetOfficeVersion());
			} catch (Exception e) {
				return 0;
			}
		} catch (Exception e) {
			LogHelper.LogError(e.getLocalizedMessage());
			LogHelper.Error2(e);
			return 0.0;
		}
	}

	/**
	 * Major version numbers for comparison with GetMSExcelVersion.
	 */
	protected static double GetMS2000() {
		return 9;
	}

	protected static double GetMS2002() {
		return 10;
	}

	protected static double GetMS2003() {
		return 11;
	}

	protected static double GetMS2007() {
		return 12;
	}

	protected static double GetMS2010() {
		return 14;
	}

	protected static double GetMS2016() {
		return 16;
	}

	private static String GetOfficeVersion() {
		if (m_office_version == null) {
			m_office_version=GetApplicationServer().GetExcel().getVersion();
		}
		return m_office_version;
	}

	protected MSExcelJNAApplication() {
		InitExcel();
	}

	/**
	 * Quits Excel first and then disposes the COM objects the factory created. Errors in either
	 * step are logged and the teardown continues, so the references are cleared and OleExit still
	 * runs.
	 */
	private void ExitExcel() {
		if (m_msExcel != null) {
			try {
				m_msExcel.Quit();
			} catch (Exception e) {
				if (!MSOfficeJNAHelper.IsWordDocClosed(e)) {
					LogHelper.LogError("error while closing excel");
					LogHelper.Error1(e);
				}
			}
		}
		if (m_factory != null) {
			try {
				m_factory.disposeAll();
			} catch (Exception e) {
				LogHelper.LogError("error while disposing com factory");
				LogHelper.Error1(e);
			}
		}
		m_msExcel = null;
		m_comExcel_Application = null;
		m_factory = null;
		OleHelper.OleExit();
	}

	/**
	 * Runs OleInit before creating the Factory, and ExitExcel undoes both in reverse order.
	 */
	private void InitExcel() {
		OleHelper.OleInit();
		m_factory = new Factory();
	}
	
	/**
	 * Builds a bit set starting from FLAG_STATUS_NORMAL, so a modified read-only document gives
	 * NORMAL|MODIFIED|READONLY. IsMSObject first drops closed entries, so a closed document
	 * reports FLAG_STATUS_FREE, and the CLOSED bit appears only if the document closes between the
	 * two checks.
	 */
	@Override
	public int GetStatus(String uid) {
		if (IsMSObject(uid)) {
			int flag=BaseApplication.FLAG_STATUS_NORMAL;
			IExcelDocument doc_object=m_object_map.get(uid);
			if (doc_object.IsClosed()) {
				flag |= BaseApplication.FLAG_STATUS_CLOSED;
			}
			if (doc_object.IsModified()) {
				flag |= BaseApplication.FLAG_STATUS_MODIFIED;
			}
			if (doc_object.IsReadOnly()) {
				flag |= BaseApplication.FLAG_STATUS_READONLY;
			}
			return flag;
		} else {
			return BaseApplication.FLAG_STATUS_FREE;
		}
	}

	@Override
	public String SaveDocument(String uid) {
		String antwort = "<reply>NEIN</reply><warning>SaveDocument: <br>Auf Ms Excel konnte in einem Zeitintervall von 5 sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (m_object_map.containsKey(uid)) {
			antwort=m_object_map.get(uid).SaveDocument();
		}
		
		return antwort;
	}
	
	@Override
	public String ShowDocument(String uid) {
		String antwort = "<reply>NEIN</reply><warning>ShowDocument: <br>Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (m_object_map.containsKey(uid)) {
			antwort=m_object_map.get(uid).ShowDocument();
		} 
		return antwort;
	}
	
	/**
	 * An existing uid is left untouched and gets the default NEIN reply. A new document is
	 * registered only if IsJA accepts its reply, so a failed start leaves no entry.
	 */
	@Override
	public String StartDocument(String uid, String filename, boolean readonly) {
		String antwort = "<reply>NEIN</reply><warning>StartDocument: <br>Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (!m_object_map.containsKey(uid)) {
			IExcelDocument odf_document = CreateExcelDocument();
			antwort=odf_document.StartDocument(uid, filename, readonly);
			if (IsJA(antwort)) {
				m_object_map.put(uid, odf_document);
			}						
		}
		return antwort;
	}
	
	@Override
	public String StopDocument(String uid) {
		return CloseDocument(uid);
	}
	
	/**
	 * The entry is removed only when the document reports closed afterwards, so a close that did
	 * not take effect keeps the uid registered.
	 */
	@Override
	public String CloseDocument(String uid) {
		String antwort = "<reply>NEIN</reply><warning>CloseDocument: <br>Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (m_object_map.containsKey(uid)) {
			antwort=m_object_map.get(uid).CloseDocument();
			if (m_object_map.get(uid).IsClosed()) {
				m_object_map.remove(uid);
			}
		}					
		return antwort;
	}

	@Override
	public String ExportDocument(String uid, String exportfile, String format) {
		String antwort = "<reply>NEIN</reply><warning>ExportDocument: <br>Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		try {
			if (!m_object_map.containsKey(uid)) {
				return antwort;
			}
			antwort=m_object_map.get(uid).ExportDocument(exportfile, format);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return antwort;
	}
	
	/**
	 * Unlike CloseDocument, this removes the entry whatever FreeDocument returns.
	 */
	@Override
	public String FreeDocument(String uid) {
		String antwort = "<reply>NEIN</reply><warning>FreeDocument: <br>Auf LibreOffice konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (m_object_map.containsKey(uid)) {
			antwort=m_object_map.get(uid).FreeDocument();
			m_object_map.remove(uid);
		} 
		return antwort;
	}
	
	public boolean IsOfficeApplication() {
		return true;
	}
	
	@Override
	public String InsertStringAtCursorPos(String uid, String text) {
		String antwort = "<reply>NEIN</reply><warning>InsertStringAtCursorPos: <br>Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (m_object_map.containsKey(uid)) {
			antwort=m_object_map.get(uid).InsertStringAtCursorPos(text);
		}
	    return antwort;		
	}
	
	@Override
	public String PrintDocument(String uid) {
		String antwort = "<reply>NEIN</reply><warning>PrintDocument: <br>Auf Ms Excel konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (m_object_map.containsKey(uid)) {
			antwort=m_object_map.get(uid).PrintDocument();
		} 
	    return antwort;		
	}

	/**
	 * Uses a document that never enters the map, with an empty uid. The export format is the
	 * destination's suffix as BasicFileHelper.GetSuffix returns it.
	 */
	public void ConvertDocument(String docxfile, String destfile) throws Exception {
		String suffix = BasicFileHelper.GetSuffix(destfile);
		IExcelDocument excel_doc=CreateExcelDocument();
		excel_doc.StartDocument("", docxfile, false);
		excel_doc.ExportDocument(destfile, suffix);
		excel_doc.CloseDocument();
	}
	
	@Override
	public boolean IsClient(String uid) {
		return m_object_map.containsKey(uid);
	}
	
	/**
	 * An unknown uid counts as closed, and a closed document is removed as a side effect.
	 */
	@Override
	public boolean IsClosed(String uid) {
		if (m_object_map.containsKey(uid)) {
			boolean antwort = m_object_map.get(uid).IsClosed();
			if (antwort) {
				m_object_map.remove(uid);
			}
			return antwort;
		} else {
			return true;
		}
	}
	
	@Override
	public boolean IsError(String uid) {
		boolean antwort = false;
		if (m_object_map.containsKey(uid)) {
			antwort = m_object_map.get(uid).IsError();
		} 
		return antwort;
	}
	
	@Override
	public boolean IsFree(String uid) {
		return !m_object_map.containsKey(uid);
 	}
	
	@Override
	public boolean IsModified(String uid) {
		boolean antwort = false;
		if (m_object_map.containsKey(uid)) {
			antwort = m_object_map.get(uid).IsModified();
		} 
		return antwort;
	}
	
	@Override
	public boolean IsReadOnly(String uid) {
		boolean antwort = false;
		if (m_object_map.containsKey(uid)) {
			antwort = m_object_map.get(uid).IsReadOnly();
		} 
		return antwort;
	}
	
	@Override
	public String GetServerName() {
		return OFFICE_VERSION;
	}

	/**
	 * Reaches the instance only if a server exists; the documents themselves sit in the static
	 * map.
	 */
	protected synchronized static void CloseAllDocuments() {
		if (m_application_server != null) {
			m_application_server.CloseExcelObjects();
		}
	}

	/**
	 * Copies the documents out and clears the map before closing them, so lookups made during the
	 * closes find no entries. The final clear also removes anything registered while closing or
	 * left behind after a Throwable.
	 */
	private void CloseExcelObjects() {
		try {
			List<IExcelDocument> oo_object_list = new LinkedList<>();
			Iterator<IExcelDocument> oo_objecte_it=m_object_map.values().iterator();
			while (oo_objecte_it.hasNext()) {
				IExcelDocument odf_document=oo_objecte_it.next();
				oo_object_list.add(odf_document);
			}
			m_object_map.clear();
			oo_objecte_it=oo_object_list.iterator();
			while (oo_objecte_it.hasNext()) {
				IExcelDocument odf_document=oo_objecte_it.next();
				if (odf_document!=null) {
					odf_document.CloseDocument();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		m_object_map.clear();
	}

	@Override
	protected void finalize() {
	}

	// Close EVERYTHING
	protected synchronized void CloseAll() {
		// Documents are closed before ExitExcel quits the application they belong to.
		CloseAllDocuments();
		if (m_application_server != null) {
			m_application_server.ExitExcel();
			m_application_server=null;
		}
	}
	
	/**
	 * Also prunes: a registered but closed document is removed and reported as absent.
	 */
	protected boolean IsMSObject(String uid) {
		if (m_object_map.containsKey(uid)) {
			if (m_object_map.get(uid).IsClosed()) {
				m_object_map.remove(uid);
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Each document gets the current application from GetExcel, which may start a new Excel if the
	 * previous one was closed.
	 */
	protected IExcelDocument CreateExcelDocument() {
		return new MsExcelJNADocument(GetExcel());
	}
}
