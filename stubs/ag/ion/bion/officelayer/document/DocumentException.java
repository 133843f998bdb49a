// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.document;

public class DocumentException extends Exception
{
  public DocumentException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
