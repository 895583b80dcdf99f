/*
 * Runs the local update server as a process, asks WebService for rehab centres changed after a
 * fixed time, and checks one page's fields, the empty next page and the total. The finally block
 * ends the process even after a failed assertion.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sa.gov.brivetra.gis.model.RehabCenterInfo;
import sa.gov.brivetra.gis.services.WebService;

/** The update service's values as WebService reads them from the stand-in's SOAP replies. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	@Test
	public void rehabCentresChangedSinceADateWithTheirEmptyAndDeletedValues() throws Exception {
		Process server = TestSupport.startServer();
		try {
			String since = "2024-01-01T00:00:00";
			List<RehabCenterInfo> page = WebService.getInstance().GetLastUpdatedRehabCenters(1, 200, since);
			assertEquals(3, page.size());
			assertEquals(3001, page.get(0).getRehabCenterId());
			// An empty cell must come through as an empty string, not null.
			assertEquals("", page.get(0).getWebsite());
			assertEquals(11, page.get(0).getRegion().getRegionId());
			assertFalse(page.get(0).isDeleted());
			assertTrue(page.get(1).isDeleted());
			assertEquals("Social", page.get(2).getTypeEnglishName());
			// The server clamps page 2's start, (2 - 1) × 200, to the 3 changed rows and sends an
			// empty Result.
			assertEquals(0, WebService.getInstance().GetLastUpdatedRehabCenters(2, 200, since).size());
			assertEquals(3, WebService.getInstance().GetLastUpdatedRehabCentersCount(since));
		} finally {
			server.destroy();
		}
	}
}
