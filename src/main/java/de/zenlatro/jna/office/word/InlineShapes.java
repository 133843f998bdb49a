package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;

@ComInterface(iid = "{000209A9-0000-0000-C000-000000000046}")
public interface InlineShapes {

	/**
	 * Add Object
	 * @param fileName classtype or filename is mandatory and the other has to be nothing
	 */
	@ComMethod(name = "AddOLEObject", dispId = 24)
	InlineShape AddOLEObject(Object classType, Object fileName,
			Object linkToFile, Object displayAsIcon, Object iconFileName,
			Object iconIndex, Object iconLabel, Object range);
}
