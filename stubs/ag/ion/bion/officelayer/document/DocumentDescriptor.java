// Ersatz (Stand-in) für NOA (ag.ion) – nicht das Original; eigene kleine Umsetzung über UNO gegen LibreOffice.
package ag.ion.bion.officelayer.document;

public class DocumentDescriptor
{
  private String m_url = null; // geladen wird der Pfad, den loadDocument erhält
  private boolean m_readonly = false;
  private boolean m_hidden = false;

  public void setURL(String url) { m_url = url; }
  public void setReadOnly(boolean readonly) { m_readonly = readonly; }
  public boolean getReadOnly() { return m_readonly; }
  public void setHidden(boolean hidden) { m_hidden = hidden; }
  public boolean getHidden() { return m_hidden; }
}
