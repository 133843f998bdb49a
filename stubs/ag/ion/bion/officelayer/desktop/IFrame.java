// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.desktop;

import com.sun.star.frame.XFrame;

public interface IFrame
{
  XFrame getXFrame();

  void setFocus();
}
