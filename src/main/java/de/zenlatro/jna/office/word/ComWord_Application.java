/*
 * Binds the Word.Application program id for JNA's COM factory; it adds nothing beyond IUnknown.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.IUnknown;
import com.sun.jna.platform.win32.COM.util.annotation.ComObject;

@ComObject(progId = "Word.Application")
public interface ComWord_Application extends IUnknown {
}
