/*
 * Manages one process-wide Word automation server reached through JNA COM bindings, plus a static
 * map from caller uid to open IWordDocument objects. Callers get the server through
 * GetApplicationServer, which builds it lazily and initialises OLE and a COM Factory. GetWord then
 * creates the Word application object on first use, and creates it again when an earlier one was
 * found closed. Each per-document operation looks the uid up in the map and delegates to the
 * stored document, returning a NEIN reply with a warning when the uid is unknown. Removing the
 * last map entry tears the whole server down through CloseApplicationServer, so the next call
 * starts from a new server instance.
 */
package de.zenlatro.jna.office;

import com.sun.jna.platform.win32.COM.util.Factory;

import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.jna.office.word.ComIApplication;
import de.zenlatro.jna.office.word.ComWord_Application;
import de.zenlatro.office.BaseApplication;
import de.zenlatro.office.IWordDocument;
import de.zenlatro.office.OfficeInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MSWordJNAApplication extends BaseApplication
{
	/**
	 * Lazily created singleton, guarded by the class lock in GetApplicationServer and
	 * CloseApplicationServer and reset to null when Word is exited.
	 */
	private static MSWordJNAApplication m_application_server = null;
	private static final String OFFICE_VERSION = "Microsoft Word JNA Interface";

	/**
	 * Read once from Word and cached for the life of the class, so the cached value survives
	 * CloseApplicationServer and any later new server.
	 */
	private static String m_office_version = null;

	public static synchronized MSWordJNAApplication GetApplicationServer(){
	    if (m_application_server == null){
	        m_application_server = new MSWordJNAApplication();
			LogHelper.Log1("ms word acces via jna");	        
	    }
	    return m_application_server;
	}

	
	/**
	 * Runs CloseAll before dropping the reference, so mapped documents are closed and Word is
	 * exited before a later GetApplicationServer builds a new instance.
	 */
	public static synchronized void CloseApplicationServer(){
	    if (m_application_server != null){
	        m_application_server.CloseAll();
	        m_application_server = null;
	    }
	}
     
    /**
     * Returns false off Windows without touching COM. On Windows it builds the server and the Word
     * object if needed, so this check has side effects. Any Throwable, such as a COM creation
     * failure, is logged and yields false.
     */
    public static boolean IsMSWord(){
    	try {
    		if (!OfficeInfo.IsWindows()) return false;
			return (!GetApplicationServer().GetWord().getVersion().isEmpty());
		} 
    	catch (Throwable e) {
    		LogHelper.LogError(e.getLocalizedMessage()); 
    		LogHelper.Error2(e);
		}    
    	return false;
    } 
    
    /**
     * Created in InitWord and disposed in ExitWord; the Word application object is created through
     * it.
     */
    private Factory m_factory = null;
    private ComWord_Application m_comWord_Application = null;
    private ComIApplication m_msWord = null;

    /**
     * Probes the cached interface with getVersion. If that call fails in a way
     * MSOfficeJNAHelper.IsWordClosed recognises, both references are dropped and a new application
     * object is created below. Other failures leave the cached objects in place.
     */
    public ComIApplication GetWord(){
    	try{
	    	if (m_msWord != null){
	    		m_msWord.getVersion();            
	    	}
    	}
        catch(Exception ex){
        	if (MSOfficeJNAHelper.IsWordClosed(ex)){    		
        		m_comWord_Application = null;
        		m_msWord = null;
        	}
		}
        // Runs on first use and after a detected closure; queryInterface yields the
        // ComIApplication view handed to all callers.
        if (m_comWord_Application == null){
        	m_comWord_Application = m_factory.createObject(ComWord_Application.class);
        	m_msWord = m_comWord_Application.queryInterface(ComIApplication.class);        	        	
        }       
        return m_msWord;
    }
      
	/**
	 * Returns 0 when Word is unavailable or when the cached version string cannot be parsed as a
	 * double. For example, a version string "16.0" yields 16.0, which can be compared with the
	 * GetMS constants below.
	 */
	public static double GetMSWordVersion(){
        try {
        	if (!IsMSWord()) return 0d;
			try
			{
				return Double.parseDouble(GetOfficeVersion());
			}
			catch(Exception ex)
			{				
			}		
		} 
        catch (Exception e) {
        	LogHelper.LogError(e.getLocalizedMessage());  
        	LogHelper.Error2(e);
		}
        return 0d;        
    }
	protected static double GetMS2000(){return 9.0d;}
	protected static double GetMS2002(){return 10.0d;}
	protected static double GetMS2003(){return 11.0d;}
	protected static double GetMS2007(){return 12.0d;}
	protected static double GetMS2010(){return 14.0d;}
	protected static double GetMS2016(){return 16.0d;}

	private static String GetOfficeVersion(){
	    if (m_office_version == null){
	        m_office_version = GetApplicationServer().GetWord().getVersion();
	    }
	    return m_office_version;
	 }
    
	/**
	 * OLE is initialised and the factory is created here, but Word itself is not started until the
	 * first GetWord call.
	 */
	protected MSWordJNAApplication(){
		InitWord();
	}

	/**
	 * Quits Word only when it has no open documents, so documents opened in Word by other means
	 * keep it running. Errors that MSOfficeJNAHelper classes as an already closed document are not
	 * logged. The factory is disposed either way, and all three references are cleared.
	 */
	private void ExitWord(){
    	if (m_msWord != null) {
    		try {
    			if (m_msWord.getDocuments().getCount() == 0){    				
					m_msWord.Quit();								
				}    		
			} 
    		catch (Exception e) {
    			if (!MSOfficeJNAHelper.IsWordDocClosed(e)){
    				LogHelper.LogError("error while closing word");
    				LogHelper.Error1(e);
    			}    			
			}    		
    	}
    	if (m_factory != null) {
    		try {
    			m_factory.disposeAll();    		
    		}
    		catch (Exception e) {
    			LogHelper.LogError("error while disposing com factory");
    			LogHelper.Error1(e);
    		}
    		
		}    		
    	m_msWord = null;
    	m_comWord_Application = null;
    	m_factory = null;
    }
    
    private void InitWord(){
    	OleHelper.OleInit();
    	m_factory = new Factory();
    }
    
    @Override
	public String GetServerName() {
		return OFFICE_VERSION;
	}


	/**
	 * Keyed by caller uid. It is static and concurrent, so every server instance shares it, and it
	 * keeps its entries across servers unless CloseDocxObjects clears it.
	 */
	private final static Map<String,IWordDocument> m_object_map = new ConcurrentHashMap<String,IWordDocument>();
  
    protected static synchronized void CloseAllDocuments(){
        if (m_application_server != null){
        	m_application_server.CloseDocxObjects();
        }
    }
    
    /**
     * Copies the documents to a list and clears the map before closing them, so the map is already
     * empty while each CloseDocument runs. Any Throwable is only printed, and the map is cleared
     * again afterwards.
     */
    private void CloseDocxObjects(){
       	try{
       		List<IWordDocument> oo_object_list = new LinkedList<IWordDocument>();
       		Iterator<IWordDocument> oo_objecte_it = m_object_map.values().iterator();
       		while (oo_objecte_it.hasNext()) {
	        	IWordDocument odf_document = oo_objecte_it.next();
	        	oo_object_list.add(odf_document);
	        }    
	        m_object_map.clear();
	        oo_objecte_it = oo_object_list.iterator();        
	        while (oo_objecte_it.hasNext()) {
	        	IWordDocument odf_document = oo_objecte_it.next();
	        	if (odf_document != null){
	        		odf_document.CloseDocument();  
	        	}
	        }    
       	}
       	catch (Throwable e){
       		e.printStackTrace();
       	}
        m_object_map.clear();
    }  
 
    @Override
	protected void finalize() {
    }
    
    /**
     * Closes documents through the static helper first, then exits Word on the current singleton
     * and clears the singleton reference.
     */
    protected synchronized void CloseAll(){
   		CloseAllDocuments();
        if (m_application_server != null){
            m_application_server.ExitWord();
            m_application_server = null;
        }
    }
 
    /**
     * Evicts a mapped document that reports itself closed, which closes the whole server when it
     * was the last entry. True means the uid holds a document that is still open.
     */
    protected boolean IsMSObject(String uid){
    	if (m_object_map.containsKey(uid)){
    		if (m_object_map.get(uid).IsClosed()){
    			RemoveDocumentFromMap(uid);
    			return false;
    		}
    		return true;
    	}
        return false;
    }
 
    /**
     * When the last document leaves, the whole server is closed, so Word is quit if it has no
     * documents.
     */
    private void RemoveDocumentFromMap(String uid){    	
    	m_object_map.remove(uid);	
    	if (m_object_map.isEmpty()){
    		CloseApplicationServer();        		
    	}
    }

    /**
     * Each new document receives the current Word interface, which GetWord may create afresh at
     * this point.
     */
    protected IWordDocument CreateWordDocument(){
        return new MsWordJNADocument(GetWord());        
    }

	/**
	 * Combines status flags with bitwise OR. For example, a document that is modified and
	 * read-only yields FLAG_STATUS_NORMAL | FLAG_STATUS_MODIFIED | FLAG_STATUS_READONLY. A uid
	 * that IsMSObject finds closed or unknown yields FLAG_STATUS_FREE.
	 */
	@Override
	public int GetStatus(String uid) {	
		if (IsMSObject(uid)){
			int flag = FLAG_STATUS_NORMAL;
			IWordDocument doc_object = m_object_map.get(uid);
			if (doc_object.IsClosed()){
				flag |= FLAG_STATUS_CLOSED;
			}
			if (doc_object.IsModified()){
				flag |= FLAG_STATUS_MODIFIED;
			}
			if (doc_object.IsReadOnly()){
				flag |= FLAG_STATUS_READONLY;
			}				
			return flag;
		}	
		return FLAG_STATUS_FREE;
	}
	
    @Override
	public String SaveDocument(String uid) {
		String antwort = "<reply>NEIN</reply><warning>SaveDocument: <br>Auf Ms Word konnte in einem Zeitintervall von 5 sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (m_object_map.containsKey(uid)){
			antwort = m_object_map.get(uid).SaveDocument();
		}
		return antwort;
	}
	
	@Override
	public String ShowDocument(String uid) {
		String antwort = "<reply>NEIN</reply><warning>ShowDocument: <br>Auf Ms Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (m_object_map.containsKey(uid)){
			antwort = m_object_map.get(uid).ShowDocument();
		}
		return antwort;
	}

	@Override
	public String StartDocument(String uid, String filename, boolean readonly) {
		String antwort = "<reply>NEIN</reply><warning>StartDocument: <br>Auf Ms Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (!m_object_map.containsKey(uid)){
			IWordDocument odf_document = CreateWordDocument();
			antwort = odf_document.StartDocument(uid, filename, readonly);
			if (IsJA(antwort)){
				m_object_map.put(uid,odf_document);
			}
		}
		return antwort;
	}

	@Override
	public String StopDocument(String uid) {
		return CloseDocument(uid);
	}
	
	/**
	 * The entry is removed only when the document reports itself closed after the close attempt; a
	 * document that stays open remains mapped, so the close can be tried again.
	 */
	@Override
	public String CloseDocument(String uid) {
		String antwort = "<reply>NEIN</reply><warning>CloseDocument: <br>Auf Ms Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (m_object_map.containsKey(uid)){
			antwort = m_object_map.get(uid).CloseDocument();
			if (m_object_map.get(uid).IsClosed()){
				RemoveDocumentFromMap(uid);
			}
			return antwort;
		}
		return antwort;
	}
	
	@Override
	public String ExportDocument(String uid, String exportfile, String format) {
		String antwort = "<reply>NEIN</reply><warning>ExportDocument: <br>Auf MsWord konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		try {
			if (!m_object_map.containsKey(uid)){
				return antwort;
			}
			antwort = m_object_map.get(uid).ExportDocument(exportfile, format);
			return antwort;			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}		
		return antwort;
	}
	
	/**
	 * Removes the entry whatever the document replies, and this closes the server when no entries
	 * remain.
	 */
	@Override
	public String FreeDocument(String uid) {
		String antwort = "<reply>NEIN</reply><warning>FreeDocument: <br>Auf LibreOffice konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (m_object_map.containsKey(uid)){
			antwort = m_object_map.get(uid).FreeDocument();
			RemoveDocumentFromMap(uid);
			return antwort;
		}
		return antwort;
	}

    @Override
	public boolean IsClient(String uid) {			
		return m_object_map.containsKey(uid);      
	}	
	
    /**
     * Unknown uids count as closed, and a mapped document found closed is evicted as a side
     * effect.
     */
    @Override
	public boolean IsClosed(String uid) {		
		if (m_object_map.containsKey(uid)){
			boolean antwort = m_object_map.get(uid).IsClosed();
			if (antwort){
				RemoveDocumentFromMap(uid);
			}
			return antwort;
		}
		return true;
	}
	
    @Override
	public boolean IsError(String uid) {
		boolean antwort = false;
		if (m_object_map.containsKey(uid)){
			antwort = m_object_map.get(uid).IsError();
			return antwort;
		}
		return antwort;
	}

    @Override
	public boolean IsFree(String uid) {
		return !m_object_map.containsKey(uid);
	}
	
    @Override
	public boolean IsModified(String uid) {
		if (m_object_map.containsKey(uid)){
			return m_object_map.get(uid).IsModified();
		}
		return false;
	}
	
    @Override
	public boolean IsReadOnly(String uid) {
		boolean antwort = false;
		if (m_object_map.containsKey(uid)){
			antwort = m_object_map.get(uid).IsReadOnly();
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
		if (m_object_map.containsKey(uid)){
			antwort = m_object_map.get(uid).InsertStringAtCursorPos(text);
			return antwort;
		}
		return antwort; 
	}
	
	
	@Override
	public String PrintDocument(String uid) {
		String antwort = "<reply>NEIN</reply><warning>PrintDocument: <br>Auf Ms Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal.</warning>";
		if (m_object_map.containsKey(uid)){
			antwort = m_object_map.get(uid).PrintDocument();
			return antwort;
		}
		return antwort;
	}
	
	/**
	 * Works outside the uid map: a fresh document object exports docxfile to destfile, with the
	 * target format taken from the suffix of destfile.
	 */
	public void ConvertDocument(String docxfile, String destfile) throws Exception{
		String suffix = BasicFileHelper.GetSuffix(destfile);
		IWordDocument word_doc = CreateWordDocument();
		word_doc.ExportDocument(docxfile, destfile, suffix);		
	}
	
	
	 /**
	  * An extension counts as a Word extension when MsWordJNADocument has a save format for it.
	  */
	 public static boolean IsMSWordExtension(String extension){		 
		 return MsWordJNADocument.GetSaveFormat(extension)!= null; 
	 }

}
