/*
 * Manages Microsoft Word access over COM: a lazily created singleton serves per-document requests
 * keyed by a uid, and hands each one to an IWordDocument kept in a static concurrent map.
 * StartDocument registers a document only when its reply passes IsJA. Stop, Close and Free remove
 * the entry after delegating, and status queries drop entries they find closed. Static helpers
 * probe for Word through GetWord, which attaches to a running instance, else reuses or starts one,
 * and caches either the version string or KEIN_WORD in m_office_version. CloseApplicationServer
 * closes all registered documents and quits the started Word instance once it holds no documents.
 */
package de.zenlatro.office;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.comjni.Dll;
import com.inzoom.comjni.IUnknown;
import com.inzoom.comjni.Variant;

import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.office.macosa.MacWordStub;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jcw.Word.Application;
import jcw.Word.FileConverter;
import jcw.Word.FileConverters;

public class MSWordApplication extends BaseApplication {

  /**
   * Stored in m_office_version once attaching to and starting Word have both failed. From then on
   * GetWord returns null at once for the rest of the process, since no code path resets the field.
   */
  private static final String KEIN_WORD = "KEIN_WORD";

  /**
   * Version string reported by Word, filled as a side effect of GetWord; it is empty until the
   * first probe, then holds either the version or KEIN_WORD.
   */
  private static String m_office_version = "";
  private static final String OFFICE_VERSION = "Microsoft Word Interface";
  private static final long reg_key = 0L;
  private static MSWordApplication m_application_server = null;
  /**
   * Registered documents by uid; being static, the map is shared by every instance and outlives
   * CloseAll, which only empties it. As a ConcurrentHashMap it rejects null keys, so a null uid
   * makes the lookups below throw.
   */
  private static final Map<String, IWordDocument> m_object_map = new ConcurrentHashMap<>();
  /** Von GetWord gestartete Word-Instanz (lief kein Word), wird wiederverwendet und von CloseApplicationServer beendet */
  private static Application m_started_word = null;

  /**
   * Created on the first call under the class lock; callers get the same instance until
   * CloseApplicationServer or CloseAll set the field back to null, after which the next call
   * builds a fresh one over the same map.
   */
  public synchronized static MSWordApplication GetApplicationServer() {
    if (m_application_server == null) {
      m_application_server = new MSWordApplication();
      LogHelper.Log("ms word acces via jni");
    }
    return m_application_server;
  }

  protected synchronized static void CloseApplicationServer() {
    if (m_application_server != null) {
      // Goes through the existing instance; CloseAll closes every registered document and already
      // clears m_application_server itself.
      GetApplicationServer().CloseAll();
      m_application_server = null;
    }

    // Die für die Prüfungen gestartete Word-Instanz beenden, sofern darin kein Dokument offen ist
    try {
      // Quitting only when the started instance has no open documents keeps documents the user
      // opened in it alive; a COM failure here means the instance is gone, and the reference is
      // dropped either way so GetWord starts anew next time.
      if (m_started_word != null && m_started_word.getDocuments().getCount() == 0)
        m_started_word.quit();
    } catch (ComJniException e) {
      // Word ist bereits beendet
    }
    m_started_word = null;
  }

  protected static boolean IsMSWord() {

    try {
      if (OfficeInfo.IsWindows()) {

        // GetWord also refreshes m_office_version, which GetMSWordVersion reads right after this
        // returns.
        return GetWord() != null;

      } else if (OfficeInfo.IsMac()) {

        System.out.println("IsMSWord: prüfen von Word auf dem Mac");

      } else {
        return false;
      }

    } catch (Throwable e) {
      LogHelper.LogError(e.getLocalizedMessage());
      LogHelper.Error2(e);
    }

    return false;
  }

  protected static double GetMSWordVersion() {

    try {
      // Parses the version cached by the IsMSWord probe, e.g. "12.0" gives 12.0; unparsable text,
      // KEIN_WORD included, and any failure give 0.
      if (!IsMSWord())
        return 0;

      try {
        return Double.parseDouble(m_office_version);
      } catch (NumberFormatException e) {
      }

      return 0;

    } catch (Exception e) {
      LogHelper.LogError(e.getLocalizedMessage());
      LogHelper.Error2(e);
    }
    return 0;
  }

  /**
   * Major version numbers used as thresholds against GetMSWordVersion, as in the docx check of
   * IsMSWordExtension.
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

  protected static boolean IsMSWordExtension(String extension) {

    // Without Word the result is false; with Word, rtf and doc always pass, docx passes directly
    // from version 12 on, and any other extension passes only if a registered file converter lists
    // it. A null extension throws.
    Application word = GetWord();
    extension = extension.toLowerCase();
    if (word != null) {
      if ("rtf".equals(extension))
        return true;
      if ("doc".equals(extension))
        return true;
      // Below version 12 docx is not rejected here but falls through to the converter scan.
      if ("docx".equals(extension) && GetMSWordVersion() >= GetMS2007())
        return true;

      // Alle registrierten Dateiformate abgrasen.

      try {
        FileConverters fileconverters = word.getFileConverters();
        // COM collections are indexed from 1, hence the range 1..getCount.
        for (int i = 1; i <= fileconverters.getCount(); i++) {
          Variant[] variant = {new Variant(i)};
          FileConverter converter = fileconverters.item(variant);
          String converter_extensions = converter.getExtensions().toLowerCase();
          // Splitting on runs of other characters turns a list such as "*.wpd;*.wps" into "",
          // "wpd" and "wps", so only whole extensions match: "wps" matches, "wp" does not.
          if (Arrays.asList(converter_extensions.split("[^a-z0-9]+")).contains(extension)) {
            return true;
          }
        }
      } catch (ComJniException e) {
        // A COM error during the scan counts as not supported.
        return false;
      }

    }

    return false;
  }

  private static String GetOfficeVersion() {
    GetWord();
    return m_office_version;
  }

  /**
   * Returns a usable Word Application or null, trying the running instance first, then the
   * instance started earlier, then a new one; each success stores the version string, and total
   * failure stores KEIN_WORD so later calls skip COM.
   */
  private static Application GetWord() {

    if (KEIN_WORD.equals(m_office_version))
      return null;

    Application word = null;
    // The COM library must be loaded before any jcw call below.
    InitComApi();

    try {
      try {

        // Laufende Word-Instanz verwenden
        IUnknown unknown_word = ComLib.getActiveObject(Application.ClassID);

        word = Application.getApplicationFromUnknown(unknown_word);
        // A failing getVersion on the attached instance also lands in the catch below, which then
        // falls back to the started instance.
        m_office_version = word.getVersion();

      } catch (ComJniException e) {

        // Keine laufende Instanz: die schon gestartete verwenden, sonst eine neue Word-Instanz starten
        if (m_started_word == null)
          m_started_word = new Application();
        word = m_started_word;

        // If the started instance no longer answers, the outer catch marks Word as absent.
        m_office_version = word.getVersion();
      }

    } catch (ComJniException e) {

      m_office_version = KEIN_WORD;
    }

    return word;
  }

  // //////////////////////////////////////////////////////////////////////////////////////

  protected MSWordApplication() {
    // The COM library is loaded only off the Mac; on the Mac CreateWordDocument hands out
    // MsMacWordDocument.
    if (!OfficeInfo.IsMac()) {
      InitComApi();
    }
  }

  public static void InitComApi() {
    // Loads the native COM bridge once per process; later calls see Dll.isLoaded and do nothing.
    if (!Dll.isLoaded())
      Dll.runRoyaltyFree(reg_key);
  }

  @Override
  public String GetServerName() {
    return MSWordApplication.OFFICE_VERSION;
  }

  protected synchronized static void CloseAllDocuments() {
    // Closes documents only while a server instance exists; the class lock serialises this with
    // GetApplicationServer and CloseApplicationServer.
    if (m_application_server != null) {
      m_application_server.CloseDocxObjects();
    }
  }

  private void CloseDocxObjects() {
    try {
      // Takes a snapshot of the map, empties it, then closes each snapshot entry. A document whose
      // close throws is printed and skipped while the rest still close, and the final clear runs
      // even when the outer catch was taken.
      List<IWordDocument> oo_object_list = new LinkedList<>();

      Iterator<IWordDocument> oo_objecte_it = m_object_map.values().iterator();
      while (oo_objecte_it.hasNext()) {
        IWordDocument odf_document = oo_objecte_it.next();
        oo_object_list.add(odf_document);
      }

      m_object_map.clear();

      oo_objecte_it = oo_object_list.iterator();
      while (oo_objecte_it.hasNext()) {
        IWordDocument odf_document = oo_objecte_it.next();
        try {
          if (odf_document != null) {
            odf_document.CloseDocument();
          }
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }

    } catch (Throwable e) {
      e.printStackTrace();
    }

    m_object_map.clear();
  }

  protected synchronized void CloseAll() {
    // After this the next GetApplicationServer builds a new instance over the same, now empty,
    // map.
    CloseAllDocuments();

    // Löschen der Instanz.
    m_application_server = null;
  }

  protected boolean IsMSObject(String uid) {

    // True only for a registered document that is still open; a registered but closed document is
    // removed as a side effect.
    IWordDocument doc_object = m_object_map.get(uid);
    if (doc_object != null) {
      if (doc_object.IsClosed()) {
        m_object_map.remove(uid);
        return false;
      } else
        return true;
    } else
      return false;
  }

  // //////////////////////////////////////////////////////////////////////////////////////

  @Override
  public int GetStatus(String uid) {
    // Flags are ORed onto FLAG_STATUS_NORMAL, so a modified read-only document gives
    // FLAG_STATUS_NORMAL | FLAG_STATUS_MODIFIED | FLAG_STATUS_READONLY. Unknown or closed uids
    // give FLAG_STATUS_FREE, because IsMSObject has already dropped a closed entry.
    if (IsMSObject(uid)) {
      int flag = FLAG_STATUS_NORMAL;

      IWordDocument doc_object = m_object_map.get(uid);
      if (doc_object.IsClosed())
        flag |= FLAG_STATUS_CLOSED;
      if (doc_object.IsModified())
        flag |= FLAG_STATUS_MODIFIED;
      if (doc_object.IsReadOnly())
        flag |= FLAG_STATUS_READONLY;

      return flag;

    } else
      return FLAG_STATUS_FREE;
  }

  @Override
  public String SaveDocument(String uid) {
    // Speichern eines Dokuments.
    String antwort = "<reply>NEIN</reply><warning>"
        + "SaveDocument: <br>Auf Ms Word konnte in einem Zeitintervall von 5 sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal."
        + "</warning>";
    // Unknown uids get the prepared warning reply; the other per-uid operations below follow the
    // same pattern.
    if (m_object_map.containsKey(uid)) {
      antwort = m_object_map.get(uid).SaveDocument();
    }
    return antwort;
  }

  @Override
  public String ShowDocument(String uid) {
    String antwort = "<reply>NEIN</reply><warning>"
        + "ShowDocument: <br>Auf Ms Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal."
        + "</warning>";
    if (m_object_map.containsKey(uid)) {
      antwort = m_object_map.get(uid).ShowDocument();
    }
    return antwort;
  }

  @Override
  public String StartDocument(String uid, String filename,
      boolean readonly) {
    String antwort = "<reply>NEIN</reply><warning>"
        + "StartDocument: <br>Auf Ms Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal."
        + "</warning>";
    // A uid that is already registered is not started again and gets the warning reply.
    if (!m_object_map.containsKey(uid)) {

      IWordDocument odf_document = CreateWordDocument();
      antwort = odf_document.StartDocument(uid, filename, readonly);

      // Only a reply accepted by IsJA registers the document, so a failed start leaves no entry
      // and the uid stays free.
      if (IsJA(antwort))
        m_object_map.put(uid, odf_document);
    }

    return antwort;
  }

  @Override
  public String StopDocument(String uid) {
    String antwort = "<reply>NEIN</reply><warning>"
        + "StopDocument: <br>Auf Ms Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal."
        + "</warning>";
    if (m_object_map.containsKey(uid)) {
      antwort = m_object_map.get(uid).CloseDocument();
      // The entry is removed whatever the close reply says, so a failed close still frees the uid.
      m_object_map.remove(uid);
    }
    return antwort;
  }

  @Override
  public String CloseDocument(String uid) {
    String antwort = "<reply>NEIN</reply><warning>"
        + "CloseDocument: <br>Auf Ms Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal."
        + "</warning>";
    if (m_object_map.containsKey(uid)) {
      antwort = m_object_map.get(uid).CloseDocument();
      m_object_map.remove(uid);
    }
    return antwort;
  }

  @Override
  public String ExportDocument(String uid, String exportfile,
      String format) {
    String antwort = "<reply>NEIN</reply><warning>"
        + "ExportDocument: <br>Auf MsWord konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal."
        + "</warning>";
    try {
      if (!m_object_map.containsKey(uid)) {
        return antwort;
      }

      // Exceptions from the export become an error reply carrying their message instead of
      // propagating.
      antwort = m_object_map.get(uid).ExportDocument(exportfile, format);
    } catch (Exception e) {
      e.printStackTrace();
      antwort = "<reply>NEIN</reply><error>ExportDocument: " + e.getLocalizedMessage() + "</error>";
    }

    return antwort;
  }

  @Override
  public String FreeDocument(String uid) {
    String antwort = "<reply>NEIN</reply><warning>"
        + "FreeDocument: <br>Auf Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal."
        + "</warning>";
    if (m_object_map.containsKey(uid)) {
      antwort = m_object_map.get(uid).FreeDocument();
      m_object_map.remove(uid);
    }
    return antwort;
  }

  @Override
  public boolean IsClient(String uid) {
    return m_object_map.containsKey(uid);
  }

  @Override
  public boolean IsClosed(String uid) {
    // Unknown uids count as closed; a document found closed is also dropped from the map.
    if (m_object_map.containsKey(uid)) {
      boolean antwort = m_object_map.get(uid).IsClosed();
      if (antwort) {
        m_object_map.remove(uid);
      }
      return antwort;
    }
    return true;
  }

  @Override
  public boolean IsError(String uid) {
    boolean antwort = false;
    if (m_object_map.containsKey(uid)) {
      antwort = m_object_map.get(uid).IsError();
      return antwort;
    }
    return antwort;
  }

  @Override
  public boolean IsFree(String uid) {
    // Free only means the uid has no entry; a closed document that is still registered does not
    // count as free here.
    return !m_object_map.containsKey(uid);
  }

  @Override
  public boolean IsModified(String uid) {
    boolean antwort = false;
    if (m_object_map.containsKey(uid)) {
      antwort = m_object_map.get(uid).IsModified();
      return antwort;
    }
    return antwort;
  }

  @Override
  public boolean IsReadOnly(String uid) {
    boolean antwort = false;
    if (m_object_map.containsKey(uid)) {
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
    String antwort = "<reply>NEIN</reply><warning>"
        + "InsertStringAtCursorPos: <br>Auf Ms Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal."
        + "</warning>";
    if (m_object_map.containsKey(uid)) {
      antwort = m_object_map.get(uid).InsertStringAtCursorPos(text);
      return antwort;
    }
    return antwort;
  }

  @Override
  public String PrintDocument(String uid) {
    String antwort = "<reply>NEIN</reply><warning>"
        + "PrintDocument: <br>Auf Ms Word konnte in einem Zeitintervall von 5 Sek. nicht zugegriffen werden, bitte versuchen Sie es später noch einmal."
        + "</warning>";
    if (m_object_map.containsKey(uid)) {
      antwort = m_object_map.get(uid).PrintDocument();
      return antwort;
    }
    return antwort;
  }

  public static boolean IsMSWordMacExtension(String extension) {
    extension = extension.toLowerCase();
    // Because && short-circuits, the stub is only asked for rtf, doc and docx.
    return ("rtf".equals(extension) || "doc".equals(extension) || "docx".equals(extension)) && MacWordStub.IsWordAvailable();
  }

  public void ConvertDocument(String docxfile, String destfile) throws Exception {

    // Converts without registering anything: a fresh document object exports docxfile to destfile
    // in the format named by the suffix of destfile, and errors propagate to the caller.
    String suffix = BasicFileHelper.GetSuffix(destfile);
    IWordDocument word_doc = CreateWordDocument();
    word_doc.ExportDocument(docxfile, destfile, suffix);
  }

  protected static IWordDocument CreateWordDocument() {

    // Picks the implementation by platform; each call returns a new, unregistered object.
    if (OfficeInfo.IsMac()) {
      return new MsMacWordDocument();
    } else {

      return new MsWordDocument();
    }

  }
}
