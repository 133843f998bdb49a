/*
 * Reads and sets the width of a Word table column; both accessors target the same Width property,
 * dispatch id 3, as a Float.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface(iid = "{0002094F-0000-0000-C000-000000000046}")
public interface Column {

	@ComProperty(name = "Width", dispId = 3)
	Float getWidth();

	@ComProperty(name = "Width", dispId = 3)
	void setWidth(Float pfWidth);
}
