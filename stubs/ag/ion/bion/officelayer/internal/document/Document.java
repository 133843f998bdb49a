// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.internal.document;

import ag.ion.bion.officelayer.desktop.IFrame;
import ag.ion.bion.officelayer.document.DocumentException;
import ag.ion.bion.officelayer.document.IDocument;
import ag.ion.bion.officelayer.document.IPersistenceService;
import ag.ion.bion.officelayer.event.ICloseEvent;
import ag.ion.bion.officelayer.event.ICloseListener;
import ag.ion.bion.officelayer.event.IEvent;
import ag.ion.bion.officelayer.filter.IFilter;
import ag.ion.bion.officelayer.internal.application.LocalOfficeApplication;

import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.EventObject;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.XCloseListener;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XModifiable;

/** Ein in LibreOffice geladenes Dokument (das Modell) */
public class Document implements IDocument
{
  protected final Object m_model;

  public Document(Object model)
  {
    m_model = model;
  }

  protected <T> T Query(Class<T> type)
  {
    return UnoRuntime.queryInterface(type, m_model);
  }

  @Override
  public boolean isModified()
  {
    return Query(XModifiable.class).isModified();
  }

  @Override
  public void close()
  {
    try
    {
      Query(XCloseable.class).close(true);
    }
    catch (CloseVetoException e)
    {
      ; // der Verweigernde hat den Besitz erhalten und schließt das Dokument selbst
    }
  }

  @Override
  public IFrame getFrame()
  {
    final XFrame frame = Query(XModel.class).getCurrentController().getFrame();
    return new IFrame()
    {
      @Override
      public XFrame getXFrame()
      {
        return frame;
      }

      @Override
      public void setFocus()
      {
        frame.getContainerWindow().setFocus();
      }
    };
  }

  /** Die Schließ-Ereignisse von LibreOffice werden an den Listener weitergegeben */
  @Override
  public void addCloseListener(final ICloseListener listener)
  {
    Query(XCloseable.class).addCloseListener(new XCloseListener()
    {
      @Override
      public void queryClosing(EventObject event, boolean getsOwnership)
      {
        listener.queryClosing(new ICloseEvent() {}, getsOwnership);
      }

      @Override
      public void notifyClosing(EventObject event)
      {
        listener.notifyClosing(new ICloseEvent() {});
      }

      @Override
      public void disposing(EventObject event)
      {
        listener.disposing(new IEvent() {});
      }
    });
  }

  @Override
  public IPersistenceService getPersistenceService()
  {
    final XStorable storable = Query(XStorable.class);
    final boolean spreadsheet = Query(XServiceInfo.class).supportsService("com.sun.star.sheet.SpreadsheetDocument");
    return new IPersistenceService()
    {
      @Override
      public void store() throws DocumentException
      {
        try
        {
          storable.store();
        }
        catch (com.sun.star.io.IOException e)
        {
          throw new DocumentException("Speichern fehlgeschlagen: " + e.getMessage(), e);
        }
      }

      @Override
      public void export(String path, IFilter filter) throws DocumentException
      {
        try
        {
          storable.storeToURL(LocalOfficeApplication.ToURL(path), LocalOfficeApplication.Properties("FilterName", filter.getFilterName(spreadsheet), "Overwrite", true));
        }
        catch (com.sun.star.io.IOException e)
        {
          throw new DocumentException("Export nach '" + path + "' fehlgeschlagen: " + e.getMessage(), e);
        }
      }
    };
  }
}
