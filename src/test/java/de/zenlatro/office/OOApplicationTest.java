/*
 * Runs OOApplication against a real LibreOffice under OO_HOME, with one office process shared by
 * the whole class. Each test sets OPENOFFICE_PATH to OO_HOME through Server and gets the server
 * from BaseApplication.GetOpenOfficeServer. The @Order sequence matters: order 8 replaces the
 * server, order 10 ends all servers and checks the office processes are gone, and order 11 blanks
 * the path. Results are checked through reply strings, file bytes and the office documents read by
 * reflection from OOApplication's static m_object_document_map. The configured path is saved in
 * @BeforeAll and restored in @AfterAll.
 */
package de.zenlatro.office;

import static org.junit.jupiter.api.Assertions.*;

import ag.ion.bion.officelayer.document.IDocument;
import com.sun.star.frame.XFrame;
import com.sun.star.lang.DisposedException;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XCloseable;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.OfficeConfig;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/**
 * Die Aufgaben von OOApplication gegen ein echtes LibreOffice (unter xvfb-run), ein gemeinsam gestartetes Office für die Klasse
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OOApplicationTest
{
  /**
   * Also the prefix by which Office() recognises the office processes.
   */
  static final String OO_HOME = "/usr/lib/libreoffice";
  /**
   * Static, so one directory serves every test in the class; file names therefore carry the uid to
   * stay distinct.
   */
  @TempDir
  static Path dir;
  /**
   * Restored in Aufraeumen, so the tests leave the configured office path as they found it.
   */
  static String alter_pfad;

  @BeforeAll
  static void Vorbereiten() throws IOException
  {
    // Makes sure the work directory exists before OfficeConfig is read or written.
    Files.createDirectories(Path.of(Config.GetWorkDir()));
    alter_pfad = OfficeConfig.GetKeyText("OPENOFFICE_PATH");
  }

  @AfterAll
  static void Aufraeumen()
  {
    // Ends the shared office even when a test failed before AllesBeenden.
    BaseApplication.CloseAllApplicationServer();
    OfficeConfig.SetKeyText("OPENOFFICE_PATH", alter_pfad);
  }

  /** Der Server wie im Client: Pfad aus der office.xml, ein Office für alle Tests */
  static BaseApplication Server() throws OfficeException
  {
    // Set on every call, because OhnePfadKeinServer blanks the path.
    OfficeConfig.SetKeyText("OPENOFFICE_PATH", OO_HOME);
    return BaseApplication.GetOpenOfficeServer();
  }

  static String Rtf(String name, String text) throws IOException
  {
    // A minimal RTF body keeps the text readable as plain bytes in the saved file.
    return Files.writeString(dir.resolve(name), "{\\rtf1 " + text + "\\par}").toString();
  }

  static String Inhalt(Path datei) throws IOException
  {
    // ISO_8859_1 maps every byte to one char, so binary output such as PDF can be searched without
    // decoding errors.
    return new String(Files.readAllBytes(datei), StandardCharsets.ISO_8859_1);
  }

  static String OdtText(Path odt) throws IOException
  {
    try (ZipFile zip = new ZipFile(odt.toFile()))
    {
      // An ODT is a zip archive whose text sits in content.xml.
      return new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static void JA(String antwort)
  {
    // The whole reply is the failure message; contains is used because a reply may also carry
    // warnings.
    assertTrue(antwort.contains("<reply>JA</reply>"), antwort);
  }

  /** Das Office Dokument hinter der uid, für das, was ein Benutzer in LibreOffice selbst tut */
  static IDocument Dokument(String uid) throws Exception
  {
    // The map is private and static, keyed by OOODFDocument with the office IDocument as value;
    // the search is linear and gives null for an unknown uid.
    final Field feld = OOApplication.class.getDeclaredField("m_object_document_map");
    feld.setAccessible(true);
    for (Map.Entry<?, ?> eintrag : ((Map<?, ?>) feld.get(null)).entrySet())
      if (((OOODFDocument) eintrag.getKey()).GetUid().equals(uid)) return (IDocument) eintrag.getValue();
    return null;
  }

  /** Aufruf in einem eigenen Thread, wie von einem zweiten Client Thread */
  static <T> T AufEigenemThread(Callable<T> aufruf) throws Exception
  {
    final FutureTask<T> task = new FutureTask<>(aufruf);
    new Thread(task).start();
    // get blocks until the call has finished and rethrows its failure wrapped in an
    // ExecutionException.
    return task.get();
  }

  static Stream<ProcessHandle> Office()
  {
    // Processes whose command is unknown give "" and are skipped.
    return ProcessHandle.current().descendants().filter(p -> p.info().command().orElse("").startsWith(OO_HOME));
  }

  @Test
  @Order(1)
  void OeffnenEinfuegenSpeichern() throws Exception
  {
    final BaseApplication app = Server();
    final Path datei = Path.of(Rtf("brief.rtf", "Vorlage"));
    JA(app.StartDocument("t1", datei.toString(), false));
    assertTrue(app.IsClient("t1"));
    assertFalse(app.IsFree("t1") || app.IsReadOnly("t1") || app.IsModified("t1") || app.IsClosed("t1"));
    assertEquals(BaseApplication.FLAG_STATUS_NORMAL, app.GetStatus("t1"));
    // A uid that is already bound is refused with NEIN, and the first document stays bound.
    assertTrue(app.StartDocument("t1", Rtf("anderes.rtf", "Anderes"), false).contains("<reply>NEIN</reply>")); // uid schon belegt

    JA(app.InsertStringAtCursorPos("t1", "Hallo Welt"));
    assertTrue(app.IsModified("t1"));
    assertEquals(BaseApplication.FLAG_STATUS_MODIFIED, app.GetStatus("t1"));

    JA(app.SaveDocument("t1"));
    assertFalse(app.IsModified("t1"));
    assertTrue(Inhalt(datei).contains("Hallo Welt"));
    JA(app.CloseDocument("t1"));
  }

  @Test
  @Order(2)
  void Exportieren() throws Exception
  {
    final BaseApplication app = Server();
    JA(app.StartDocument("e1", Rtf("export.rtf", "Exporttext"), false));
    for (String typ : List.of("pdf", "rtf", "doc", "odt"))
      assertEquals("", app.ExportDocument("e1", dir.resolve("e1." + typ).toString(), typ), typ);
    // Every PDF file begins with the bytes "%PDF".
    assertTrue(Inhalt(dir.resolve("e1.pdf")).startsWith("%PDF"));
    assertTrue(Inhalt(dir.resolve("e1.rtf")).contains("Exporttext"));
    assertTrue(OdtText(dir.resolve("e1.odt")).contains("Exporttext"));
    JA(app.CloseDocument("e1"));
  }

  @Test
  @Order(3)
  void Anzeigen() throws Exception
  {
    final BaseApplication app = Server();
    JA(app.StartDocument("v1", Rtf("v1.rtf", "v1"), false));
    JA(app.StartDocument("v2", Rtf("v2.rtf", "v2"), false));
    final XFrame frame = Dokument("v1").getFrame().getXFrame();
    // v2 was opened after v1, so v1's frame is not the active one until ShowDocument activates it.
    assertFalse(frame.isActive());
    JA(app.ShowDocument("v1"));
    assertTrue(frame.isActive());
    JA(app.CloseDocument("v1"));
    JA(app.CloseDocument("v2"));
  }

  @Test
  @Order(4)
  void Schliessen() throws Exception
  {
    final BaseApplication app = Server();
    for (String uid : List.of("c1", "c2", "c3", "c4"))
      JA(app.StartDocument(uid, Rtf(uid + ".rtf", uid), false));
    // The handles are taken before closing so the disposal can be checked afterwards.
    final IDocument c1 = Dokument("c1"), c2 = Dokument("c2");
    JA(app.CloseDocument("c1"));
    JA(app.StopDocument("c2"));
    assertEquals("", app.FreeDocument("c3"));
    // DisposedException shows that both close and stop disposed the office document.
    assertThrows(DisposedException.class, c1::isModified);
    assertThrows(DisposedException.class, c2::isModified);
    for (String uid : List.of("c1", "c2", "c3"))
      assertTrue(app.IsClosed(uid) && app.IsFree(uid), uid);

    // der Benutzer schließt das Fenster in LibreOffice: der Close Listener meldet es
    assertFalse(app.IsClosed("c4"));
    UnoRuntime.queryInterface(XCloseable.class, Dokument("c4").getFrame().getXFrame()).close(true);
    // Closing the frame directly reaches the server only through its close listener, which must
    // mark the uid closed and free.
    assertTrue(app.IsClosed("c4"));
    assertTrue(app.IsFree("c4"));
  }

  @Test
  @Order(5)
  void SperreFreiNachAufrufAufAnderemThread() throws Exception
  {
    final BaseApplication app = Server();
    for (String uid : List.of("s1", "s2", "s3"))
      JA(app.StartDocument(uid, Rtf(uid + ".rtf", uid), false));
    // Every kind of call that takes the server's lock runs on a second thread, including the calls
    // that end documents, so a missed release on any path would stall the next thread's
    // StartDocument.
    AufEigenemThread(() ->
    {
      app.IsModified("s1");
      app.IsReadOnly("s1");
      app.IsError("s1");
      app.ExportDocument("s1", dir.resolve("s1.pdf").toString(), "pdf");
      app.IsClosed("s1");
      app.StopDocument("s1");
      app.CloseDocument("s2");
      return app.FreeDocument("s3");
    });
    // hielte der andere Thread das Lock noch: 5 s warten, dann NEIN
    JA(AufEigenemThread(() -> app.StartDocument("s4", Rtf("s4.rtf", "s4"), false)));
    JA(app.CloseDocument("s4"));
  }

  @Test
  @Order(6)
  void Konvertieren() throws Exception
  {
    // ConvertDocument is declared on OOApplication, hence the cast.
    final OOApplication app = (OOApplication) Server();
    final String quelle = Rtf("quelle.rtf", "Konvertiert");
    for (String typ : List.of("pdf", "rtf", "doc", "txt", "odt"))
    {
      // Each target format is named only by the extension of the target file.
      app.ConvertDocument(quelle, dir.resolve("k." + typ).toString());
      assertTrue(Files.size(dir.resolve("k." + typ)) > 0, typ);
    }
    assertTrue(Inhalt(dir.resolve("k.pdf")).startsWith("%PDF"));
    assertTrue(Inhalt(dir.resolve("k.txt")).contains("Konvertiert"));
    assertTrue(Inhalt(dir.resolve("k.rtf")).contains("Konvertiert"));
    assertTrue(OdtText(dir.resolve("k.odt")).contains("Konvertiert"));
    // Export schlägt fehl (Zielverzeichnis ist eine Datei): Fehler statt stiller Erfolg
    assertThrows(IOException.class, () -> app.ConvertDocument(quelle, quelle + "/k.pdf"));
  }

  @Test
  @Order(8)
  void AlterServerBeendetNeuenNicht() throws Throwable
  {
    final OOApplication alt = (OOApplication) Server();
    // After this the next Server call builds a new OOApplication, and alt is only the old, closed
    // instance.
    OOApplication.CloseApplicationServer();
    final BaseApplication neu = Server();
    alt.finalize(); // der Garbage Collector räumt den alten Server ab
    JA(neu.StartDocument("n1", Rtf("n1.rtf", "n1"), false));
    JA(neu.CloseDocument("n1"));
  }

  @Test
  @Order(7)
  void SchreibgeschuetztUndFehler() throws Exception
  {
    final BaseApplication app = Server();
    final Path datei = Path.of(Rtf("nurlesen.rtf", "Vorlage"));
    JA(app.StartDocument("r1", datei.toString(), true));
    assertTrue(app.IsReadOnly("r1"));
    assertEquals(BaseApplication.FLAG_STATUS_READONLY, app.GetStatus("r1"));
    // The reply is not checked; the save refusal and the unchanged file show that nothing was
    // written.
    app.InsertStringAtCursorPos("r1", "Geaendert");
    assertFalse(app.SaveDocument("r1").contains("<reply>JA</reply>"));
    // The bytes equal the original file exactly.
    assertEquals("{\\rtf1 Vorlage\\par}", Inhalt(datei));
    JA(app.CloseDocument("r1"));

    final String antwort = app.StartDocument("f1", dir.resolve("fehlt.rtf").toString(), false);
    assertTrue(antwort.contains("<error>") && antwort.endsWith("<reply>NEIN</reply>"), antwort);
    // A failed start leaves the uid free.
    assertTrue(app.IsFree("f1"));

    // For the unknown uid "x" every call replies NEIN first, followed by a warning.
    for (String ohne : List.of(app.SaveDocument("x"), app.ShowDocument("x"), app.InsertStringAtCursorPos("x", "y"), app.CloseDocument("x")))
      assertTrue(ohne.contains("<reply>NEIN</reply><warning>"), ohne);
  }

  @Test
  @Order(9)
  void OfficePfad()
  {
    // On this machine the suggested path is the installed LibreOffice; CheckOOPath rejects a plain
    // directory and the empty string.
    assertEquals(OO_HOME, OfficeInfo.GetVorschlagOOPath());
    assertTrue(OfficeInfo.CheckOOPath(OO_HOME));
    assertFalse(OfficeInfo.CheckOOPath(dir.toString()));
    assertFalse(OfficeInfo.CheckOOPath(""));
  }

  @Test
  @Order(10)
  void AllesBeenden() throws Exception
  {
    Server();
    // The snapshot is taken first, because ended processes no longer appear among the descendants.
    final List<ProcessHandle> office = Office().toList();
    assertFalse(office.isEmpty());
    BaseApplication.CloseAllApplicationServer();
    assertFalse(OOApplication.IsApplicationServer());
    // Every office process found before the shutdown must be gone afterwards.
    assertTrue(office.stream().noneMatch(ProcessHandle::isAlive));
  }

  @Test
  @Order(11)
  void OhnePfadKeinServer()
  {
    // An empty path makes GetOpenOfficeServer throw with a fixed message; Aufraeumen restores the
    // real path afterwards.
    OfficeConfig.SetKeyText("OPENOFFICE_PATH", "");
    final OfficeException e = assertThrows(OfficeException.class, BaseApplication::GetOpenOfficeServer);
    assertEquals("Der Pfad für LibreOffice wurde nicht gefunden oder ist fehlerhaft konfiguriert.", e.getMessage());
  }
}
