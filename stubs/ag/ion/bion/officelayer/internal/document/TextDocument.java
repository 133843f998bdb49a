// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.internal.document;

import ag.ion.bion.officelayer.text.ITextDocument;
import ag.ion.bion.officelayer.text.IViewCursorService;

import com.sun.star.frame.XModel;
import com.sun.star.text.XTextViewCursor;
import com.sun.star.text.XTextViewCursorSupplier;
import com.sun.star.uno.UnoRuntime;

/** Ein Textdokument (Writer), der Text wird am Viewcursor geschrieben */
public class TextDocument extends Document implements ITextDocument
{
  public TextDocument(Object model)
  {
    super(model);
  }

  @Override
  public IViewCursorService getViewCursorService()
  {
    return () ->
    {
      final XTextViewCursor cursor = UnoRuntime.queryInterface(XTextViewCursorSupplier.class, Query(XModel.class).getCurrentController()).getViewCursor();
      return () -> cursor.getStart()::setString;
    };
  }
}
