/*
 * Binds the Excel.Application program id for JNA's COM factory; it adds nothing beyond IUnknown.
 */
package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.IUnknown;
import com.sun.jna.platform.win32.COM.util.annotation.ComObject;

@ComObject(progId = "Excel.Application")
public interface ComExcel_Application extends IUnknown {
}
