package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface
public interface Series {

    // Passed as Object since the value type may vary
    @ComProperty
    void setXValues(Object object);

    @ComProperty
    String getName();

    @ComProperty
    void setName(String args);

}
