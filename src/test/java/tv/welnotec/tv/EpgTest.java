/*
 * Opens the guide from the home screen and checks its grid: a header of 48 half-hour slots plus
 * one row per channel, the highlighted current slot and the scroll position. It also covers the
 * detail panel on focus, playback on click, the date picker, the clock stopping on close, and that
 * building twice does not pile up start times.
 */
package tv.welnotec.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EpgTest {
	private Groups groups;

	@Before
	public void start() throws Exception {
		Ui.freshProcess();
		// Each test begins at MainActivity in a fresh process and lands on Groups.
		groups = Ui.follow(Robolectric.buildActivity(MainActivity.class).setup().get(), Groups.class);
	}

	/** Opens the guide from the home screen and waits until its grid is built. */
	private Epg guide() throws Exception {
		groups.findViewById(R.id.openguide).performClick();
		return built(Ui.follow(groups, Epg.class));
	}

	private static String title(Epg epg) {
		// The title sits in the first child of the first child of the detail header.
		return ((TextView) ((ViewGroup) ((ViewGroup) epg.findViewById(R.id.videodetails)).getChildAt(0)).getChildAt(0)).getText().toString();
	}

	private static Epg built(final Epg epg) throws Exception {
		// Four rows: the time header plus three channels.
		Ui.waitUntil(() -> ((ViewGroup) epg.findViewById(R.id.scrolllenear)).getChildCount() == 4);
		return epg;
	}

	/** Row 0 is the time header, rows 1 to 3 the channels' programs. */
	private static Button cell(Epg epg, int row, int slot) {
		return (Button) ((ViewGroup) ((ViewGroup) epg.findViewById(R.id.scrolllenear)).getChildAt(row)).getChildAt(slot);
	}

	/** The detail panel's three lines: show time, name and description. */
	private static String details(Epg epg) {
		ViewGroup panel = (ViewGroup) epg.findViewById(R.id.currentpgmdtls);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < panel.getChildCount(); i++) {
			// Appends '|' after each panel line, so three lines give three separators.
			text.append(((TextView) ((ViewGroup) panel.getChildAt(i)).getChildAt(0)).getText()).append('|');
		}
		return text.toString();
	}

	private static void focus(Button program) {
		// Calls the listener directly with hasFocus true, as a focus move would.
		program.getOnFocusChangeListener().onFocusChange(program, true);
	}

	@Test
	public void buildsTodaysGuideShowsProgramsAndPlaysThem() throws Exception {
		LocalTime now = LocalTime.now();
		Epg epg = guide();
		ViewGroup channels = (ViewGroup) epg.findViewById(R.id.category);
		assertEquals(4, channels.getChildCount());
		assertEquals("Welnotec Sport", ((Button) ((LinearLayout) channels.getChildAt(2)).getChildAt(1)).getText());
		assertEquals(48, ((ViewGroup) ((ViewGroup) epg.findViewById(R.id.scrolllenear)).getChildAt(0)).getChildCount());
		// Slot 15 starts 15 × 30 = 450 minutes after midnight, that is 07:30.
		assertEquals("07:30", cell(epg, 0, 15).getText());
		// Current slot index: at 14:45 it is 14 × 2 + 45 / 30 = 28 + 1 = 29.
		int current = now.getHour() * 2 + now.getMinute() / 30;
		assertEquals(Color.parseColor("#5ce3f6"), cell(epg, 1, current).getCurrentTextColor());
		// The modulo wraps slot 47 to 0, so the check also holds in the last half hour of the day.
		assertEquals(Color.WHITE, cell(epg, 1, (current + 1) % 48).getCurrentTextColor());
		HorizontalScrollView grid = (HorizontalScrollView) epg.findViewById(R.id.hsv);
		// The expected scroll is current × 200, capped at content width minus view width, the
		// furthest the view can scroll.
		assertEquals(Math.min(current * 200, grid.getChildAt(0).getWidth() - grid.getWidth()), grid.getScrollX());

		focus(cell(epg, 1, 14));
		assertEquals("Show Time:07:00-07:30|Morning Headlines|What happened overnight|", details(epg));
		focus(cell(epg, 2, 2));
		// A slot with no program reads TBA and shows a placeholder description.
		assertEquals("TBA", cell(epg, 2, 2).getText());
		assertEquals("Show Time:01:00-01:30|TBA|To be announced|", details(epg));

		cell(epg, 1, 14).performClick();
		// Slot 14 opens a file named after today's date and its start time 0700 and turns controls
		// on; slot 24 then opens the live stream with controls off.
		assertEquals("http://localhost/vod/1/" + LocalDate.now() + "/0700.mp4", Ui.opened(epg, PlayTv.class).getStringExtra("Extra"));
		assertEquals("true", ChannelPlayMenu.mediacontroller);
		cell(epg, 1, 24).performClick();
		assertEquals("http://localhost/live/news.m3u8", Ui.opened(epg, PlayTv.class).getStringExtra("Extra"));
		assertEquals("false", ChannelPlayMenu.mediacontroller);
	}

	@Test
	public void selectDateReloadsTheGuideOfThatDate() throws Exception {
		Epg epg = guide();
		ViewGroup header = (ViewGroup) ((ViewGroup) epg.findViewById(R.id.videodetails)).getChildAt(0);
		header.getChildAt(1).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based, so 0 is the first month; the title shows
		// day-month-year without zero padding.
		picker.updateDate(2026, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog's button, which starts a new Epg for the chosen date.
		shadowOf(Looper.getMainLooper()).idle();
		Epg reloaded = built(Ui.follow(epg, Epg.class));
		assertEquals("TV-Guide (5-1-2026)", title(reloaded));
		cell(reloaded, 3, 40).performClick();
		// Row 3 is the third channel and slot 40 is 40 / 2 = 20 o'clock, hence the file name 2000.
		assertEquals("http://localhost/vod/3/2026-01-05/2000.mp4", Ui.opened(reloaded, PlayTv.class).getStringExtra("Extra"));

		reloaded.onBackPressed();
		LocalDate today = LocalDate.now();
		// Reopening the guide returns to today; the picked date is not kept.
		assertEquals("TV-Guide (" + today.getDayOfMonth() + "-" + today.getMonthValue() + "-" + today.getYear() + ")", title(guide()));
	}

	@Test
	public void closingTheGuideStopsItsClock() throws Exception {
		groups.findViewById(R.id.openguide).performClick();
		ActivityController<Epg> screen = Robolectric.buildActivity(Epg.class, Ui.opened(groups, Epg.class)).setup();
		Epg epg = built(screen.get());
		// Destroys the screen, then overwrites the clock label; after 1.5 seconds and a run of the
		// main looper the text must be unchanged, which fails if a tick still updates datelavv.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		epg.datelavv.setText("closed");
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("closed", epg.datelavv.getText().toString());
	}

	@Test
	public void programNameByChannelIsTheOneStartingAtMidnight() throws Exception {
		Epg epg = guide();
		// The name by channel id is that of the program starting at 00:00; channel 3 has none
		// there, so TBA.
		assertEquals("Midnight News", Epg.getprogramnamebychannelid(epg, "1"));
		assertEquals("TBA", Epg.getprogramnamebychannelid(epg, "3"));
	}

	@Test
	public void aSecondBuildShowsItsOwnTimes() throws Exception {
		guide().onBackPressed();
		Epg again = guide();
		// Still 48 after a second build, so the static list is refilled rather than appended to.
		assertEquals(48, Epg.starttimearray.size());
		focus(cell(again, 2, 31));
		// Slot 31 is 31 × 30 = 930 minutes, 15:30 to 16:00.
		assertEquals("Show Time:15:30-16:00|TBA|To be announced|", details(again));
	}
}
