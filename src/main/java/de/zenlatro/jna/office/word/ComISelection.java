/*
 * Types text into Word's current selection through the TypeText COM method.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;

@ComInterface
public interface ComISelection {

	@ComMethod
	void TypeText(String text);
	
}
