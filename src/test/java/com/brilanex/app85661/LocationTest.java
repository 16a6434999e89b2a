/*
 * Checks location reporting to the page. System provider fixes and AMap SDK answers become cdo_lbs
 * triggers, an AMap fix is also sent to a configured address, and stopLBS ends updates. The helper
 * keeps its location state in static fields, so each test resets them before starting the
 * activity.
 */
package com.brilanex.app85661;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.brilanex.mqq.CodingoneActionHelper;

import org.junit.Before;
import org.junit.Test;

public class LocationTest extends AppTest {
	LocationManager lm;

	@Before
	public void startClean() {
		// These fields outlive a test, so a manager or time left from an earlier test would change
		// what the next one reports.
		CodingoneActionHelper.gpsManager = null;
		CodingoneActionHelper.lastgpstime = 0;
		CodingoneActionHelper.LBSInfo = null;
		start();
		lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Builds a fix for the given provider, stamped with the current time.
	 */
	static Location fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void systemFixesReachThePageAndGpsSilencesTheNetwork() {
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 30.1, 120.1));
		// The last known network fix is reported at once with localtype 0; later network updates
		// report localtype 2 and GPS updates localtype 1.
		helper.requestLBS();
		String js = js(page);
		assertTrue(js, js.startsWith("CodingOne.trigger('cdo_lbs',{") && js.contains("\"latitude\":\"30.1\"") && js.contains("\"localtype\":\"0\""));
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.2, 120.2));
		assertTrue(js(page).contains("\"latitude\":\"30.2\"") && js(page).contains("\"localtype\":\"2\""));
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.3, 120.3));
		assertTrue(js(page).contains("\"latitude\":\"30.3\"") && js(page).contains("\"localtype\":\"1\""));
		// Once a GPS fix has arrived a network fix is not reported, so the page still holds 30.3.
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.4, 120.4));
		assertTrue(js(page).contains("\"latitude\":\"30.3\""));
		// stopping ends both providers' updates; asking again starts them again
		helper.stopLBS();
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
		helper.requestLBS();
		// Asking again registers exactly one request per provider.
		assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
	}

	@Test
	public void amapStartsItsGpsRequestAndStops() throws Exception {
		helper.requestAMAPLBS("http://app.vendor.example/lbs.html?k=1", 2);
		// Polls up to 2 seconds (100 tries of 20 ms) until the SDK client has started and its GPS
		// request is registered.
		for (int i = 0; i < 100 && (!CodingoneActionHelper.mLocationClient.isStarted() || shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(CodingoneActionHelper.mLocationClient.isStarted());
		assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());

		// the SDK gives no location under Robolectric; its answers are played to the app's listener
		AMapLocation good = new AMapLocation(fix(LocationManager.GPS_PROVIDER, 30.6, 120.6));
		good.setErrorCode(0);
		good.setLocationType(1);
		good.setCountry("中国");
		good.setProvince("浙江省");
		good.setCity("杭州市");
		good.setDistrict("西湖区");
		good.setStreet("文三路");
		good.setNumber("1号");
		// Zeroing the last report time lets this fix through; the fix sent straight after it
		// leaves the page at 30.6.
		CodingoneActionHelper.lastlocationtime = 0;
		CodingoneActionHelper.mLocationListener.onLocationChanged(good);
		String js = js(page);
		// The address is the street followed by the number, so "文三路" and "1号" give "文三路1号".
		assertTrue(js, js.startsWith("CodingOne.trigger('cdo_lbs',{") && js.contains("\"address\":\"文三路1号\"") && js.contains("\"latitude\":\"30.6\""));
		for (int i = 0; i < 100 && !String.join(" ", backend.requests).contains("lbs.html"); i++) {
			Thread.sleep(20);
		}
		String dev = com.brilanex.mqq.Tool.deviceid(a);
		// The configured address gets cdo_sessionid (0@ plus the device id), cdo_deviceid,
		// latitude and longitude appended.
		assertTrue(backend.requests.contains("app.vendor.example/lbs.html?k=1&cdo_sessionid=0@" + dev + "&cdo_deviceid=" + dev + "&latitude=30.6&longitude=120.6"));
		AMapLocation soon = new AMapLocation(fix(LocationManager.GPS_PROVIDER, 30.7, 120.7));
		CodingoneActionHelper.mLocationListener.onLocationChanged(soon);
		assertTrue(js(page).contains("\"latitude\":\"30.6\""));

		helper.stopLBS();
		assertNull(CodingoneActionHelper.mLocationClient);
		assertNull(CodingoneActionHelper.lbsview);
	}
}
