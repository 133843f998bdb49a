/*
 * Typed JNA COM view of the application object, bound to a fixed interface ID, giving access to
 * documents, the selection, visibility, activation and quitting.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface(iid = "{00020970-0000-0000-C000-000000000046}")
public interface ComIApplication {

	@ComProperty
	String getVersion();

	@ComProperty
	ComIDocuments getDocuments();

	@ComProperty
	ComISelection getSelection();

	/**
	 * Visibility is write-only here, since no getter is declared.
	 */
	@ComProperty
	void setVisible(boolean value);

	@ComMethod
	void Activate();

	@ComMethod
	void Quit();
}
