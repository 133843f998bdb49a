package de.zenlatro.office;

import ag.ion.bion.officelayer.application.IOfficeApplication;
import ag.ion.bion.officelayer.application.OfficeApplicationException;
import ag.ion.bion.officelayer.application.OfficeApplicationRuntime;
import ag.ion.bion.officelayer.document.DocumentDescriptor;
import ag.ion.bion.officelayer.document.DocumentException;
import ag.ion.bion.officelayer.document.IDocument;
import ag.ion.bion.officelayer.document.IDocumentService;
import ag.ion.bion.officelayer.event.ICloseEvent;
import ag.ion.bion.officelayer.event.ICloseListener;
import ag.ion.bion.officelayer.event.IEvent;
import ag.ion.bion.officelayer.filter.MSOffice60Filter;
import ag.ion.bion.officelayer.filter.PDFFilter;
import ag.ion.bion.officelayer.filter.RTFFilter;
import ag.ion.bion.officelayer.filter.TextFilter;
import ag.ion.noa.filter.OpenDocumentFilter;

import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.config.local.OfficeConfig;
import de.zenlatro.config.local.TranslateHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <b>Hauptklasse für die Steuerung von LibreOffice</b>
 * <p>Die Klasse ist als Singleton implementiert, hierüber wird der Zugriff auf die Office Applikation gesteuert,
 * als auch der Zugriff auf die geladenen Dokumente.
 *
 * <p>Die Dokumente werden über eine eindeutige UId verwaltet, über welche auf das Dokument zugegriffen wird.
 *
 * <p>Es ist wichtig ein Singleton auf eine Office Applikation zu haben (liegt am Callback),
 * d.h. es kann immer nur ein Zugriff auf das Office erfolgen, abgesichert über ein Lock.
 */
public class OOApplication extends BaseApplication
{
  
  /**
   * Filename für Configurationsdatei
   */
  public final static String TEXT_LUX_CFG = "/luxclient.xml"; //zentrale Konfigurationsdatei für den Client
  protected final static String TEXT_LUXWORKDIR = "luxwork"; //Arbeitsverzeichnis für diesen Client
  
  
  /**
   * <b>Klasse für den Callback aus dem Office bei closeDocument Aktionen</b>
   * <p>Diese Klasse wird als Listener an jedes Dokument gehängt, damit bei einem Schließen des Dokuments aus diesem heraus
   * eine Synchronisation der eigenen Arbeitsumgebung erfolgen kann.
   *
   */
  private static class InternalCloseListener implements ICloseListener
  {
    /**
     * Dokumentobjekt, zu welchem dieser Listener gehört
     */
    OOODFDocument m_oo_object = null;
    
    /**
     * standard Konstruktor
     *
     * @param remote_object
     */
    public InternalCloseListener(final OOODFDocument remote_object)
    {
      try
      {
        Thread.sleep(100);
      }
      catch (InterruptedException e)
      {
        ;
      }
      m_oo_object = remote_object;
    }
  
    @Override
    public void queryClosing(ICloseEvent closeEvent, boolean getsOwnership)
    {
      try
      {
        Thread.sleep(100);
      }
      catch (final InterruptedException e)
      {
        ;
      }
    }
  
    @Override
    public void notifyClosing(ICloseEvent closeEvent)
    {
      // notifyClosing and disposing can both fire for the same document. The IsClosed/SetClosed
      // pair lets only the first of them remove the document mapping.
      if (!m_oo_object.IsClosed())
      {
        m_oo_object.SetClosed();
        // Runs on the office callback thread. If another thread keeps the callback lock longer
        // than 3000 ms, the mapping is not removed here.
        OOApplication.NotifyClosing(m_oo_object);
      }
    }
  
    @Override
    public void disposing(IEvent event)
    {
      if (!m_oo_object.IsClosed())
      {
        m_oo_object.SetClosed();
        OOApplication.NotifyDisposing(m_oo_object);
      }
    }
  }
  
  /**
   * Singleton Objekt des Applikationsservers
   */
  private static OOApplication m_application_server = null; //Singleton
  
  /**
   * Zugriff auf das Lock, welches verhindert, dass es parallele Zugriffe auf eine Applikation gibt
   * Sollte an jedem nicht statischem Zugriff hängen in dieser Klasse
   */
  private static ReentrantLock m_callback_lock = null;
  
  /**
   * Zuordnung der Dokumentobjekte zu den geladenen Office Dokumenten, sowie der UIds zu den Dokumentobjekten
   */
  private static final Map<OOODFDocument, IDocument> m_object_document_map = new ConcurrentHashMap<>();
  private static final Map<String, OOODFDocument> m_object_map = new ConcurrentHashMap<>();
  
  /**
   * Zugriffsobjekt auf die Office Applikation
   */
  private static IOfficeApplication m_officeApplication = null;
  
  /**
   * Pfad für die Office Applikation (OpenOffice.org / LibreOffice) wird beim Start von dem Applikationsserver gelesen
   */
  private static String OPEN_OFFICE_ORG_PATH = "";
  
  
  /**
   * Kennung vom Office Objekt für den entsprechenden Anbieter
   */
  private final static String OFFICE_VERSION = "LibreOffice.org Interface";
  
  /**
   * wahr, wenn die Office Applikation aktiviert ist
   */
  private boolean m_office_is_active = false;
  
  
  /**
   * Singleton für die Verwaltung von LibreOffice Objekten, Aufruf über Client, muss nicht extra gestartet werden
   *
   * @return OOApplication - Objekt
   * @throws OfficeException
   */
  public static synchronized OOApplication GetApplicationServer() throws OfficeException
  {
    try
    {
      if (m_application_server == null)
      {
        m_application_server = new OOApplication();
        // The lock is created only after the constructor has succeeded. A failed start leaves both
        // the server and the lock null.
        m_callback_lock = new ReentrantLock();
      }
    }
    catch (Exception e)
    {
      // Any failure while creating the server, including the missing path, reaches callers as an
      // OfficeException.
      throw new OfficeException(TranslateHelper.GetTranslateText(e.getLocalizedMessage()));
    }
    return m_application_server;
  }
  
  /**
   * Prüfen ob bereits ein Objekt eines OpenOffice Objekt erzeugt wurde.
   *
   * @return boolean - true, wenn ein Objekt vorhanden
   */
  public static synchronized boolean IsApplicationServer()
  {
    return (m_application_server != null);
  }
  
  /**
   * Objekte müssen nicht geschlossen werden, steht nur für die Beendigung des Servers
   */
  public static synchronized void CloseApplicationServer()
  {
    if (m_application_server != null)
    {
      try
      {
        // CloseAll already resets the server, the lock and the office reference. The clearing
        // below only removes leftover document mappings.
        m_application_server.CloseAll();
        m_object_document_map.clear(); //Liste der uid- Objecte zuweisungen säubern
      }
      catch (final Exception e)
      {
        e.printStackTrace();
      }
      m_callback_lock = null;
      // With the lock set to null, TryCallbackLock lets every caller through until a new server is
      // created.
      m_application_server = null;
    }
  }
  
  /**
   * <b>Initialisierung und Erzeugen eines OOODF Dokumentes</b>
   *
   * <p>Mit diesem Befehl wird das Dokument im Office geladen und dem Objekt zugeordnet,
   * setzt voraus, dass der aktuelle Thread das Callback Lock hält
   *
   * @param oo_object   OOODFDocument - Objekt, dem das Dokument zugeordnet wird
   * @param filename  String - Dateiname wird für den Zugriff auf die Datei benötigt
   * @param readonly  boolean - Datei wird als readonly geöffnet
   * @return String - Antwort (JA oder NEIN mit Fehlertext), leer ohne Lock
   */
  protected String InitOOObject(OOODFDocument oo_object, final String filename, boolean readonly)
  {
    // Returns an empty string, neither JA nor NEIN, when the caller does not hold the callback
    // lock. Callers must take the lock first.
    if (!IsCallbackLock()) return "";
    String antwort = "";
    try
    {
      // Reactivates the office if CheckOOApplicationState deactivated it after the last document
      // was removed.
      GetApplicationServer().StartOfficeApplication(); //Sicherstellen, dass die Applikation aktiv ist
      final DocumentDescriptor documentDescriptor = new DocumentDescriptor();
      documentDescriptor.setURL(filename);
      documentDescriptor.setReadOnly(readonly);
      final IDocumentService documentService = m_officeApplication.getDocumentService();
      final IDocument document = documentService.loadDocument(filename, documentDescriptor);
      // The close listener is attached before the mapping is stored, so a close coming from the
      // office after this point reaches NotifyClosing or NotifyDisposing.
      document.addCloseListener(new InternalCloseListener(oo_object));
      m_object_document_map.put(oo_object, document);
      antwort = SetJA("");
    }
    catch (final Throwable e)
    {
      antwort = SetNEIN(SetError(e.getLocalizedMessage(), e.getLocalizedMessage()));
    }
    return antwort;
  }
  
  /**
   * <b>Entfernen von geladenen Dokumenten</b>
   *
   * <p>Wenn das Dokument nicht mehr benötigt wird, so muss es über den Aufruf von RemoveOOObject wieder gelöscht werden
   *
   * @param oo_object   OOODFDocument - zu entfernendes Objekt
   */
  public static void RemoveOOObject(final OOODFDocument oo_object)
  {
    // Checks without the lock first, so objects that were never loaded do not wait for the lock at
    // all.
    if (m_object_document_map.containsKey(oo_object))
    {
      // Waits only 100 ms. If the lock is busy the mapping stays and the call returns silently.
      if (TryCallbackLock(100))
      {
        try
        {
          m_object_document_map.remove(oo_object);
        }
        catch (final Throwable e)
        {
          ;
        }
      }
      // Also reached when the lock was not acquired, which is harmless because CallbackUnlock
      // checks who holds the lock.
      CallbackUnlock();
    }
  }
  
  /**
   * Holt ein Dokument aus dem Office Server
   *
   * @param oo_object   OOODFDocument - Objekt, dessen Dokument geholt wird
   * @return IDocument - Dokument zum Bearbeiten, null ohne Lock oder wenn nicht vorhanden
   */
  protected IDocument GetIDocument(final OOODFDocument oo_object)
  {
    if (!IsCallbackLock())
    {
      LogHelper.Log1("Aufruf von GetIDocument ohne Callback Lock");
      return null;
    }
    // May close the office application when no document is mapped, so the result can be null even
    // though the uid is registered.
    CheckOOApplicationState(); //Prüfen, ob bereits Objekte vorhanden sind
    IDocument document = null;
    // Both maps must know the object. An entry that is still in m_object_map but whose document
    // mapping was removed by a close callback yields null.
    if (m_object_map.containsKey(oo_object.GetUid()) && (m_object_document_map.containsKey(oo_object)))
    {
      document = m_object_document_map.get(oo_object);
    }
    return document;
  }
  
  /**
   * Nur für Statusabfrage verwendet
   *
   * @param oo_object   OOODFDocument - zu prüfendes Objekt
   * @return boolean - true, wenn des Object existiert.
   */
  public boolean CheckOOObject(final OOODFDocument oo_object)
  {
    return m_object_document_map.containsKey(oo_object);
  }
  
  
  /**
   * Pfad für die Office Applikation auslesen
   */
  private static void ReadOpenOfficePath()
  {
    OPEN_OFFICE_ORG_PATH = LoadOpenOfficePath();
    LogHelper.Log("path aus office.xml geladen");
    LogHelper.Log("localpath: " + OPEN_OFFICE_ORG_PATH + " - exists: " + OfficeInfo.CheckOOPath(OPEN_OFFICE_ORG_PATH));
  }
  
  /**
   * Pfad für die Office Applikation aus der Office Konfiguration lesen, ersatzweise aus der luxclient.xml
   *
   * @return String - Pfad der Office Applikation
   */
  private static String LoadOpenOfficePath()
  {
    String open_office_path = OfficeConfig.GetKeyText("OPENOFFICE_PATH");
    // The office configuration takes precedence. luxclient.xml is only read when no path is stored
    // there.
    if (!open_office_path.isEmpty())
    {
      return open_office_path;
    }
    
    //Alte Definitionen aus der luxclient.xml werden in die Office Konfiguration übernommen
    final String luxfile = Config.GetWorkDir() + TEXT_LUX_CFG; //luxclient.xml
    open_office_path = Config.GetConfigProp(luxfile, "OPENOFFICE_PATH");
    if (!open_office_path.isEmpty())
    {
      // Copies the value found in luxclient.xml into the office configuration, so later starts
      // read it from there. If neither source has a value, an empty path is returned.
      OfficeConfig.SetKeyText("OPENOFFICE_PATH", open_office_path);
      return open_office_path;
    }
    return open_office_path;
  }
  
  /**
   * Default Konstruktor für das Office Objekt, startet die Office Applikation
   */
  public OOApplication() throws OfficeApplicationException, OfficeException
  {
    ReadOpenOfficePath();
    // Without a valid office path no application object is created, and GetApplicationServer
    // rethrows this as a translated OfficeException.
    if (!OfficeInfo.CheckOOPath(OPEN_OFFICE_ORG_PATH))
    {
      throw new OfficeException("Der Pfad für LibreOffice wurde nicht gefunden oder ist fehlerhaft konfiguriert.");
    }
    
    final HashMap<Object,Object> configuration = new HashMap<>();
    configuration.put("home", OPEN_OFFICE_ORG_PATH);
    configuration.put("type", "local"); //Application wird gestartet in diesem Objekt)
    m_officeApplication = OfficeApplicationRuntime.getApplication(configuration);
    // The option syntax depends on the installation path. A path containing "Libre" gets
    // double-dash options, any other path gets single-dash ones.
    if (OPEN_OFFICE_ORG_PATH.contains("Libre"))
		System.setProperty("com.sun.star.officebean.Options", "--invisible --nofirststartwizard --norestore --nologo"); //Parameter für den unsichtbaren Start
    else
      System.setProperty("com.sun.star.officebean.Options", "-invisible -nofirststartwizard -norestore -nologo"); //Parameter für den unsichtbaren Start

    // The officebean options are set before activation so that they apply to the office started
    // here. During construction the callback lock does not exist yet, so lock checks pass.
    StartOfficeApplication();
    // GetApplicationServer assigns the same instance afterwards. Setting it here makes the
    // singleton visible already while the constructor is still running.
    m_application_server = this;
  }
  
  
  private void TestStartOpenOffice()
  {
    final String cmdArray[] = new String[6];
    cmdArray[0] = new File(OPEN_OFFICE_ORG_PATH, "program/soffice.exe")
        .getPath();
    cmdArray[1] = "--invisible";
    cmdArray[2] = "--nologo";
    cmdArray[3] = "--nofirststartwizard";
    cmdArray[4] = "--nodefault";
    cmdArray[5] = "--norestore";
    
    try
    {
      Runtime.getRuntime().exec(cmdArray);
    }
    catch (final IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Hat derzeit keine Wirkung, die Office Applikation wird im Konstruktor initialisiert
   */
  public void InitOfficeApplication() throws OfficeApplicationException
  {
    if (m_officeApplication == null)
    {
    }
  }
  
  /**
   * Kennungsabfrage des Office Objekts auf dem Applikationsserver
   *
   * @return String - Version des abgefragten Objekts
   */
  @Override
  public String GetServerName()
  {
    return OFFICE_VERSION;
  }
  
  /**
   * Interner Test auf die Einhaltung der Struktur, sollte vor jedem Call gemacht werden
   */
  private void CheckOOApplicationState()
  {
    if (m_officeApplication == null)
    {
      return;
    }
    // An empty document map deactivates the office application, including the managed documents.
    // Callers that load afterwards must reactivate it, as InitOOObject does through
    // StartOfficeApplication.
    if (m_object_document_map.size() == 0)
    {
      Sleep(1100);
      CloseOfficeApplication();
    }
    else if (!m_officeApplication.isActive())
    {
      try
      {
        m_officeApplication.activate();
        m_office_is_active = true;
      }
      catch (final Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * zugriffsprüfung, ob diese UId in zuweisungsklasse vorhanden, geschlossene Objekte werden entfernt
   *
   * @param uid   uid von service Objekt für Applikationsdienst
   * @return boolean - true, wenn ein offenes Objekt vorhanden
   */
  protected boolean IsOOObject(final String uid)
  {
    // Closed objects are removed from both maps here as a side effect, so later lookups by this
    // uid find nothing.
    if (m_object_map.containsKey(uid))
    {
      if (m_object_map.get(uid).IsClosed())
      {
        m_object_document_map.remove(m_object_map.get(uid));
        m_object_map.remove(uid);
        return false;
      }
      return true;
    }
    return false;
  }
  
  private void Sleep(int msek)
  {
    try
    {
      Thread.sleep(1000); //wartet immer eine Sekunde
    }
    catch (final InterruptedException e)
    {
      ;
    }
  }
  
  /**
   * Schließt die verwalteten Dokumente und deaktiviert die Office Applikation
   */
  public void CloseOfficeApplication()
  {
    if (m_application_server != null) //sicherstellen, dass die Dokumente geschlossen sind
    {
      try
      {
        GetApplicationServer().CloseODFObjects(); //Dokumentenobjekte alle schließen
      }
      catch (final Throwable e)
      {
        e.printStackTrace();
      }
    }
    // Deactivates only, the application object stays available for a later StartOfficeApplication.
    if ((m_officeApplication != null) && m_officeApplication.isActive())
    {
      try
      {
        m_officeApplication.deactivate();
        m_office_is_active = false;
      }
      catch (final Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Schließt die verwalteten Dokumente, geänderte Dokumente werden vorher gespeichert
   */
  public void CloseODFObjects()
  {
    try
    {
      // The values are copied and the map is cleared before any document is closed. Lookups by uid
      // therefore no longer find documents that are in the middle of closing.
      final List<OOODFDocument> oo_object_list = new LinkedList<>();
      Iterator<OOODFDocument> oo_objecte_it = m_object_map.values().iterator();
      while (oo_objecte_it.hasNext())
      {
        final OOODFDocument odf_document = oo_objecte_it.next();
        oo_object_list.add(odf_document);
      }
      m_object_map.clear();
      oo_objecte_it = oo_object_list.iterator();
      while (oo_objecte_it.hasNext())
      {
        final OOODFDocument odf_document = oo_objecte_it.next();
        if (odf_document != null)
        {
          // Modified documents are saved before closing, so changes are not lost when the whole
          // application shuts down.
          if (odf_document.IsModified()) odf_document.SaveDocument();
          odf_document.CloseDocument();
        }
      }
    }
    catch (final Throwable e)
    {
      e.printStackTrace();
    }
    // Cleared again so the map is also empty after an exception during saving or closing.
    m_object_map.clear();
  }
  
  /**
   * Beendet die gestartete Office Application
   */
  public void DisposeOfficeApplication()
  {
    if (m_officeApplication != null)
    {
      try
      {
        // After dispose the reference is null, so StartOfficeApplication and
        // CheckOOApplicationState do nothing until a new server is constructed.
        m_officeApplication.dispose();
        m_office_is_active = false;
        m_officeApplication = null; //Objekt wird geschlossen
      }
      catch (final Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Startet die Office Applikation
   *
   * @throws OfficeApplicationException wenn die Aktivierung fehlschlägt
   */
  public void StartOfficeApplication() throws OfficeApplicationException
  {
    // Activates only an existing, inactive application, so repeated calls are cheap.
    if ((m_officeApplication != null) && (!m_officeApplication.isActive()))
    {
      m_officeApplication.activate();
      m_office_is_active = true;
    }
  }
  
  /**
   * Beendet die Office Applikation, sollte der Server nicht mehr benötigt werden
   *
   * @throws OfficeApplicationException
   */
  @Override
  protected void finalize() throws OfficeApplicationException
  {
    // Uses the same class monitor as GetApplicationServer, so no new server can be created while
    // this check runs.
    synchronized (OOApplication.class) //nicht während ein neuer Server gestartet wird
    {
      if ((m_application_server == null) && (m_officeApplication != null) && (m_officeApplication.isActive())) //nur, wenn kein neuer Server das Office verwendet
      {
        m_officeApplication.deactivate(); //Office wird wieder deaktiviert!!!
        m_officeApplication = null;
        m_office_is_active = false;
      }
    }
  }
  
  /**
   * Schließt sämtliche Verbindungen, welche noch vorhanden sind und setzt den Server zurück
   */
  public synchronized void CloseAll()
  {
    CloseOfficeApplication();
    DisposeOfficeApplication();
    m_officeApplication = null;
    m_application_server = null;
    m_callback_lock = null;
  }
  
  /**
   * Template Method für die Erzeugung von Ressourcenobjekten
   *
   * @return OOODFDocument - Objekt für die Verwaltung eines Dokuments
   */
  protected OOODFDocument CreateOODocument()
  {
    return new OOODFDocument();
  }
  
  /**
   * Nicht einseitige Sperre hinterlegen mit Abbruch
   *
   * @param time int - Wartezeit in Millisekunden
   * @return boolean - wahr, wenn Lock ok
   */
  public static boolean TryCallbackLock(int time)
  {
    // Before GetApplicationServer has created the lock, every caller is let through without
    // locking. An interrupt while waiting counts as not getting the lock.
    if (m_callback_lock == null) return true;
    try
    {
      return (m_callback_lock.tryLock(time, TimeUnit.MILLISECONDS));
    }
    catch (final Throwable e1)
    {
      ;
    }
    return false;
  }
  
  /**
   * Sperre hinterlegen, und wenn keine erfolgreich, so wird gewartet, bis Lock ok
   */
  public static void CallbackLock()
  {
    if (m_callback_lock != null)
    {
      m_callback_lock.lock();
    }
  }
  
  /**
   * im Client, wenn der Zugriff, welcher lock geschaltet ist, beendet ist
   */
  public static void CallbackUnlock()
  {
    if (m_callback_lock != null)
    {
      // Releasing only when this thread holds the lock makes it harmless to call this after a
      // failed TryCallbackLock, or a second time after the lock was already released.
      if (m_callback_lock.isHeldByCurrentThread())
      {
        m_callback_lock.unlock();
      }
    }
  }
  
  /**
   * check, ob lock vorhanden
   *
   * @return boolean - wahr, wenn lock vom aktuellen Thread gehalten wird
   */
  private boolean IsCallbackLock()
  {
    if (m_callback_lock != null)
    {
      return m_callback_lock.isHeldByCurrentThread();
    }
    return false;
  }
  
  /**
   * <b>Möglichkeit elegant das Dokument aus dem Cashe zu löschen</b>
   *
   * <p>Daraufhin wird die Zuordnung des Objekts zum Office Dokument entfernt
   *
   * @param remote_object   OOODFDocument - betroffenes Objekt
   */
  public static void NotifyDisposing(final OOODFDocument remote_object)
  {
    //Lock muss auf jeden Fall hinterlegt werden
    if (TryCallbackLock(3000))
    {
      try
      {
        m_object_document_map.remove(remote_object);
      }
      catch (final Throwable e)
      {
        e.printStackTrace();
      }
      CallbackUnlock();
    }
  }
  
  /**
   * <b>Möglichkeit elegant das Dokument aus dem Cashe zu löschen</b>
   *
   * <p>Daraufhin wird die Zuordnung des Objekts zum Office Dokument entfernt
   *
   * @param remote_object   OOODFDocument - betroffenes Objekt
   */
  public static void NotifyClosing(final OOODFDocument remote_object)
  {
    //Lock muss auf jeden Fall hinterlegt werden
    if (TryCallbackLock(3000))
    {
      try
      {
        m_object_document_map.remove(remote_object);
      }
      catch (final Throwable e)
      {
        e.printStackTrace();
      }
      CallbackUnlock();
    }
  }
  

  
  /**
   * @param uid uid von service Objekt für Applikationsdienst
   * @return Statusansicht des Objects
   */
  @Override
  public int GetStatus(final String uid)
  {
    // Without an active office every uid is reported as closed, without taking the lock or looking
    // at the maps.
    if (!m_office_is_active)
    {
      return FLAG_STATUS_CLOSED; //Files muss die Anwendung geschlossen sein ergo alle Objekte geschlossen
    }
    final int flag_status;
    // IsOOObject already drops entries whose document is closed, so such a uid is reported as
    // FLAG_STATUS_FREE.
    if (IsOOObject(uid))
    {
      int flag = FLAG_STATUS_NORMAL;
      // If the lock is not obtained within 5000 ms, the uid is reported as FLAG_STATUS_NORMAL with
      // no further bits.
      if (TryCallbackLock(5000))
      {
        final OOODFDocument doc_object = m_object_map.get(uid);
        // The object can vanish between IsOOObject and taking the lock, so null is treated as
        // closed. Bits combine: a modified read-only document returns NORMAL | MODIFIED |
        // READONLY.
        if ((doc_object == null) || doc_object.IsClosed()) //inzwischen von einem anderen Thread freigegeben
        {
          flag |= FLAG_STATUS_CLOSED;
        }
        if ((doc_object != null) && doc_object.IsModified())
        {
          flag |= FLAG_STATUS_MODIFIED;
        }
        if ((doc_object != null) && doc_object.IsReadOnly())
        {
          flag |= FLAG_STATUS_READONLY;
        }
        CallbackUnlock();
      }
      flag_status = flag;
    }
    else
    {
      flag_status = FLAG_STATUS_FREE;
    }
    return flag_status;
  }
  
  /**
   * @param uid  uid von service Objekt für Applikationsdienst
   * @return  Antwort des Speichervorgangs
   */
  @Override
  public String SaveDocument(final String uid)
  {
    // The default reply is the busy warning. It is only replaced when the lock is obtained and the
    // uid is loaded, so an unknown uid also gets this text.
    String antwort = "<reply>NEIN</reply><warning>" + "SaveDocument: <br>" + "Auf LibreOffice konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal." + "</warning>";
    if (TryCallbackLock(5000))
    {
      if (m_object_map.containsKey(uid))
      {
        antwort = m_object_map.get(uid).SaveDocument();
      }
      CallbackUnlock();
    }
    return antwort;
  }
  
  /**
   * @param uid  uid von service Objekt für Applikationsdienst
   * @return Antwort der Anzeige
   */
  @Override
  public String ShowDocument(final String uid)
  {
    String antwort = "<reply>NEIN</reply><warning>" + "ShowDocument: <br>" + "Auf LibreOffice konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal." + "</warning>";
    if (TryCallbackLock(5000))
    {
      if (m_object_map.containsKey(uid))
      {
        antwort = m_object_map.get(uid).ShowDocument();
      }
      CallbackUnlock();
    }
    return antwort;
  }
  
  /**
   * Startet ein Dokument, welches noch nicht unter der uid geladen ist
   *
   * @param uid       uid von service Objekt für Applikationsdienst
   * @param filename  String - lokaler Dateiname
   * @param readonly  boolean - Dokument schreibgeschützt öffnen
   * @return Antwort des Startvorgangs
   */
  @Override
  public String StartDocument(final String uid, final String filename, final boolean readonly)
  {
    String antwort = "<reply>NEIN</reply><warning>" + "StartDocument: <br>" + "Auf LibreOffice konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal." + "</warning>";
    if (TryCallbackLock(5000))
    {
      // A uid that is already loaded keeps its object and is not reloaded.
      if (!m_object_map.containsKey(uid))
      {
        final OOODFDocument odf_document = CreateODFDocument();
        antwort = odf_document.StartDocument(uid, filename, readonly);
        // Only a successful start is registered under the uid, so a failed load leaves the uid
        // free for another attempt.
        if (IsJA(antwort))
        {
          m_object_map.put(uid, odf_document);
        }
      }
      CallbackUnlock();
    }
    return antwort;
  }
  
  /**
   * Interne Prozedur
   *
   * @return OOODFDocument - neues Dokumentobjekt
   */
  private static OOODFDocument CreateODFDocument()
  {
    return new OOODFDocument();
  }
  
  /**
   * Schließt das Dokument und entfernt das Objekt
   *
   * @param uid  uid von service Objekt für Applikationsdienst
   * @return Antwort des Schließvorgangs
   */
  @Override
  public String StopDocument(final String uid)
  {
    String antwort = "<reply>NEIN</reply><warning>" + "StopDocument: <br>" + "Auf LibreOffice konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal." + "</warning>";
    if (TryCallbackLock(5000))
    {
      if (m_object_map.containsKey(uid))
      {
        antwort = m_object_map.get(uid).CloseDocument();
        // The uid mapping is removed even when CloseDocument reports an error.
        m_object_map.remove(uid); //Zuordnung der UId zum Objekt entfernen
      }
      CallbackUnlock();
    }
    return antwort;
  }
  
  /**
   * Schließt das Dokument und entfernt das Objekt
   *
   * @param uid  uid von service Objekt für Applikationsdienst
   * @return Antwort des Schließvorgangs
   */
  @Override
  public String CloseDocument(final String uid)
  {
    String antwort = "<reply>NEIN</reply><warning>" + "CloseDocument: <br>" + "Auf LibreOffice konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal." + "</warning>";
    
    if (TryCallbackLock(5000))
    {
      if (m_object_map.containsKey(uid))
      {
        antwort = m_object_map.get(uid).CloseDocument();
        m_object_map.remove(uid); //Zuordnung der UId zum Objekt entfernen
      }
      CallbackUnlock();
    }
    return antwort;
  }
  
  /**
   * @param uid         uid von service Objekt für Applikationsdienst
   * @param exportfile  Zielname der Exportdatei
   * @param format      Inhalt pdf, doc oder andere Formate
   * @return Antwort des Exports
   */
  @Override
  public String ExportDocument(final String uid, final String exportfile, final String format)
  {
    String antwort = "<reply>NEIN</reply><warning>" + "ExportDocument: <br>" + "Auf LibreOffice konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal." + "</warning>";
    if (TryCallbackLock(5000))
    {
      try
      {
        if (m_object_map.containsKey(uid))
        {
          // RuntimeExceptions from the export are turned into a NEIN reply so the lock is still
          // released below.
          antwort = m_object_map.get(uid).ExportDocument(exportfile, format);
        }
      }
      catch (final RuntimeException e)
      {
        e.printStackTrace();
        antwort = SetNEIN(SetError("", e.getLocalizedMessage()));
      }
      CallbackUnlock();
    }
    return antwort;
  }
  
  /**
   * @param uid  uid von service Objekt für Applikationsdienst
   * @return Freigabestatus
   */
  @Override
  public String FreeDocument(final String uid)
  {
    String antwort = "<reply>NEIN</reply><warning>" + "FreeDocument: <br>" + "Auf LibreOffice konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal." + "</warning>";
    if (TryCallbackLock(5000))
    {
      if (m_object_map.containsKey(uid))
      {
        // The uid mapping is dropped whatever reply FreeDocument returns.
        antwort = m_object_map.get(uid).FreeDocument();
        //Zugriff löschen, da die Resourcenobjekte freigegeben wurden
        m_object_map.remove(uid);
      }
      CallbackUnlock();
    }
    return antwort;
  }
  
  /**
   * Nicht XML
   *
   * @param uid    uid von service Objekt für Applikationsdienst
   * @return boolean - true, wenn Dokument vorhanden
   */
  @Override
  public boolean IsClient(final String uid)
  {
    //Nur die Zuweisung zur Clientanwendung
    return m_object_map.containsKey(uid);
  }
  
  /**
   * Nicht XML
   *
   * @param uid  uid von service Objekt für Applikationsdienst
   * @return boolean - true, wenn geschlossen oder nicht vorhanden
   */
  @Override
  public boolean IsClosed(final String uid)
  {
    // Returns true when the lock cannot be obtained within 5000 ms, the same as for an unknown
    // uid.
    boolean antwort = true;
    if (TryCallbackLock(5000))
    {
      if (m_object_map.containsKey(uid))
      {
        antwort = m_object_map.get(uid).IsClosed();
        // A closed object is unregistered, so the next call for this uid finds it free.
        if (antwort)
        {
          m_object_map.remove(uid);
        }
      }
      CallbackUnlock();
    }
    return antwort;
  }
  
  /**
   * Nicht Xml
   *
   * @param uid    uid von service Objekt für Applikationsdienst
   * @return boolean - true, wenn das Objekt einen Fehler hat
   */
  @Override
  public boolean IsError(final String uid)
  {
    // Returns false both when the lock times out and when the uid is unknown.
    boolean antwort = false;
    if (TryCallbackLock(5000))
    {
      if (m_object_map.containsKey(uid))
      {
        antwort = m_object_map.get(uid).IsError();
      }
      CallbackUnlock();
    }
    return antwort;
  }
  
  /**
   * Nicht Xml..
   *
   * @param uid     uid von service Objekt für Applikationsdienst
   * @return boolean - true, wenn kein Objekt unter der uid geladen ist
   */
  @Override
  public boolean IsFree(final String uid)
  {
    // Reads the map without the lock, so the answer can be outdated while another thread starts or
    // stops documents.
    return !m_object_map.containsKey(uid);
  }
  
  /**
   * Nur lokale Anforderung erwünscht
   *
   * @param uid  uid von service Objekt für Applikationsdienst
   * @return boolean - chk, ob Datei modified
   */
  @Override
  public boolean IsModified(final String uid)
  {
    boolean antwort = false;
    if (TryCallbackLock(5000))
    {
      if (m_object_map.containsKey(uid))
      {
        antwort = m_object_map.get(uid).IsModified();
      }
      CallbackUnlock();
    }
    return antwort;
  }
  
  /**
   * Nicht xml
   *
   * @param uid  uid von service Objekt für Applikationsdienst
   * @return boolean - true, wenn schreibgeschützt
   */
  @Override
  public boolean IsReadOnly(final String uid)
  {
    boolean antwort = false;
    if (TryCallbackLock(5000))
    {
      if (m_object_map.containsKey(uid))
      {
        antwort = m_object_map.get(uid).IsReadOnly();
      }
      CallbackUnlock();
    }
    return antwort;
  }
  
  /**
   * @return boolean - wahr, wenn Office Applikation gestartet
   */
  public boolean IsOfficeApplication()
  {
    return m_office_is_active;
  }
  
  /**
   * Nicht XML
   *
   * @param uid  uid von service Objekt für Applikationsdienst
   * @param text Einfügetext
   * @return  Freigabestatus
   */
  @Override
  public String InsertStringAtCursorPos(final String uid, final String text)
  {
    String antwort = "<reply>NEIN</reply><warning>" + "InsertStringAtCursorPos: <br>" + "Auf LibreOffice konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal." + "</warning>";
    
    if (TryCallbackLock(5000))
    {
      if (m_object_map.containsKey(uid))
      {
        antwort = m_object_map.get(uid).InsertStringAtCursorPos(text);
      }
      CallbackUnlock();
    }
    
    return antwort;
  }
  
  /**
   * Nicht XML
   *
   * @param uid  uid von service Objekt für Applikationsdienst
   * @return Antwort des Druckvorgangs
   */
  @Override
  public String PrintDocument(final String uid)
  {
    String antwort = "<reply>NEIN</reply><warning>" + "PrintDocument: <br>" + "Auf LibreOffice konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal." + "</warning>";
    if (TryCallbackLock(5000))
    {
      if (m_object_map.containsKey(uid))
      {
        antwort = m_object_map.get(uid).PrintDocument();
      }
      CallbackUnlock();
    }
    return antwort;
  }
  
  /**
   * Konvertiert ein Dokument (mit FileFilter) in einen weiteren Dateityp, der Zieltyp ergibt sich aus der Endung
   *
   * @param odtfile
   * @param destfile
   */
  public void ConvertDocument(final String odtfile, final String destfile) throws Exception
  {
    try
    {
      // The conversion loads a separate hidden document through the shared office instance, so it
      // takes the same callback lock as the per-uid operations. It waits up to 10000 ms, twice the
      // 5000 ms used elsewhere.
      if (!TryCallbackLock(10000))
      {
        throw new IOException("ConvertDocument: Der Zugriff (lock) auf den Applikationserver für den LibreOffice Zugriff war innerhalb von 10 sek. nicht möglich");
      }
      final DocumentDescriptor documentDescriptor = new DocumentDescriptor();
      documentDescriptor.setURL(odtfile);
      // Loaded hidden so the conversion does not open a visible office window. The document is not
      // added to the maps.
      documentDescriptor.setHidden(true); //wird hidden geladen
      final IDocumentService documentService = m_officeApplication.getDocumentService();
      IDocument document = documentService.loadDocument(odtfile, documentDescriptor);
      final String suffix = BasicFileHelper.GetSuffix(destfile);
      final String fehler = ExportSimpleDocument(document, destfile, suffix);
      // Closed before the error is evaluated, so a failed export does not leave the document open
      // in the office.
      document.close();
      document = null;
      // Releases the lock before the error check so that a failed export throws without still
      // holding it. The finally block calls CallbackUnlock again, and that second call only
      // releases when this thread still holds the lock.
      CallbackUnlock();
      if (!fehler.isEmpty())
      {
        throw new IOException(fehler);
      }
    }
    finally
    {
      CallbackUnlock();
    }
  }
  
  /**
   * Exportiert ein einzelnes Dokument
   *
   * @param doc          IDocument - Dokument, welches exportiert werden soll
   * @param exportfile   String - Dateiname, der zu exportierenden Datei
   * @param format       String - pdf, doc (MS Office), . . . wenn leer, so ODT Endung
   * @return leer oder Fehlertext
   */
  private static String ExportSimpleDocument(IDocument doc, final String exportfile, final String format)
  {
    String antwort = "";
    try
    {
      // The comparison is case sensitive and expects the suffix without anything else. An empty
      // format is exported with the OpenDocument filter.
      if (format.equals("odt") || format.isEmpty())
      {
        doc.getPersistenceService().export(exportfile, OpenDocumentFilter.FILTER);
      }
      else if (format.equals("pdf"))
      {
        doc.getPersistenceService().export(exportfile, PDFFilter.FILTER);
      }
      else if (format.equals("rtf"))
      {
        doc.getPersistenceService().export(exportfile, RTFFilter.FILTER);
      }
      else if (format.equals("doc"))
      {
        doc.getPersistenceService().export(exportfile, MSOffice60Filter.FILTER);
      }
      else if (format.equals("txt"))
      {
        doc.getPersistenceService().export(exportfile, TextFilter.FILTER);
      }
      else
      {
        // Unsupported formats are not exported. They return an error text that ConvertDocument
        // raises as an IOException.
        antwort = SetError("", String.format("Das Format '%s' wird für den Export nicht unterstützt", format));
      }
    }
    catch (final DocumentException e)
    {
      // Export failures are returned as text instead of being thrown, so the caller can close the
      // document first.
      antwort = SetError("", e.getLocalizedMessage());
    }
    return antwort;
  }
  
}
