/*
 * COM proxy for the Excel application object, with properties for version, visibility, active
 * workbook, sheet and cell, the workbook collection, and a Quit method.
 */
package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface(iid="{000208D5-0000-0000-C000-000000000046}")
public interface ComIApplication {

	@ComProperty
	String getVersion();

	@ComMethod
	void Quit();

	@ComProperty
	void setVisible(boolean value);

	@ComProperty
	ComIWorkbook getActiveWorkbook();

	@ComProperty
	ComIWorksheet getActiveSheet();

	@ComProperty
	ComIRange getActiveCell();

	@ComProperty
	ComIWorkbooks getWorkbooks();
}
