/*
 * Exposes the range, embedded object format and size of a Word inline shape; height and width each
 * pair a getter and a setter on one dispatch id, 8 and 9.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface(iid = "{000209A8-0000-0000-C000-000000000046}")
public interface InlineShape {

	@ComProperty(name = "Range", dispId = 2)
	Range getRange();

	@ComProperty(name = "OLEFormat", dispId = 5)
	OLEFormat getOLEFormat();

	@ComProperty(name = "Height", dispId = 8)
	Float getHeight();

	@ComProperty(name = "Height", dispId = 8)
	void setHeight(Float pfHeight);

	@ComProperty(name = "Width", dispId = 9)
	Float getWidth();

	@ComProperty(name = "Width", dispId = 9)
		void setWidth(Float pfWidth);
}
