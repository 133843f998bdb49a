/*
 * Answers platform and office-installation questions for the client. OS checks delegate to Config.
 * The MS Word checks choose a backend by platform and, on Windows, by the configured Word
 * interface (JNA, JNA1, otherwise MSWordApplication). main records Word detection results in the
 * office XML config on Windows. Init can start Word on a Mac in a background thread when the local
 * client config selects the MS starter interface. CheckOOPath validates a LibreOffice directory by
 * looking for its executable, and GetVorschlagOOPath proposes one from the Windows registry or
 * from the library's application assistant.
 */
package de.zenlatro.office;

import ag.ion.bion.officelayer.application.IApplicationAssistant;
import ag.ion.bion.officelayer.application.ILazyApplicationInfo;
import ag.ion.bion.officelayer.application.OfficeApplicationException;
import ag.ion.bion.officelayer.internal.application.ApplicationAssistant;

import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.config.local.OfficeConfig;
import de.zenlatro.config.local.RegistryHelper;
import de.zenlatro.jna.office.MSWordJNAApplication;
import de.zenlatro.jna1.office.MSWordJNA1Application;
import de.zenlatro.office.mac.MacWordScriptEngine;
import de.zenlatro.office.macosa.MacWordStub;

import java.io.File;
import java.util.HashMap;

/**
 * Informationen zur MS-Office Application
 * 
 */
public class OfficeInfo
{
	private static final String PROP_OS_PT_NAME = "os.name";
	
	private static final String PROP_WINDOWS = "Windows";
	private static final String PROP_WINDOWS_VISTA = "Windows Vista";
	private static final String PROP_LINUX = "Linux";
	private static final String PROP_MAC_OS = "Mac OS";
	private static final String PROP_SOLARIS = "Solaris";
	private static final String PROP_FREE_BSD = "FreeBSD";
	
	/**
	 * These extension names are passed to IsMSWordExtension.
	 */
	public static final String EXT_DOCX = "docx";
	public static final String EXT_ODT = "odt";
	public static final String EXT_RTF = "rtf";

	/**
	 * Reads the existing properties, overwrites four keys and writes them back, so other keys are
	 * kept. On other systems it does nothing.
	 */
	public static void main(String[] args)
	{
		if (IsWindows())
		{
			String office_xml = Config.GetOfficeXmlPath();
			HashMap<String,String> prop = Config.GetConfigProp(office_xml);
			
			prop.put("MS_WORD",Boolean.toString(IsMSWord()));
			prop.put("MS_WORD VERSION",Double.toString(GetMSWordVersion()));
			prop.put("MS_OOXML",Boolean.toString(IsMSWordExtension(EXT_DOCX)));
			prop.put("MS_ODT",Boolean.toString(IsMSWordExtension(EXT_ODT)));
			Config.SetConfigProp(office_xml, prop);
		}
    }
	
	public static boolean IsWindows()
	{
		return Config.IsWindows();
	}

	public static boolean IsVista()
	{
		return Config.IsVista();
	}

	public static boolean IsLinux()
	{
		return Config.IsLinux();
	}

	public static boolean IsMac()
	{
		return Config.IsMac();
	}
	
	public static boolean IsSolaris()
	{
		return Config.IsSolaris();
	}
	
	public static boolean IsFreeBSD()
	{
		return Config.IsFreeBSD();
	}
	
	public static void Init()
	{
		try
		{
			// Both settings come from luxclient.xml in the working directory. Putting the constant
			// first in each comparison makes a missing value count as false.
			boolean is_msword_in_localconfig = "MS_STARTER_INTERFACE".equals(Config.GetConfigProp(Config.GetKanzleiWorkDir() + "/luxclient.xml", "DOC_START_SERVER")); 
			boolean skip_ms_mac_batch = "JA".equals(Config.GetConfigProp(Config.GetKanzleiWorkDir() + "/luxclient.xml", "SKIP_MS_MAC_BATCH")); 
			
			if (is_msword_in_localconfig && IsMac())
			{
				// Both branches run on a new thread, so Init returns at once.
				if (skip_ms_mac_batch)
					new Thread(() -> { System.out.println("word available: " + MacWordStub.IsWordAvailable()); }).start();
				else
					new Thread(() -> { StartMacWordInBatch(); }).start();
			}
		}
		catch (Throwable e)
		{
			LogHelper.Error1(e);
		}
	}

	/**
	 * Copies a blank docx from the classpath to the temp directory, opens it in Word with the
	 * macOS open command, waits two seconds, and then closes the file through MacWordStub, so Word
	 * keeps running without that document open.
	 */
	public static void StartMacWordInBatch()
	{
		try
		{
			LogHelper.Log("Start von Microsoft Word (Mac)");
			
			String temp_leer_doc = Config.GetTempDir() + "/leer.docx";
			BasicFileHelper.copyFile("classpath:pdf/leer.docx", temp_leer_doc);
			
			Runtime.getRuntime().exec(new String[]{"open", "-a",MacWordStub.GetWordApplicationName(),temp_leer_doc});
			
			Config.Sleep(2000L);
			new MacWordStub(new File(temp_leer_doc)).Close();
		}
		catch( Exception e )
		{
			LogHelper.Error1("Start von Microsoft Word (Mac)", e);
		}
	}
	
	/**
	 * Ist MS-Word installiert?
	 */
	public static boolean IsMSWord()
	{
		// On Windows the configured interface selects JNA, then JNA1, and otherwise
		// MSWordApplication. IsMsOfficeJNI is not consulted here. Any Throwable is logged and
		// reported as false.
		try
		{
	        if (IsWindows())
	        {
	            if (IsMsOfficeJNA())
	                return MSWordJNAApplication.IsMSWord();
	            else if (IsMsOfficeJNA1())
	                return MSWordJNA1Application.IsMSWord();
	            else
	            	return MSWordApplication.IsMSWord();
	        }
	        else if (IsMac())
	        {
	         	return MacWordStub.IsWordAvailable();
	        }
	        else
	        {
				return false; // TODO für andere Betriebssysteme noch implementieren
	        }
		}
		catch (Throwable e)
		{
			LogHelper.Error(e);
			return false;
		}
	}

    public static boolean IsMsOfficeJNA()
    {
        // The configured interface is read again from OfficeConfig on each call.
        return OfficeConfig.WordInterface.JNA.equals(OfficeConfig.GetMSWordInterface());
    }
    
    public static boolean IsMsOfficeJNA1()
    {
        return OfficeConfig.WordInterface.JNA1.equals(OfficeConfig.GetMSWordInterface());
    }
    
    public static boolean IsMsOfficeJNI()
    {
        return OfficeConfig.WordInterface.JNI.equals(OfficeConfig.GetMSWordInterface());
    }
	
	/**
	 * Welche Version von MS-Word ist installiert?
	 */
    @Deprecated
	public static double GetMSWordVersion()
	{
        // Uses the same dispatch as IsMSWord but has no catch, so backend exceptions reach the
        // caller. Returns 0 on systems other than Windows and Mac.
        if (IsWindows())
        {
            if (IsMsOfficeJNA())
                return MSWordJNAApplication.GetMSWordVersion();
            else if (IsMsOfficeJNA1())
                return MSWordJNA1Application.GetMSWordVersion();
            else
                return MSWordApplication.GetMSWordVersion();
        }
        else if (IsMac())
		{
			return MacWordScriptEngine.GetMSWordVersion();
		}
		else
		{
			return 0;
		}
	}
	
	public static double GetMS2007()
	{
        // The Mac also uses the MSWordApplication threshold here.
        if (IsWindows() || IsMac())
			return MSWordApplication.GetMS2007();
		else
			return 0;
	}
	
	public static boolean IsMSWordExtension(String extension)
	{
        // On Windows this always uses the JNA backend, whatever interface is configured.
        if (IsWindows())
            return MSWordJNAApplication.IsMSWordExtension(extension);
		else if (IsMac())
			return MSWordApplication.IsMSWordMacExtension(extension);
		else
			return false;
	}

	@Deprecated
	public static boolean IsMSWordDocX()
	{
        // On Windows a version at or above the 2007 threshold is enough, and otherwise docx
        // registration decides. On a Mac only the version comparison counts.
        if (IsWindows())
        {
    		if (GetMSWordVersion() >= GetMS2007())
    			return true;
    		else
    			return IsMSWordExtension(EXT_DOCX);
        }
		else if (IsMac())
		{
			return GetMSWordVersion() >= GetMS2007();
		}
		else
		{
			return false;
		}
	}

	public static boolean CheckOOPath(String oo_path)
	{
		// Null or empty paths are rejected before any File is built.
		if ((oo_path == null) || (oo_path.isEmpty()))
			return false;
		
		if (IsWindows())
		{
			return CheckOOPathWindows(oo_path);
		}
		else if (IsLinux())
		{
			return CheckOOPathLinux(oo_path);
		}
		else if (IsMac())
		{
			return CheckOOPathMac(oo_path);
		}
		else
		{
			return false;  // TODO für andere Betriebssysteme noch implementieren
		}
	}

	private static boolean CheckOOPathMac(String oo_path)
	{
		// Looks inside the application bundle, e.g. "/Applications/LibreOffice.app" checks
		// "/Applications/LibreOffice.app/Contents/MacOS/soffice.bin" and then ".../soffice".
		return (new File(oo_path + "/Contents/MacOS/soffice.bin").exists() || new File(oo_path + "/Contents/MacOS/soffice").exists());
	}

	private static boolean CheckOOPathLinux(String oo_path)
	{
		// For "/opt/libreoffice" this checks "/opt/libreoffice/program/soffice.bin" and then
		// "/opt/libreoffice/program/soffice".
		return (new File(oo_path + "/program/soffice.bin").exists() || new File(oo_path + "/program/soffice").exists());
	}

	private static boolean CheckOOPathWindows(String oo_path)
	{
		// Only soffice.exe is accepted on Windows.
		return new File(oo_path + "/program/soffice.exe").exists();
	}
	
	
	/**
	 * Pfad der OpenOffice Applikation
	 */
	public static String GetVorschlagOOPath()
	{
		LogHelper.LogDebug("OO Path wird gesucht");
		
		if (IsWindows())
		{
			return GetRegistryOOInstallPath();
		}
		else if (IsLinux())
		{
			return GetApplicationHelperOOPath();
		}
		else if (IsMac())
		{
			return GetApplicationHelperOOPath();
		}
		else
		{
			return ""; // TODO für andere Betriebssysteme noch implementieren
		}
	}

    private static String GetApplicationHelperOOPath()
    {
        // Returns the home of the newest local installation the assistant finds, or an empty
        // string when none is found or the lookup throws.
        String oo_path = "";
        try
        {
            IApplicationAssistant applicationAssistant = new ApplicationAssistant();
            ILazyApplicationInfo appInfo = applicationAssistant.getLatestLocalApplication();
            if (appInfo != null)
            {
                LogHelper.Log("OpenOffice Path found: " + appInfo.getHome());
                return appInfo.getHome();
            }
            else
            {
                LogHelper.Log("OpenOffice Path not found");
            }
        }
        catch (OfficeApplicationException e)
        {
            LogHelper.LogError( e.getLocalizedMessage() );
            LogHelper.Error2(e);
        }
        return oo_path;
    }

    public static String GetRegistryOOInstallPath()
    {
        try
        {
            // When the key exists and points to an existing path, its parent is returned, e.g.
            // "C:/LO/program" gives "C:/LO".
            String oo_path = RegistryHelper.GetRegistryKey("HKEY_LOCAL_MACHINE\\SOFTWARE\\LibreOffice.org\\UNO\\InstallPath");
            if (oo_path != null)
            {
                File oo_program_file = new File(oo_path);
                if (oo_program_file.exists())
                    return oo_program_file.getParent();
            }
        }
        catch (Exception e)
        {
            LogHelper.LogError( e.getLocalizedMessage() );
            LogHelper.Error2(e);
        }

        // Used when the key is missing, the path does not exist, or the lookup throws; it returns
        // the parent of the client's install directory.
        return new File(Config.GetInstallDir()).getParent();
    }
}
