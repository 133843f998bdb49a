/*
 * Makes the _Font members creatable by class id through JNA's COM factory, together with IUnknown.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.IUnknown;
import com.sun.jna.platform.win32.COM.util.annotation.ComObject;

@ComObject(clsId = "{000209F5-0000-0000-C000-000000000046}")
public interface Font extends _Font, IUnknown {
}
