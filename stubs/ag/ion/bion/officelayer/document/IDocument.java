// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.document;

import ag.ion.bion.officelayer.desktop.IFrame;
import ag.ion.bion.officelayer.event.ICloseListener;

public interface IDocument
{
  boolean isModified();

  void close();

  IFrame getFrame();

  void addCloseListener(ICloseListener listener);

  IPersistenceService getPersistenceService() throws DocumentException;
}
