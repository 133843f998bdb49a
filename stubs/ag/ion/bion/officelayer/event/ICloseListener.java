// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.event;

public interface ICloseListener
{
  void queryClosing(ICloseEvent closeEvent, boolean getsOwnership);

  void notifyClosing(ICloseEvent closeEvent);

  void disposing(IEvent event);
}
