/*
 * Drives one Excel workbook through COM for a single uid. StartDocument must run first: it
 * attaches to a running Excel or starts one, opens the file and keeps both the application and the
 * workbook. Every later operation works only while a workbook is held and m_xls_closed is false;
 * otherwise it returns the plain already-closed text without the BaseApplication wrapper. COM
 * failures are sorted by error code: ERR_EXCEL_CLOSED sets m_xls_closed, ERR_XLS_DIALOG yields a
 * warning that a dialog is open, and other codes yield an error reply.
 */
package de.zenlatro.office;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.comjni.IUnknown;
import com.inzoom.comjni.Variant;

import jcw.Excel.Application;
import jcw.Excel.FileConverter;
import jcw.Excel.FileConverters;
import jcw.Excel.Selection;
import jcw.Excel._Workbook;

public class MsExcelDocument implements IExcelDocument {

  /**
   * Set by StartDocument and used by the save, show, insert and converter lookups; null until
   * then.
   */
  private Application m_excel        = null;
  private _Workbook    m_xls           = null;

  private String    m_filename      = "";
  private String    m_uid           = "";

  /**
   * No method here sets it back to false, so once true every operation short-circuits to the
   * closed reply.
   */
  private boolean   m_xls_closed = false;
  /**
   * Kept from StartDocument and returned by IsReadOnly without asking Excel.
   */
  private boolean   m_read_only   = false;

  @Override
  public String StartDocument(String uid, String filename, boolean readonly) {

    m_uid = uid;
    m_filename = filename;
    m_read_only = readonly;

    try {

      // Start von Excel
      try {

        IUnknown unknown_excel = ComLib.getActiveObject(Application.ClassID);
        m_excel = Application.getApplicationFromUnknown(unknown_excel);
        m_excel.setVisible(true);
      } catch (ComJniException e) {

        m_excel = new Application();
        m_excel.setVisible(true);
      }

      // Excel gets a Windows path: "C:/data/a.xlsx" becomes "C:\data\a.xlsx".
      filename = m_filename.replace("/", "\\");
      m_xls = m_excel.getWorkbooks().open(filename);
      // In read-only mode the file access is switched first, then the workbook is protected.
      if (readonly) {
        // 3 = xlReadOnly
        m_xls.changeFileAccess(3, new Variant(true), new Variant(true));
        m_xls.protect();
      }
      m_excel.setVisible(true);
      // Marking the freshly opened workbook as saved makes IsModified start at false.
      m_xls.setSaved(true);
      // The activate calls bring this workbook to the front of the visible Excel.
      m_xls.activate();
      m_excel.getActiveWorkbook().activate();
      m_xls.getApplication().getActiveWorkbook().activate();

      return BaseApplication.SetJA("");

    } catch (ComJniException comEx) {
      // Any COM failure while attaching, starting or opening gives a NEIN error reply naming the
      // file and Excel's error code.
      return BaseApplication.SetNEIN(BaseApplication.SetError("",
                  String.format("Excel hat den Start des Dokuments %s mit der Fehlermeldung %s verweigert",
                              m_filename,
                              comEx.ErrorCode)));
    }
  }

  @Override
  public String GetUid() {

    return m_uid;
  }

  @Override
  public String CloseDocument() {

    if (m_xls != null && !m_xls_closed) {

      try {

        // With Saved set to true, Excel closes without asking to save, so unsaved changes are
        // dropped; callers that want to keep them call SaveDocument first.
        m_xls.setSaved(true);

        m_xls.close();

        m_xls_closed = true;
        return BaseApplication.SetJA("");

      } catch (Throwable e) {

        if (e instanceof ComJniException) {
          ComJniException comEx = (ComJniException) e;
          if (comEx.ErrorCode == ERR_EXCEL_CLOSED) {
            m_xls_closed = true;
            // Excel already being gone counts as a successful close, with a warning.
            return BaseApplication.SetJA(BaseApplication.SetWarning("", "Die Anwendung Microsoft Excel wurde bereits geschlossen."));

          } else if (comEx.ErrorCode == ERR_XLS_DIALOG) {
            // An open dialog blocks Close; the flag stays false so a later call can retry.
            return BaseApplication.SetNEIN(BaseApplication.SetWarning("",
                  String.format("In dem Dokument %s ist gerade ein "
                        + "Dialog geöffnet, es kann daher nicht geschlossen werden.",
                        m_filename)));

          } else {
            return BaseApplication.SetNEIN(BaseApplication.SetError("",
                  String.format("Excel hat beim Schließen folgende Fehlernummer "
                              + "zurückgegeben: %s", comEx.ErrorCode)));
          }

        } else {
          return BaseApplication.SetNEIN(BaseApplication.SetError("",
                  String.format("Beim Schließen des Dokuments "
                              + "ist eine unbekannte Ausnahme aufgetreten")));
        }

      }
    } else {
      // This text is returned as is, without JA or NEIN.
      return "Das Dokument ist bereits geschlossen.";
    }

  }

  @Override
  public String FreeDocument() {

    return "";
  }

  @Override
  public boolean IsClosed() {

    if (m_xls != null && !m_xls_closed) {
      // Probes the workbook with getName: success means open and ERR_EXCEL_CLOSED means closed,
      // which is remembered. Any other COM error, an open dialog included, counts as still open; a
      // non-COM failure counts as closed without setting the flag, so the next call probes again.
      try {

        m_xls.getName();
        return false;

      } catch (Throwable e) {
        if (e instanceof ComJniException) {
          ComJniException comEx = (ComJniException) e;
          if (comEx.ErrorCode == ERR_EXCEL_CLOSED) {
            m_xls_closed = true;
            return true;
          }

          else if (comEx.ErrorCode == ERR_XLS_DIALOG) {
            return false;
          }

          else {
            return false;
          }
        } else {
          return true;
        }
      }
    } else
      return true;
  }

  // Ermittelt, ob das aktuelle Dokument verändert wurde und gespeichert werden muss.
  @Override
  public boolean IsModified() {

    if (m_xls != null && !m_xls_closed) {

      try {

        // Excel's Saved property is the inverse of modified.
        return !m_xls.getSaved();

      } catch (Throwable e) {
        if (e instanceof ComJniException) {
          ComJniException comEx = (ComJniException) e;
          if (comEx.ErrorCode == ERR_EXCEL_CLOSED) {
            // A closed Excel reports not modified, so nothing asks to save a workbook that is
            // gone.
            m_xls_closed = true;
            return false;
          }

          else if (comEx.ErrorCode == ERR_XLS_DIALOG) {
            return false;
          }

          else {
            // unbekannter Fehler: als geändert melden, damit nicht ungespeichert geschlossen wird
            return true;
          }
        } else {
          return true;
        }

      }
    } else
      return false;
  }

  // Speichert das Dokument, falls es verändert wurde.
  @Override
  public String SaveDocument() {

    if (m_xls != null && !m_xls_closed) {
      try {

        // Only an unsaved workbook is written; an unchanged one still gets a JA reply.
        if (!m_xls.getSaved()) {
          m_xls.save();
          m_excel.getActiveWorkbook().activate();
        }
        return BaseApplication.SetJA("");

      } catch (Throwable e) {
        if (e instanceof ComJniException) {
          ComJniException comEx = (ComJniException) e;
          if (comEx.ErrorCode == ERR_EXCEL_CLOSED) {
            m_xls_closed = true;
            return BaseApplication.SetNEIN(BaseApplication.SetWarning("",
                  String.format("Das Dokument %s ist bereits geschlossen und kann nicht mehr gespeichert werden", m_filename)));

          }

          else if (comEx.ErrorCode == ERR_XLS_DIALOG) {
            return BaseApplication.SetNEIN(BaseApplication.SetWarning("",
                  String.format("In dem Dokument %s ist gerade eine Dialog geöffnet. "
                        + "Zenlatro kann das Dokument derzeit nicht speichern",
                        m_filename)));
          }

          else {
            return BaseApplication.SetNEIN(BaseApplication.SetError("",
                  String.format("Word hat beim Speichern folgende Fehlernummer "
                        + "zurückgegeben: %s", comEx.ErrorCode)));
          }
        } else {
          return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Beim Speichern des "
                        + "Dokuments ist eine unbekannte Ausnahme aufgetreten")));
        }
      }

    } else
      return "Das Dokument ist bereits geschlossen.";

  }

  @Override
  public String ShowDocument() {

    if (m_xls != null && !m_xls_closed) {
      try {

        // Repeats the activation order of StartDocument; failures map to the same codes as in the
        // other operations.
        m_excel.getActiveWorkbook().activate();
        m_xls.activate();
        m_xls.getApplication().getActiveWorkbook().activate();
        return BaseApplication.SetJA("");

      } catch (Throwable e) {
        if (e instanceof ComJniException) {
          ComJniException comEx = (ComJniException) e;
          if (comEx.ErrorCode == ERR_EXCEL_CLOSED) {
            m_xls_closed = true;
            return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Das Dokument %s ist bereits geschlossen", m_filename)));

          } else if (comEx.ErrorCode == ERR_XLS_DIALOG) {
            return BaseApplication.SetNEIN(BaseApplication.SetWarning("",
                  String.format("In dem Dokument %s ist gerade ein Dialog "
                        + "geöffnet. Zenlatro kann das Dokument derzeit nicht in den Vordergrund "
                        + "bringen",
                        m_filename)));
          }

          else {
            return BaseApplication.SetNEIN(BaseApplication.SetError("",
                  String.format("Word hat folgende Fehlernummer "
                              + "zurückgegeben: %s", comEx.ErrorCode)));
          }
        } else
          return BaseApplication.SetNEIN(BaseApplication.SetError("", "Beim Anzeigen des Dokuments ist eine unbekannte Ausnahme aufgetreten"));
      }

    } else
      return "Das Dokument ist bereits geschlossen.";
  }

  @Override
  public boolean IsReadOnly() {
    return m_read_only;
  }

  @Override
  public boolean IsError() {
    return false;
  }

  // Fügt an der Cursorposition einen String ein
  @Override
  public String InsertStringAtCursorPos(String text) {
    if (m_xls != null && !m_xls_closed) {

      try {

        // die eigene Mappe aktivieren, die Selektion von Excel ist die der aktiven Mappe
        m_xls.activate();
        Selection selection = (Selection) m_excel.getWorksheets().getApplication().getSelection();

        // A null selection returns a plain message without the JA/NEIN wrapper.
        if (selection == null)
          return "Kein Zugriff auf die aktuelle Selektion";
        else {

          // The text replaces the current selection, and the start is then moved to the
          // selection's end offset.
          selection.setText(text);
          int end = selection.getEnd();
          selection.setStart(end);
        }

        return BaseApplication.SetJA("");

      } catch (Throwable e) {
        if (e instanceof ComJniException) {
          ComJniException comEx = (ComJniException) e;
          if (comEx.ErrorCode == ERR_EXCEL_CLOSED) {
            m_xls_closed = true;
            return BaseApplication.SetNEIN(BaseApplication.SetWarning("",
                  String.format("Das Dokument %s ist bereits geschlossen und kann nicht mehr gespeichert werden", m_filename)));

          }

          else if (comEx.ErrorCode == ERR_XLS_DIALOG) {
            return BaseApplication.SetNEIN(BaseApplication.SetWarning("",
                  String.format("In dem Dokument %s ist gerade eine Dialog geöffnet. "
                        + "Zenlatro kann das Dokument derzeit nicht speichern",
                        m_filename)));
          }

          else {
            return BaseApplication.SetNEIN(BaseApplication.SetError("",
                  String.format("Word hat beim Speichern folgende Fehlernummer "
                        + "zurückgegeben: %s", comEx.ErrorCode)));
          }
        } else {
          return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Beim Speichern des "
                        + "Dokuments ist eine unbekannte Ausnahme aufgetreten")));
        }
      }

    } else
      return "Das Dokument ist bereits geschlossen.";
  }

  @Override
  public String PrintDocument() {

    return null;
  }

  @Override
  public String ExportDocument(String exportfile, String format) {

    if (m_xls != null && !m_xls_closed) {

      try {

        // export file converter
        exportfile = exportfile.replace("/", "\\");
        // The format is resolved to one of Excel's registered converters, which must also report
        // CanSave; otherwise the reply is a NEIN warning naming the format in lower case.
        FileConverter converter = GetFileConverter(format);
        if (converter != null && converter.getCanSave()) {
          // The converter's SaveFormat is passed as the file format to saveAs, so the output type
          // follows the converter, not the extension of exportfile.
          int save_format = converter.getSaveFormat();

          // Erstellen der notwendigen Variants
          Variant[] variant_export_file = {new Variant(exportfile)};
          Variant[] variant_save_format = {new Variant(save_format)};
          m_xls.saveAs(variant_export_file, variant_save_format);

          return BaseApplication.SetJA("");

        } else {
          return BaseApplication.SetNEIN(BaseApplication.SetWarning("", String.format("Das Exportformat '%s' wird nicht unterstützt", format.toLowerCase())));
        }
      } catch (Throwable e) {

        if (e instanceof ComJniException) {
          ComJniException comEx = (ComJniException) e;
          if (comEx.ErrorCode == ERR_EXCEL_CLOSED) {
            m_xls_closed = true;
            return BaseApplication.SetNEIN(BaseApplication.SetWarning("",
                  String.format("Das Dokument %s ist bereits geschlossen und kann nicht mehr gespeichert werden", m_filename)));

          }

          else if (comEx.ErrorCode == ERR_XLS_DIALOG) {
            return BaseApplication.SetNEIN(BaseApplication.SetWarning("",
                  String.format("In dem Dokument %s ist gerade eine Dialog geöffnet. "
                        + "Zenlatro kann das Dokument derzeit nicht speichern",
                        m_filename)));
          }

          else {
            return BaseApplication.SetNEIN(BaseApplication.SetError("",
                  String.format("Excel hat beim Speichern folgende Fehlernummer "
                        + "zurückgegeben: %s", comEx.ErrorCode)));
          }
        } else {
          return BaseApplication.SetNEIN(BaseApplication.SetError("", String.format("Beim Speichern des "
                        + "Dokuments ist eine unbekannte Ausnahme aufgetreten")));
        }
      }

    } else
      return "Das Dokument ist bereits geschlossen.";

  }

  /**
   * Ermittelt für einen bestimmten Filternamen oder FilterExtension den passenden FileConverter
   * aus der Liste der Excel-FileConverter
   * 
   * @param extension Filtername oder Dateiendung
   * @return der passende FileConverter oder null
   */
  protected FileConverter GetFileConverter(String extension) throws ComJniException {

    extension = extension.toLowerCase();
    // With no Excel held, which is the case before StartDocument, the result is null.
    if (m_excel != null) {

      try {

        FileConverters fileconverters = (FileConverters) m_excel.getFileConverters();

        // COM collections are indexed from 1, hence the range 1..getCount.
        for (int i = 1; i <= fileconverters.getCount(); i++) {

          Variant[] variant = {new Variant(i)};

          FileConverter converter = fileconverters.item(variant);
          String converter_extensions = converter.getExtensions().toLowerCase();
          String converter_format_name = converter.getFormatName().toLowerCase();
          // The first converter whose format name or extension list contains the text wins. This
          // is a substring test, so "xls" also matches a list holding "*.xlsx", and the converter
          // order decides which one is returned.
          if (converter_format_name.contains(extension) || converter_extensions.contains(extension)) {
            return converter;
          }
        }

      } catch (ComJniException e) {
        // COM errors go back to the caller, where ExportDocument's catch maps them to replies.
        throw e;
      }
    }

    return null;
  }
}
