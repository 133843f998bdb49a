// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (com.inzoom.comjni) – nicht das Original.
package com.inzoom.comjni;

/** Grundtyp aller COM-Objekte des Stand-ins. */
public class IUnknown {
}
