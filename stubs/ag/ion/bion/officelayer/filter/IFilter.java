// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.filter;

/** Nennt den Namen des LibreOffice Filters, für Tabellendokumente den von Calc, sonst den von Writer */
public interface IFilter
{
  String getFilterName(boolean spreadsheet);
}
