// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.application;

import ag.ion.bion.officelayer.internal.application.LocalOfficeApplication;

import java.util.Map;

public class OfficeApplicationRuntime
{
  /** Liefert zur Konfiguration ("home" = Ordner von LibreOffice, "type" = "local") eine lokale Office Applikation */
  public static IOfficeApplication getApplication(Map<?, ?> configuration) throws OfficeApplicationException
  {
    Object home = configuration.get("home");
    if (!"local".equals(configuration.get("type")) || home == null)
      throw new OfficeApplicationException("Nur lokale Office Applikationen mit 'home' werden unterstützt", null);
    return new LocalOfficeApplication(home.toString());
  }
}
