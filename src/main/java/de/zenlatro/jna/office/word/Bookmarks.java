/*
 * Declares Word's bookmark collection by interface id, with its count and element lookup bound to
 * fixed dispatch ids.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface(iid = "{00020967-0000-0000-C000-000000000046}")
public interface Bookmarks {

    @ComProperty(name = "Count", dispId = 2)
    Integer getCount();

    /**
     * The index is typed Object, so nothing on the Java side limits what is passed.
     */
    @ComMethod(name = "Item", dispId = 0)
    Bookmark Item(Object index);

}
