// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.noa.filter;

import ag.ion.bion.officelayer.filter.IFilter;

public final class OpenDocumentFilter
{
  public static final IFilter FILTER = spreadsheet -> spreadsheet ? "calc8" : "writer8";
}
