/*
 * COM proxy for the workbook collection; the second Open also passes update-links and read-only
 * flags.
 */
package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;

@ComInterface
public interface ComIWorkbooks {

	@ComMethod
	ComIWorkbook Open(String fileName);

	@ComMethod
	ComIWorkbook Open(String fileName, Object UpdateLinks, boolean ReadOnly);
}
