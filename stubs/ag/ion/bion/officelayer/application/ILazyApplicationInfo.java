// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.application;

public interface ILazyApplicationInfo
{
  String getHome();
}
