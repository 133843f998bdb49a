/*
 * Manual run: opens the fixed workbook path under a fixed uid through an Excel document object,
 * waits ten seconds, then closes it.
 */
package de.zenlatro.office;

public class ExcelTest 
{
	static String filename = "c:\\Temp\\Mappe1.xls";
	static boolean readonly = false;
	static String uid = "12323412";


	public static void main(String[] args) 
	{
		MSWordApplication.InitComApi();
		MsExcelDocument excel = new MsExcelDocument();
		excel.StartDocument(uid, filename, readonly);
		
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		excel.CloseDocument();
	}

}
