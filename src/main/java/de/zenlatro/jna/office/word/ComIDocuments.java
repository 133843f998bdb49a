/*
 * Declares the Word document collection as a JNA COM proxy. Through it a caller opens or adds
 * documents, counts them or saves all of them.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

public interface ComIDocuments {

	@ComMethod
	ComIDocument Open(String fileName);

	/**
	 * This overload of Open adds the Confirm and ReadOnly flags.
	 */
	@ComMethod
	ComIDocument Open(String fileName, boolean Confirm, boolean ReadOnly);

	@ComMethod
	public ComIDocument Add();

	@ComProperty
	public int getCount();

	@ComMethod
	void Save(boolean noPrompt, WdOriginalFormat originalFormat);
}
