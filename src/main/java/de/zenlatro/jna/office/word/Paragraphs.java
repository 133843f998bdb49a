package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface(iid = "{00020958-0000-0000-C000-000000000046}")
public interface Paragraphs {

    @ComProperty(name = "Count", dispId = 2)
    Integer getCount();

    @ComMethod(name = "Item", dispId = 0)
    Paragraph Item(Integer Index);

    /**
     * if the object is not uses then it is attached after the last paragraph of the given range
     * if the range is attached the paragraph is placed before the range.
     */
    @ComMethod(name = "Add", dispId = 5)
    Paragraph Add(Object range);

}
