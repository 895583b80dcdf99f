/*
 * Shared static settings: the web service endpoint and namespace, the log tag, contact addresses
 * for reports, the app name and fixed marker values read elsewhere.
 */
package sa.gov.brivetra.gis.common;

public class AppConstants {

	/**
	 * None of these fields is final, so any code can reassign them at run time.
	 */
	public static String WebService_URL = "http://webservice.example/GISWebService/GISUpdate.asmx";
	public static String WebService_NameSpace = "http://tempuri.org/";
	public static String WebService_KeyValue = "";
	public static String LogTAG = "sa.gov.brivetra.gis";
	public static int NeededCountForSync = 1;

	public static String EmptyGUID = "00000000-0000-0000-0000-000000000000";
	public static String DeveloperEmail = "support@portal.example";
	public static String ReportEmail = "content@portal.example";
	public static String AppName = "GIS";
	public static String Anonymous = "anonymous";

	
	public static String StartDateTime = "1985-01-21T10:51:35";

}
