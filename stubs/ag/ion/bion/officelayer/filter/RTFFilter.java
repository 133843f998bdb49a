// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.filter;

public final class RTFFilter
{
  public static final IFilter FILTER = spreadsheet -> spreadsheet ? "Rich Text Format (StarCalc)" : "Rich Text Format";
}
