// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.document;

public interface IDocumentService
{
  /** Lädt die Datei (Pfad oder URL) mit ReadOnly/Hidden aus dem Deskriptor; Textdokumente kommen als ITextDocument */
  IDocument loadDocument(String path, DocumentDescriptor descriptor) throws DocumentException;
}
