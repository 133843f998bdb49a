/*
 * Empty marker COM interface for a chart, declaring no properties or methods.
 */
package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;

@ComInterface
public interface Chart {
}
