/*
 * Gives a Word paragraph's range and its paragraph format; the format can also be replaced as a
 * whole through the same Format property, dispatch id 1102.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface(iid = "{00020957-0000-0000-C000-000000000046}")
public interface Paragraph {

    @ComProperty(name = "Range", dispId = 0)
    Range getRange();

    @ComProperty(name = "Format", dispId = 1102)
    ParagraphFormat getFormat();

    @ComProperty(name = "Format", dispId = 1102)
    void setFormat(ParagraphFormat newFormat);

}
