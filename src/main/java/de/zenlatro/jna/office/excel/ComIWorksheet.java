/*
 * Typed JNA COM view of a worksheet, exposing its name and its cells as a range.
 */
package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface
public interface ComIWorksheet {

	@ComProperty
	String getName();

	@ComProperty
	ComIRange getCells();
}
