// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.filter;

public final class MSOffice60Filter
{
  public static final IFilter FILTER = spreadsheet -> spreadsheet ? "MS Excel 97" : "MS Word 97";
}
