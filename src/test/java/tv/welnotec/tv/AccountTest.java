/*
 * Starts ClientInfo under a chosen device id and compares the account text it shows: a full
 * record, a record without a package, and an id with no account, which gives an empty text.
 */
package tv.welnotec.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ClientInfo: the account of the device, found by its id. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static String accountOf(String deviceid) throws Exception {
		// ClientInfo looks the account up by ANDROID_ID, so the id is stored in the settings
		// before the activity is built.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceid);
		final ClientInfo info = Robolectric.buildActivity(ClientInfo.class).setup().get();
		// The text is complete only once the progress dialog is gone.
		Ui.waitUntil(() -> !info.progressDialog.isShowing());
		return info.clientdetails.getText().toString();
	}

	@Test
	public void showsTheRegisteredClientsDetails() throws Exception {
		assertEquals("Customer Name: Anna Berg\n\nCompany Name: Berg & Sons\n\nCustomer Email: anna@berg.example"
				+ "\n\nCustomer Address: \n\n12 Harbour Street\n\nFlat 3\n\nCity: Bergen\n\nState: Vestland"
				+ "\n\nPostal Code: 5003\n\nCountry: Norway\n\nPhone Number: +47 5555 0101"
				+ "\n\nCredit Balance: $12.50\n\nSubsciption Package Details: Gold/IPTV Packages", accountOf("3f2a9c41d07be615"));
	}

	@Test
	public void aClientWithoutAPackageShowsTheDetailsAndBalance() throws Exception {
		// Without a package the text stops after the balance line, with no package line after it.
		String account = accountOf("8c1e5b7702fa93d4");
		assertTrue(account, account.startsWith("Customer Name: Omar Haddad"));
		assertTrue(account, account.endsWith("Phone Number: +44 113 496 0000\n\nCredit Balance: $0.00"));
	}

	@Test
	public void anUnknownDeviceShowsNothing() throws Exception {
		assertEquals("", accountOf("0000000000000000"));
	}
}
