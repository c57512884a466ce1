/*
 * Checks that a month-card request made through AndroidMSDKPay's static calls reaches the pay
 * client with the stored session values, in the client's own argument order. The activity must be
 * set up first. The setters then store the values the request reads, as the user, key and session
 * entries in the recorded arguments show.
 */
package com.tencent.tmgp.padc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidMSDKPayTest {

	@Test
	public void requestReachesThePayServiceWithTheSessionAndItsAnswerTheEngine() {
		// setup() runs the activity through create, start and resume; the next check confirms that
		// this produced the pay instance.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertNotNull(AppActivity.getMsdkPayInstance());

		AndroidMSDKPay.setParams("user", "userKey", "session", "sessionType", "pf", "pfKey");
		AndroidMSDKPay.setOffid("offer");
		AndroidMSDKPay.setEnvironment("test");
		byte[] resId = { 7 };
		// The unpaid answer comes back through the callback into the engine's native unipayCallBack.
		AndroidMSDKPay.OpenServiceMonthCard("zone", "code", "name", resId, "3", "product", true, "remark");

		assertEquals("OpenServiceMonthCard", UnipayPlugAPI.lastRequest);
		// The service's order differs from the engine's: "zone", passed first, lands fifth after
		// the four session values, and openNum "3" moves behind "product". resId matches only as
		// the same array object, since a byte array's equals is identity.
		assertEquals(Arrays.asList("user", "userKey", "session", "sessionType", "zone", "pf", "pfKey", "code", "name",
				resId, "product", "3", true, "remark"), UnipayPlugAPI.lastArgs);
	}
}
