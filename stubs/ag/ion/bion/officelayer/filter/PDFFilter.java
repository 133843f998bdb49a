// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.filter;

public final class PDFFilter
{
  public static final IFilter FILTER = spreadsheet -> spreadsheet ? "calc_pdf_Export" : "writer_pdf_Export";
}
