// Beispiel der Bibliothek: öffnet das Dokument von der Kommandozeile über BaseApplication.GetOpenOfficeServer(),
// fügt eine Zeile ein, speichert, exportiert ein PDF daneben, schließt Dokument und Server und gibt jede Antwort aus.
import de.zenlatro.config.local.OfficeConfig;
import de.zenlatro.office.BaseApplication;
import de.zenlatro.office.OfficeInfo;

import java.io.File;

public class OfficeExample
{
  public static void main(String[] args) throws Exception
  {
    final String dokument = new File(args[0]).getAbsolutePath();
    final String pdf = dokument.replaceFirst("\\.[^./]*$", "") + ".pdf";
    if (OfficeConfig.GetKeyText("OPENOFFICE_PATH").isEmpty())
      OfficeConfig.SetKeyText("OPENOFFICE_PATH", OfficeInfo.GetVorschlagOOPath()); // wie die Einrichtung des Clients
    System.out.println("OPENOFFICE_PATH: " + OfficeConfig.GetKeyText("OPENOFFICE_PATH"));

    final BaseApplication server = BaseApplication.GetOpenOfficeServer();
    System.out.println("StartDocument: " + server.StartDocument("beispiel", dokument, false));
    System.out.println("InsertStringAtCursorPos: " + server.InsertStringAtCursorPos("beispiel", "Eine Zeile aus dem Beispiel\n"));
    System.out.println("SaveDocument: " + server.SaveDocument("beispiel"));
    System.out.println("ExportDocument: '" + server.ExportDocument("beispiel", pdf, "pdf") + "' (leer = exportiert), " + pdf + " vorhanden: " + new File(pdf).isFile());
    System.out.println("CloseDocument: " + server.CloseDocument("beispiel"));
    BaseApplication.CloseAllApplicationServer();
    System.out.println("CloseAllApplicationServer: beendet");
  }
}
