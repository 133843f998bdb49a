// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.internal.application;

import ag.ion.bion.officelayer.application.IApplicationAssistant;
import ag.ion.bion.officelayer.application.ILazyApplicationInfo;
import ag.ion.bion.officelayer.application.OfficeApplicationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Sucht ein installiertes LibreOffice an den üblichen Orten des Betriebssystems */
public class ApplicationAssistant implements IApplicationAssistant
{
  public ApplicationAssistant() throws OfficeApplicationException
  {
  }

  @Override
  public ILazyApplicationInfo getLatestLocalApplication()
  {
    final List<File> kandidaten = new ArrayList<>();
    final String os = System.getProperty("os.name", "");
    if (os.startsWith("Windows"))
    {
      for (String programme : new String[] { System.getenv("ProgramFiles"), System.getenv("ProgramFiles(x86)") })
        if (programme != null) kandidaten.add(new File(programme, "LibreOffice"));
    }
    else if (os.startsWith("Mac"))
    {
      kandidaten.add(new File("/Applications/LibreOffice.app"));
    }
    else
    {
      final File[] opt = new File("/opt").listFiles((dir, name) -> name.startsWith("libreoffice"));
      if (opt != null) kandidaten.addAll(Arrays.stream(opt).sorted(Comparator.reverseOrder()).toList()); // neueste zuerst
      for (String home : new String[] { "/usr/lib/libreoffice", "/usr/lib64/libreoffice", "/usr/local/lib/libreoffice" })
        kandidaten.add(new File(home));
    }
    for (File home : kandidaten)
    {
      if (new File(home, "program/soffice").exists() || new File(home, "program/soffice.exe").exists() || new File(home, "Contents/MacOS/soffice").exists())
        return home::getPath;
    }
    return null;
  }
}
