package de.zenlatro.office;

import java.io.Serializable;

/**
 * Exception beim Zugriff auf die MS-Office Application
 * 
 */
public class OfficeException extends Exception implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public OfficeException(String grund)
	{
		super(grund);
	}
}
