/*
 * Declares the Word document calls used through a JNA COM proxy. These cover saving, closing,
 * undoing and exporting, plus reaching the content range, bookmarks and tables. The interface
 * carries no @ComInterface annotation, and only some members give a dispId.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

public interface ComIDocument {

    @ComMethod
    public void SaveAs(String fileName, WdSaveFormat fileFormat);

    /**
     * The boolean overload has no dispId. The three-argument overload below pins dispId 1105 and
     * takes Objects, so optional values can be passed.
     */
    @ComMethod
    void Close(boolean saveChanges);

    @ComMethod(name = "Close", dispId = 1105)
    void Close(Object saveChanges, Object originalFormat, Object routeDocument);

    @ComProperty(name = "Content", dispId = 41)
    Range getContent();

    @ComProperty(name = "Bookmarks", dispId = 4)
    Bookmarks getBookmarks();

    @ComProperty(name = "Tables", dispId = 6)
    Tables getTables();

    /**
     * The fifteen arguments are passed by position, so their order has to match the COM method's
     * own parameter order.
     */
    @ComMethod(name = "ExportAsFixedFormat", dispId = 552)
    void ExportAsFixedFormat(
            String outputFileName,
            WdExportFormat exportFormat,
            Boolean openAfterExport,
            WdExportOptimizeFor optimizeFor,
            WdExportRange range,
            Integer From,
            Integer To,
            WdExportItem item,
            Boolean includeDocProps,
            Boolean keepIRM,
            WdExportCreateBookmarks createBookmarks,
            Boolean docStructureTags,
            Boolean bitmapMissingFonts,
            Boolean useIso19005_1,
            Object FixedFormatExtClassPtr);

    @ComMethod
    void Undo(Integer times);

    @ComMethod
    void Activate();

    @ComMethod
    Boolean Saved();

    /**
     * Save is declared here with a Boolean return value.
     */
    @ComMethod
    Boolean Save();

    @ComMethod
    public String Name();

}
