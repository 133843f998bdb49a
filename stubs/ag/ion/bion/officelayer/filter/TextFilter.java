// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.filter;

public final class TextFilter
{
  public static final IFilter FILTER = spreadsheet -> spreadsheet ? "Text - txt - csv (StarCalc)" : "Text";
}
