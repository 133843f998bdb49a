package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface
public interface Interior {

    //TODO change return type to (ColorIndex) enum
    @ComProperty
    int getColorIndex();

    //TODO change parameter type to (ColorIndex) enum
    @ComProperty
    void setColorIndex(int colorIndex);

}
