/*
 * Wraps Word's column collection: its count, indexed lookup, adding a column and deleting the set,
 * each bound to a fixed dispatch id.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface(iid = "{0002094B-0000-0000-C000-000000000046}")
public interface Columns {

	@ComProperty(name = "Count", dispId = 2)
	Integer getCount();

	@ComMethod(name = "Item", dispId = 0)
	Column Item(Integer Index);

	/**
	 * Before is typed Object, so any Java value is passed as the variant argument.
	 */
	@ComMethod(name = "Add", dispId = 5)
	Column Add(Object Before);

	/**
	 * Deletes the columns.
	 */
	@ComMethod(name = "Delete", dispId = 200)
	void Delete();
}
