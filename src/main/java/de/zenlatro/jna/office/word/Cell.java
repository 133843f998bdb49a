/*
 * Gives the content range of a Word table cell through dispatch id 0, the cell's default member.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

/**
 * Represents a table cell.
 */
@ComInterface(iid = "{0002094E-0000-0000-C000-000000000046}")
public interface Cell {

	@ComProperty(name = "Range", dispId = 0)
	Range getRange();
}
