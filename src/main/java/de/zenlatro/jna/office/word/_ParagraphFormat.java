/*
 * Empty COM interface type, identified only by its fixed interface ID.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;

@ComInterface(iid = "{00020953-0000-0000-C000-000000000046}")
public interface _ParagraphFormat {
}
