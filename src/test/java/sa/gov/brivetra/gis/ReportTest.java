/*
 * Checks the facility report flow. The detail screen's report menu item opens a dialog with a note
 * field: the negative button starts nothing, and the positive one starts a chooser. The chooser
 * wraps an ACTION_SEND mail to the report address, and its text lists the note and the facility's
 * fields. setUp copies the bundled database and sets English, so the labels and names in the mail
 * come out in English.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sa.gov.brivetra.gis.common.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.copyBundledDatabase();
		// The expected mail lines, such as "english :Al Noor Hospital", assume the English
		// preference is set before any detail screen opens.
		TestSupport.useEnglish();
	}

	/** Opens the report dialog from the detail screen's menu, types a note and presses the given button. */
	private static Intent report(Activity detail, String note, int button) {
		shadowOf(detail).clickMenuItem(R.id.miReport);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The note field is taken as the form's second child, so this depends on the dialog's
		// child order.
		ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
		((EditText) form.getChildAt(1)).setText(note);
		// Idling after the click lets anything the button's handler posted run before the started
		// intent is read.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// This is null after the negative button and a chooser after the positive one.
		return shadowOf(detail).getNextStartedActivity();
	}

	private static String mailText(Intent chooser) {
		// The chooser carries the mail as its EXTRA_INTENT, and the body is in that inner intent's
		// EXTRA_TEXT.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void hospitalReportIsMailedToTheReportAddressWithTheFacilityData() {
		HospitalDetailActivity detail = Robolectric.buildActivity(HospitalDetailActivity.class,
				new Intent().putExtra("HospitalId", 1001)).setup().get();
		// Cancelling first shows that the dialog starts nothing, and that the same screen can open
		// the report again afterwards.
		assertNull(report(detail, "ignored", AlertDialog.BUTTON_NEGATIVE));

		Intent chooser = report(detail, "The phone number is wrong", AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { AppConstants.ReportEmail }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each line is matched as a substring, so the order of fields in the mail does not matter.
		// A hospital without a sub-directorate shows "Empty" there.
		for (String expected : new String[] { "The phone number is wrong", "Facility type :Hospital",
				"Facility ID :1001", "english :Al Noor Hospital", "Directorate Name in english:Riyadh",
				"Sub Directorate Name:Empty", "Number Of Beds:200", "Phone:0114000001",
				"Web Site:http://hospital-a.example" })
			assertTrue(expected + " in " + text, text.contains(expected));
	}

	@Test
	public void kidneyCentreReportNamesItsKindAndSubRegionHospitalItsSubDirectorate() {
		KidneyCenterDetailActivity kidney = Robolectric.buildActivity(KidneyCenterDetailActivity.class,
				new Intent().putExtra("KidneyCenterId", 4001)).setup().get();
		// An empty note still sends the mail. This kidney centre has no website, so its line reads
		// "Web Site:Empty".
		String text = mailText(report(kidney, "", AlertDialog.BUTTON_POSITIVE));
		assertTrue(text, text.contains("Facility type :KidneyCenter") && text.contains("Facility ID :4001")
				&& text.contains("Web Site:Empty"));

		// Hospital 1002 lies in a sub-region, so its mail names both the directorate and the
		// sub-directorate in English.
		HospitalDetailActivity hospital = Robolectric.buildActivity(HospitalDetailActivity.class,
				new Intent().putExtra("HospitalId", 1002)).setup().get();
		text = mailText(report(hospital, "", AlertDialog.BUTTON_POSITIVE));
		assertTrue(text, text.contains("Directorate Name in english:Riyadh")
				&& text.contains("Sub Directorate Name in english:North Riyadh"));
	}
}
