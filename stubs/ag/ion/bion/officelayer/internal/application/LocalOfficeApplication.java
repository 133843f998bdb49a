// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.internal.application;

import ag.ion.bion.officelayer.application.IOfficeApplication;
import ag.ion.bion.officelayer.application.OfficeApplicationException;
import ag.ion.bion.officelayer.document.DocumentException;
import ag.ion.bion.officelayer.document.IDocumentService;
import ag.ion.bion.officelayer.internal.document.Document;
import ag.ion.bion.officelayer.internal.document.TextDocument;

import com.sun.star.beans.PropertyValue;
import com.sun.star.bridge.XBridge;
import com.sun.star.bridge.XBridgeFactory;
import com.sun.star.container.XEnumeration;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.Connector;
import com.sun.star.frame.Desktop;
import com.sun.star.frame.XDesktop2;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lokales LibreOffice: startet soffice mit eigenem Profil und UNO Socket auf localhost, verbindet sich über die UNO Bridge
 * und beendet das Office wieder (Desktop terminate, danach wird sichergestellt, dass der Prozess weg ist).
 */
public class LocalOfficeApplication implements IOfficeApplication
{
  private final String m_home;
  private Process m_process = null;
  private Path m_profile = null;
  private XBridge m_bridge = null;
  private XDesktop2 m_desktop = null;

  public LocalOfficeApplication(String home)
  {
    m_home = home;
  }

  /** Pfad oder URL als URL für LibreOffice */
  public static String ToURL(String path)
  {
    return path.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? path : Path.of(path).toAbsolutePath().toUri().toString();
  }

  /** Name, Wert, Name, Wert ... als PropertyValue[] */
  public static PropertyValue[] Properties(Object... name_value)
  {
    final PropertyValue[] properties = new PropertyValue[name_value.length / 2];
    for (int i = 0; i < properties.length; i++)
      properties[i] = new PropertyValue((String) name_value[2 * i], 0, name_value[2 * i + 1], null);
    return properties;
  }

  @Override
  public synchronized boolean isActive()
  {
    return (m_desktop != null) && m_process.isAlive();
  }

  @Override
  public synchronized void activate() throws OfficeApplicationException
  {
    if (isActive()) return;
    Stop(); // Reste eines beendeten Office aufräumen
    try
    {
      final int port;
      try (ServerSocket socket = new ServerSocket(0))
      {
        port = socket.getLocalPort();
      }
      m_profile = Files.createTempDirectory("noa-profil"); // frisches Profil: startet schnell, keine Kollision mit anderen Instanzen
      final List<String> command = new ArrayList<>();
      command.add(new File(m_home, new File(m_home, "program").isDirectory() ? "program/soffice" : "Contents/MacOS/soffice").getPath());
      for (String option : System.getProperty("com.sun.star.officebean.Options", "").split(" "))
        if (!option.isEmpty()) command.add(option);
      command.add("-env:UserInstallation=" + m_profile.toUri());
      command.add("--accept=socket,host=localhost,port=" + port + ";urp;");
      m_process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();

      final XComponentContext local = Bootstrap.createInitialComponentContext(null);
      final XBridgeFactory bridges = UnoRuntime.queryInterface(XBridgeFactory.class, local.getServiceManager().createInstanceWithContext("com.sun.star.bridge.BridgeFactory", local));
      final long ende = System.currentTimeMillis() + 60000;
      while (m_desktop == null)
      {
        try
        {
          m_bridge = bridges.createBridge("", "urp", Connector.create(local).connect("socket,host=localhost,port=" + port), null);
          final XComponentContext remote = UnoRuntime.queryInterface(XComponentContext.class, m_bridge.getInstance("StarOffice.ComponentContext"));
          m_desktop = Desktop.create(remote);
        }
        catch (Exception e)
        {
          Disconnect();
          if (!m_process.isAlive() || System.currentTimeMillis() > ende) throw e;
          Thread.sleep(250); // das Office antwortet noch nicht
        }
      }
    }
    catch (Exception e)
    {
      Stop();
      throw new OfficeApplicationException("LibreOffice konnte nicht gestartet werden (" + m_home + "): " + e, e);
    }
  }

  @Override
  public void deactivate() throws OfficeApplicationException
  {
    Stop();
  }

  @Override
  public void dispose()
  {
    Stop();
  }

  @Override
  public IDocumentService getDocumentService()
  {
    return (path, descriptor) ->
    {
      if (!isActive()) throw new DocumentException("LibreOffice ist nicht aktiv", null);
      try
      {
        final Object model = m_desktop.loadComponentFromURL(ToURL(path), "_blank", 0,
            Properties("ReadOnly", descriptor.getReadOnly(), "Hidden", descriptor.getHidden()));
        if (model == null) throw new DocumentException("Das Dokument '" + path + "' konnte nicht geladen werden", null);
        final boolean text = UnoRuntime.queryInterface(XServiceInfo.class, model).supportsService("com.sun.star.text.TextDocument");
        return text ? new TextDocument(model) : new Document(model);
      }
      catch (com.sun.star.io.IOException | com.sun.star.lang.IllegalArgumentException e)
      {
        throw new DocumentException("Das Dokument '" + path + "' konnte nicht geladen werden: " + e.getMessage(), e);
      }
    };
  }

  /** Beendet das gestartete Office: Desktop terminate, dann sicherstellen, dass der Prozess weg ist, dann Verbindung trennen */
  private synchronized void Stop()
  {
    final XDesktop2 desktop = m_desktop;
    m_desktop = null;
    if (desktop != null)
    {
      try
      {
        final XEnumeration dokumente = desktop.getComponents().createEnumeration();
        while (dokumente.hasMoreElements()) // erst schließen: sonst fragt terminate() per Dialog nach geänderten Dokumenten
        {
          try
          {
            UnoRuntime.queryInterface(XCloseable.class, dokumente.nextElement()).close(true);
          }
          catch (Exception e)
          {
            ; // nicht schließbar oder verweigert: terminate() entscheidet
          }
        }
        desktop.terminate(); // im aufrufenden Thread: Rückrufe der Close Listener kommen in diesem Thread an
      }
      catch (Throwable e)
      {
        ; // die Verbindung endet mit dem Office
      }
    }
    if (m_process != null)
    {
      try
      {
        if (!m_process.waitFor(15, TimeUnit.SECONDS))
        {
          final List<ProcessHandle> kinder = m_process.descendants().toList(); // soffice.bin unter oosplash
          kinder.forEach(ProcessHandle::destroyForcibly);
          m_process.destroyForcibly();
          m_process.waitFor(10, TimeUnit.SECONDS);
          for (ProcessHandle kind : kinder) kind.onExit().get(10, TimeUnit.SECONDS);
        }
      }
      catch (Exception e)
      {
        ;
      }
    }
    Disconnect();
    if (m_profile != null)
    {
      try (var dateien = Files.walk(m_profile))
      {
        dateien.sorted(Comparator.reverseOrder()).forEach(datei -> datei.toFile().delete());
      }
      catch (Exception e)
      {
        ;
      }
      m_profile = null;
    }
  }

  private void Disconnect()
  {
    if (m_bridge != null)
    {
      try
      {
        UnoRuntime.queryInterface(XComponent.class, m_bridge).dispose();
      }
      catch (Throwable e)
      {
        ;
      }
      m_bridge = null;
    }
  }
}
