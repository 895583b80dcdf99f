/*
 * Shows a confirm dialog that holds a bold caption and a multi-line text box. When the user
 * confirms, it builds a plain-text report from the typed message and the facility's details and
 * hands it to an email sender addressed to the app's report address. Directorate and
 * sub-directorate names come from the facility's region, or from its parent when it has one. Only
 * hospitals add a bed count, and only rehab centers add their type names.
 */
package sa.gov.brivetra.gis.bll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.libs.common.CommonHelper;
import com.libs.common.DialogHelper;

import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.common.AppConstants;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.model.BuildingInfo;
import sa.gov.brivetra.gis.model.HospitalInfo;
import sa.gov.brivetra.gis.model.RegionInfo;
import sa.gov.brivetra.gis.model.RehabCenterInfo;

public class Report {

	public static void sendReport(final Context context, final BuildingInfo build){
		LinearLayout layout = new LinearLayout(context);		
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// One params object is shared by the caption and the text box, so both get the same full
		// width and margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 8, 5, 8);
		
		TextView tv = new TextView(context);
		tv.setTypeface(Fonts.getBoldFont());		
		tv.setLayoutParams(params);		
		tv.setText(R.string.ReportText);
		layout.addView(tv);
		
		final EditText et = new EditText(context);
		et.setMinLines(3);
		et.setBackgroundResource(R.drawable.bg_input);
		et.setLayoutParams(params);
		et.setTypeface(Fonts.getLightFont());
		et.setGravity(Gravity.TOP);
		layout.addView(et);
		
		// Runs after the dialog closes; msg.what carries the button result from DialogHelper.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				super.handleMessage(msg);
				try{
					if(msg.what == DialogHelper.Result_YES) {
						String newLine = System.getProperty("line.separator");
						// Doubling the separator puts a blank line between fields; for example
						// "\n" becomes "\n\n".
						newLine += newLine; //add one more line
						
						String colon = ":";
						String report = "";
						report += context.getString(R.string.ReportTitle) + colon; report += newLine;
						// The typed text is trimmed, so an empty box still yields a report with a
						// blank message line.
						report += et.getText().toString().trim(); report += newLine;
						report += "--------------------------------"; report += newLine;
						report += "- Facility type " + colon + build.getBuildingType().toString(); report += newLine;
						report += "- Facility ID " + colon + build.getBuildingId(); report += newLine;
						report += "- Facility name in arabic " + colon + build.getArabicName(); report += newLine;
						report += "- Facility name in english " + colon + build.getEnglishName(); report += newLine;
						RegionInfo region;
						// A parent id of -1 marks the facility's own region as the directorate;
						// otherwise the parent is fetched by id and used as the directorate, and
						// the facility's region becomes the sub-directorate.
						if(build.getRegion().getParentRegionId() == -1){
							region = build.getRegion();
						}else{
							region = sa.gov.brivetra.gis.dal.Region.getInstance().getByRegionID(build.getRegion().getParentRegionId()); 
						}
						report += "- Directorate Name in arabic" + colon + region.getRegionArabicName(); report += newLine;
						report += "- Directorate Name in english" + colon + region.getRegionEnglishName(); report += newLine;
						// Uses the same -1 test as above, so the directorate lines and the
						// sub-directorate lines always agree on which region is which.
						if(build.getRegion().getParentRegionId() == -1){
							report += "- Sub Directorate Name" + colon + "Empty"; report += newLine;
							
						}else{
							report += "- Sub Directorate Name in arabic" + colon + build.getRegion().getRegionArabicName(); report += newLine;
							report += "- Sub Directorate Name in english" + colon + build.getRegion().getRegionEnglishName(); report += newLine;	
						}
						
											
						if(build instanceof HospitalInfo){
							// A bed count of 0 or below prints the NotAvailable string resource
							// instead; for example 0 gives that text, while 120 gives "120".
							report += "- Number Of Beds" + colon + String.valueOf(((HospitalInfo)build).getNumberOfBeds() <= 0 ? context.getString(R.string.NotAvailable):((HospitalInfo)build).getNumberOfBeds()); report += newLine;							
						}
						// Null or empty phone and website values are written as the literal word
						// "Empty".
						if(CommonHelper.stringIsNullOrEmpty(build.getPhoneNumber())){
							report += "- Phone" + colon + "Empty"; report += newLine;			
						}else{
							report += "- Phone" + colon + build.getPhoneNumber(); report += newLine;
						}
						if(CommonHelper.stringIsNullOrEmpty(build.getWebsite())){
							report += "- Web Site" + colon + "Empty"; report += newLine;		
						}else{
							report += "- Web Site" + colon + build.getWebsite(); report += newLine;	
						}
						
						if(build instanceof RehabCenterInfo){
							report += "- Type Rehabilitation Center name in arabic" + colon + ((RehabCenterInfo)build).getTypeArabicName(); report += newLine;
							report += "- Type Rehabilitation Center name in english" + colon + ((RehabCenterInfo)build).getTypeEnglishName(); report += newLine;							
						}
						
						// The same "GIS >> Report" text is passed as both the subject and the last
						// argument of sendEmail.
						CommonHelper.sendEmail(context, new String[] {AppConstants.ReportEmail}, "GIS >> Report", report, "GIS >> Report");
					}
				}
				catch(Exception ex){
					// Any failure while building or sending, such as a null region, is only
					// logged, and no email is sent.
					Helper.logError("sendReport", ex);
				}			
			}
		};
		
		// The handler is passed in here, and the report is built only when the user presses the
		// SendReport button.
		DialogHelper.confirm(context, R.string.ReportTitle, layout, R.string.SendReport, R.string.CloseReportDialog, h);		
	}
}
