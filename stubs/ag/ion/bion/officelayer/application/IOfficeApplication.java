// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.application;

import ag.ion.bion.officelayer.document.IDocumentService;

public interface IOfficeApplication
{
  IDocumentService getDocumentService();

  boolean isActive();

  void activate() throws OfficeApplicationException;

  void deactivate() throws OfficeApplicationException;

  void dispose();
}
