// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.document;

import ag.ion.bion.officelayer.filter.IFilter;

public interface IPersistenceService
{
  void store() throws DocumentException;

  /** Speichert eine Kopie unter dem Pfad mit dem LibreOffice Filter, den der Filter für diese Dokumentart nennt */
  void export(String path, IFilter filter) throws DocumentException;
}
