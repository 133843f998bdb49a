/*
 * Drives an Excel application through JNA late-bound COM dispatch. The outer object wraps the
 * application, created by ProgID, and the inner classes wrap the dispatch pointers it hands out
 * for workbooks, sheets, ranges and the active workbook. ActiveWorkbook keeps a reference to the
 * outer object and sends window activation and cell insertion back through it, so it must be built
 * from a live MSExcel. The workbook methods catch every exception and report a boolean, while
 * several application-level calls let COMException propagate. Opening a book takes two steps:
 * Workbooks.Open is invoked, then the ActiveWorkbook property is read.
 */
package de.zenlatro.jna1.office;

import com.sun.jna.platform.win32.COM.COMException;
import com.sun.jna.platform.win32.COM.COMLateBindingObject;
import com.sun.jna.platform.win32.COM.IDispatch;
import com.sun.jna.platform.win32.Variant.VARIANT;
import com.sun.jna.platform.win32.WinDef.LONG;

public class MSExcel extends COMLateBindingObject
{
	public static final LONG wdOriginalDocumentFormat = new LONG(1);
	public static final LONG wdPromptUser = new LONG(2);
	public static final LONG wdWordDocument = new LONG(0);
	/**
	 * Both Activate methods write this value to a WindowState property.
	 */
	public static final LONG wdWindowStateNormal = new LONG(-4143); // xlNormal
	/**
	 * SaveAs also uses this value as a switch: a format equal to it goes to ExportAsFixedFormat
	 * instead of SaveAs.
	 */
	public static final LONG xlTypePDF = new LONG(0); // für ExportAsFixedFormat
	public static final LONG xlHtml = new LONG(44);
	public static final LONG xlOpenXMLWorkbook = new LONG(51);
	public static final LONG xlExcel8 = new LONG(56);
	
	public class Application extends COMLateBindingObject
	{
		public Application( IDispatch app_dispatch ) throws COMException
		{
			super( app_dispatch );
		}
	}
	
	public class Selection extends COMLateBindingObject
	{
		public Selection( IDispatch selection ) throws COMException
		{
			super( selection );
		}
	}

	public class Workbooks extends COMLateBindingObject
	{
		public Workbooks( IDispatch workbooks ) throws COMException
		{
			super( workbooks );
		}

		/**
		 * Quit reads this count and shuts the application down only when it is 0.
		 */
		int Count()
		{
			return getIntProperty( "Count" );
		}
	}

	public class Range extends COMLateBindingObject
	{
		public Range( IDispatch range ) throws COMException
		{
			super( range );
		}
	}

	public class ActiveSheet extends COMLateBindingObject
	{
		public ActiveSheet( IDispatch sheet ) throws COMException
		{
			super( sheet );
		}
	}
	
	public class ActiveWorkbook extends COMLateBindingObject
	{
		MSExcel m_excel = null;
		boolean m_readonly = false;

		public ActiveWorkbook( MSExcel excel ) throws COMException
		{
			// The dispatch is read once, here, so the wrapper stays bound to whichever workbook
			// was active at construction, even if another one becomes active later.
			super( excel.getAutomationProperty("ActiveWorkbook") );
			m_excel = excel;
		}

		public boolean IsModified()
		{
			try
			{
				// Saved is true when there are no unsaved changes, hence the negation. On failure
				// the result is true unless the error code means the workbook or application is
				// gone, so a workbook blocked by a dialog counts as modified.
				return !super.getBooleanProperty( "Saved" );
			}
			catch (Exception ex) 
			{
				return !MSOfficeJNA1Helper.IsExcelClosed(ex);
			}
		}

		public boolean IsClosed()
		{
			try 
			{
				// Reading any property serves as a liveness probe. A failure counts as closed only
				// for the codes IsExcelClosed accepts, so a dialog-blocked workbook reports open.
				getAutomationProperty( "ActiveSheet" );
				return false;
			}
			catch (Exception ex) 
			{
				return MSOfficeJNA1Helper.IsExcelClosed(ex);
			}
		}

		public boolean Save() 
		{
			try 
			{
				invoke("Save");
				return true;
			}
			catch (Exception ex) 
			{
				return false;
			}
		}

		public boolean SaveAs(String filename, LONG format) 
		{
			try 
			{
				// GetMSFormat returns null for targets that cannot be written, and that case fails
				// here without any COM call.
				if ( format == null ) { return false; }
				// ExportAsFixedFormat takes the type first and the file name second, while SaveAs
				// takes the file name first and the file format second.
				if ( xlTypePDF.equals(format) ) { invoke("ExportAsFixedFormat", new VARIANT(format), new VARIANT(filename)); }
				else { invoke("SaveAs", new VARIANT(filename), new VARIANT(format)); }
				return true;
			}
			catch (Exception ex) 
			{
				return false;
			}
		}

		public boolean Close()
		{
			try 
			{
				// The false argument is SaveChanges, so unsaved edits are discarded without a
				// prompt.
				invokeNoReply( "Close", new VARIANT(false) );
				return true;
			}
			catch (Exception ex) 
			{
				return false;
			}
		}

		public boolean InsertText(String text)
		{
			// The outer InsertText writes to the application's ActiveCell, so this workbook is
			// activated first. The result of Activate is ignored.
			Activate();
			return m_excel.InsertText(text);
		}

		public boolean Activate()
		{
			try
			{
				// The application is made visible and restored first, then this workbook is
				// activated, then the active window is set to the normal state.
				m_excel.Activate();
				invokeNoReply( "Activate" );
				setProperty( "WindowState", m_excel.getAutomationProperty("ActiveWindow"), new VARIANT(wdWindowStateNormal) );
				return true;
			}
			catch( Exception ex )
			{
				return false;
			}
		}
		
	}

	
	public MSExcel() throws COMException
	{
		super( "Excel.Application", true );
	}
	
	public MSExcel(boolean visible) throws COMException
	{
		this();
		SetVisible(visible);
	}
	
	public void SetVisible( boolean bVisible ) throws COMException
	{
		setProperty( "Visible", bVisible );
	}
	
	public String GetVersion() throws COMException
	{
		return getStringProperty("Version");
	}
	
	public void newExcelBook() throws COMException
	{
		invokeNoReply( "Add", getWorkbooks());
	}

	public ActiveWorkbook OpenExcelBook( String filename, boolean readonly ) throws COMException
	{
		// The arguments follow Workbooks.Open's order: file name, UpdateLinks left missing, then
		// ReadOnly. The returned wrapper is whatever workbook is active once Open returns.
		invokeNoReply( "Open", getWorkbooks().getIDispatch(), new VARIANT[] { new VARIANT(filename), VARIANT.VARIANT_MISSING, new VARIANT(readonly) } );
		return getActiveWorkbook();
	}
	
	public boolean Quit()
	{
		try
		{
			// With workbooks still open it returns true without quitting. A failure still returns
			// true when the error code shows the application already gone.
			if ( getWorkbooks().Count() == 0 ) { invokeNoReply( "Quit" ); }
			return true;
		}
		catch( Exception exept )
		{
			return MSOfficeJNA1Helper.IsExcelClosed(exept);
		}
	}

	public void insertValue( String rangeStr, String insertStr ) throws COMException
	{
		// The address string, for example "B2", is resolved by the active sheet's Range property.
		Range pRange = new Range(getAutomationProperty("Range", getActiveSheet(), new VARIANT(rangeStr) ));
		setProperty("Value", pRange, new VARIANT(insertStr) );
	}

	public boolean InsertText( String text )
	{
		try 
		{
			// Writes to the application's ActiveCell, which is in whichever workbook is active at
			// that moment.
			Range pRange = new Range(getAutomationProperty("ActiveCell"));
			setProperty("Value", pRange, new VARIANT(text) );
			return true;
		}
		catch (Exception ex) 
		{
			return false;
		}
	}

	public Application getApplication()
	{
		return new Application(getAutomationProperty("Application"));
	}
	
	public ActiveWorkbook getActiveWorkbook()
	{
		return new ActiveWorkbook(this);
	}
	
	public Workbooks getWorkbooks()
	{
		return new Workbooks(getAutomationProperty("WorkBooks"));
	}

	public ActiveSheet getActiveSheet()
	{
		return new ActiveSheet(getAutomationProperty("ActiveSheet"));
	}

	private boolean Activate()
	{
		try
		{
			SetVisible(true);
			invokeNoReply( "Activate" );
			setProperty( "WindowState", new VARIANT(wdWindowStateNormal) );
			return true;
		}
		catch( Exception ex )
		{
			return false;
		}
	}
}
