/*
 * Declares the chart collection of an Excel workbook as a JNA COM proxy, letting callers add a
 * chart, count the charts or fetch one by index.
 */
package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface
public interface Charts {

	/**
	 * All four arguments are typed Object, so each can carry any variant value the COM side
	 * accepts.
	 */
	@ComMethod
	public Chart Add(Object before, Object after, Object count, Object nameofObject);

	@ComProperty
	public int getCount();

	@ComProperty
	public Chart getItem(Object index);
}
