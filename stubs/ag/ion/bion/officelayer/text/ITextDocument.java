// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.text;

import ag.ion.bion.officelayer.document.IDocument;

public interface ITextDocument extends IDocument
{
  IViewCursorService getViewCursorService();
}
