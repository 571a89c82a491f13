/*
 * Runs Products and CreditCard with a client id stored in the "regdata" preferences, as
 * registration leaves it. It checks prices, totals, toasts and the move to card payment for a paid
 * package, an immediate success for a free one, the error for an unknown client, and a captured
 * payment.
 */
package tv.welnotec.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Products and CreditCard against the billing stand-in; the client id is set as a registered device has it. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	@After
	public void unpaid() {
		// The paid flag is a system property, so it would carry into later tests unless cleared
		// after each one.
		System.clearProperty("stubs.paid");
	}

	private static Products products(String clientid) throws Exception {
		// commit writes synchronously, so the id is stored before Products reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("regdata", Context.MODE_PRIVATE).edit()
				.putString("clientid", clientid).commit();
		final Products products = Robolectric.buildActivity(Products.class).setup().get();
		// Two packages means the list has loaded.
		Ui.waitUntil(() -> products.packages.getCount() == 2);
		return products;
	}

	private static void pick(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Idling the main looper delivers the selection callback, which updates the dependent
		// fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the test's toast number count, and checks its text. */
	private static void toast(int count, String text) throws Exception {
		// The toast count runs across the whole test, so the caller passes how many toasts should
		// have appeared by then.
		Ui.waitUntil(() -> ShadowToast.shownToastCount() == count);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPaidPackageShowsItsPriceAndGoesToCardPaymentWhichStaysUnpaid() throws Exception {
		Products products = products("1");
		pick(products.packages, 1);
		// The paid package offers three billing cycles, the last annual, plus a device-count
		// option.
		assertEquals(3, products.pricingspinner.getCount());
		assertEquals("annually", products.pricingspinner.getItemAtPosition(2));
		assertEquals(View.VISIBLE, products.pricinglay.getVisibility());
		assertEquals("Number of devices", products.configoptitle.getText().toString());
		pick(products.pricingspinner, 1);
		pick(products.noofdevices, 1);
		assertEquals("$5.00", products.setupfee.getText().toString());
		assertEquals("$27.00", products.packageprice.getText().toString());
		// Total is setup fee plus price, 5 + 27 = 32; payable adds the configuration charge, 32 +
		// 9 = 41. Totals show one decimal and the single amounts two.
		assertEquals("$32.0", products.total.getText().toString());
		assertEquals("$9.0", products.totalconf.getText().toString());
		assertEquals("$41.0", products.amountpayable.getText().toString());

		products.confirm.performClick();
		// Confirming the order reports success, then starts CreditCard.
		Ui.waitUntil(() -> shadowOf(products).peekNextStartedActivity() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("success. "));
		CreditCard card = Ui.follow(products, CreditCard.class);
		card.cardnumber.setText("4111111111111111");
		card.expdate.setText("1230");
		card.cvv.setText("123");
		card.submit.performClick();
		// The third toast reports the failed payment while stubs.paid is unset.
		toast(3, "error. Payment Attempt Failed");
	}

	@Test
	public void aFreePackageIsAcceptedAtOnce() throws Exception {
		Products products = products("1");
		// The default selection is a free package with no pricing panel; ordering it succeeds
		// without starting a payment screen.
		assertEquals("Basic", products.packages.getSelectedItem());
		assertEquals(View.INVISIBLE, products.pricinglay.getVisibility());
		products.confirm.performClick();
		toast(2, "success");
		assertNull(shadowOf(products).getNextStartedActivity());
	}

	@Test
	public void anUnknownClientGetsTheErrorOnOrderAndOnPayment() throws Exception {
		// Client 42 has no record, so both the order and a later payment attempt report the same
		// error.
		products("42").confirm.performClick();
		toast(1, "error. Client ID Not Found");

		CreditCard card = Robolectric.buildActivity(CreditCard.class).setup().get();
		card.submit.performClick();
		toast(2, "error. Client ID Not Found");
	}

	@Test
	public void aCapturedPaymentShowsSuccess() throws Exception {
		// With stubs.paid set and an invoice id stored, submitting the card reports success.
		System.setProperty("stubs.paid", "true");
		RuntimeEnvironment.getApplication().getSharedPreferences("regdata", Context.MODE_PRIVATE).edit()
				.putString("clientid", "1").putString("invoiceid", "1").commit();
		CreditCard card = Robolectric.buildActivity(CreditCard.class).setup().get();
		card.submit.performClick();
		toast(2, "success");
	}
}
