/*
 * Declares the workbook calls used through a JNA COM proxy: saving, closing, exporting, activating
 * and reaching the active sheet and charts.
 */
package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface(iid="{0002096B-0000-0000-C000-000000000046}")
public interface ComIWorkbook {

	@ComMethod
	void Close(boolean saveChanges);
	
	@ComProperty
	ComIWorksheet getActiveSheet();
	
	@ComMethod
	void Save();
	 
	/**
	 * Both SaveAs overloads call the same COM method and differ only in how many arguments they
	 * send.
	 */
	@ComMethod
	void SaveAs(String fileName);

	@ComMethod
	void SaveAs(String fileName, int fileFormat);

	@ComMethod
	void ExportAsFixedFormat(int type, String fileName);
	
	@ComProperty
	Charts getCharts();
	
    /**
     * Saved is called as a method, not read as a property.
     */
    @ComMethod
    Boolean Saved();

    @ComMethod
    void activate();
}
