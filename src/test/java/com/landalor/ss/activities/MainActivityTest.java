/*
 * Robolectric tests that drive MainActivity through its pager pages and check the side effects:
 * stored preferences, texts captured by the SmsManager shadow, toasts, dialogs and replies from a
 * loopback UDP socket. Each test writes the preferences it needs before calling start, because
 * start builds a new activity that reads them.
 */
package com.landalor.ss.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalor.ss.R;
import com.landalor.ss.app.App;
import com.landalor.ss.fragments.SwitchFragment;
import com.landalor.ss.stubs.UdpStrip;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected as the destination of every texted command.
     */
    private static final String SIM = "5551234";

    /**
     * Replaced on each start, so the helpers always read views from the most recently built
     * activity.
     */
    private MainActivity activity;

    private void start(String simNumber) {
        // commit writes synchronously, so the value is stored before the activity is created.
        App.getSharedPreferences().edit().putString("simNumber", simNumber).commit();
        // Clears the recorded SMS, so lastText reports only messages sent after this start.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // setup runs the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    private SwitchFragment page(int position) {
        // Selecting the page and idling the main looper lets the pager attach its fragment before
        // the lookup.
        pager().setCurrentItem(position);
        shadowOf(getMainLooper()).idle();
        // Uses the adapter's tag format. For position 2 the tag is "android:switcher:" plus the
        // pager id plus ":2".
        return (SwitchFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private String text(SwitchFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private void flip(SwitchFragment page) {
        ((SwitchButton) page.getView().findViewById(R.id.socketSwitch)).toggle();
        // Advances the main looper by one second, so work the toggle posts within that time runs
        // before the assertions.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ImageView timer(SwitchFragment page) {
        return (ImageView) page.getView().findViewById(R.id.alarmClock);
    }

    private TextSmsParams lastText() {
        // Returns null when nothing has been texted since the last start.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void startShowsFourSocketsWithStateRestored() {
        // Stored before start so the first page must show socket 1 as on. The null text shows that
        // restoring state sends no SMS.
        App.getSharedPreferences().edit().putBoolean("socket1", true).commit();
        start(SIM);
        assertEquals(4, pager().getAdapter().getCount());
        SwitchFragment first = page(0);
        assertEquals("Socket 1", text(first, R.id.txtSocket));
        assertEquals("On", text(first, R.id.txtState));
        assertTrue(((SwitchButton) first.getView().findViewById(R.id.socketSwitch)).isChecked());
        assertNull(lastText());
    }

    @Test
    public void switchTextsTheSimOnAndOff() {
        start(SIM);
        SwitchFragment first = page(0);
        // Page 0 texts "*1" to turn its socket on and "*5" to turn it off.
        flip(first);
        assertEquals(SIM, lastText().getDestinationAddress());
        assertEquals("*1", lastText().getText());
        assertTrue(App.getSharedPreferences().getBoolean("socket1", false));
        assertEquals("On", text(first, R.id.txtState));
        assertEquals("Command send", ShadowToast.getTextOfLatestToast());
        flip(first);
        assertEquals("*5", lastText().getText());
        assertEquals("Off", text(first, R.id.txtState));
    }

    @Test
    public void switchWithoutSimShowsErrorAndTextsNothing() {
        // An empty SIM number must produce the no_sim_set toast and no SMS.
        start("");
        flip(page(0));
        assertEquals(activity.getString(R.string.no_sim_set), ShadowToast.getTextOfLatestToast());
        assertNull(lastText());
    }

    @Test
    public void settingsStoreWhatTheSwitchesUse() {
        start("");
        // Item 0 is the only menu item and starts SettingsActivity. The captured intent then
        // builds that screen.
        shadowOf(activity).clickMenuItem(0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditTextPreference) settings.findPreference("simNumber")).setText(SIM);
        // The port was never edited, yet "6001" must be stored once the settings screen is set up.
        assertEquals("6001", App.getSharedPreferences().getString("port", ""));
        flip(page(1));
        assertEquals(SIM, lastText().getDestinationAddress());
        // The number saved through the preference is used at once, and page 1 texts "*2".
        assertEquals("*2", lastText().getText());
    }

    @Test
    public void sendResponseReturnsTheStripsAnswer() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address.
        DatagramSocket strip = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // serve loops forever, so it runs on its own thread. Closing the socket below makes
        // receive throw and ends that thread.
        new Thread(() -> {
            try {
                UdpStrip.serve(strip);
            } catch (IOException closed) {
                // the test is over
            }
        }).start();
        App.getSharedPreferences().edit().putString("ipAddress", "127.0.0.1")
                .putString("port", String.valueOf(strip.getLocalPort())).commit();
        start("");
        SwitchFragment first = page(0);
        // The server starts with all sockets off. "*2" turns on socket 2, then "*1" turns on
        // socket 1, and each reply lists all four states.
        assertEquals("1:Off 2:On 3:Off 4:Off", first.sendResponse("*2"));
        assertEquals("1:On 2:On 3:Off 4:Off", first.sendResponse("*1"));
        strip.close();
        // With the socket closed and no IP stored, sendResponse must return an empty string and
        // toast no_ip_set.
        App.getSharedPreferences().edit().putString("ipAddress", "").commit();
        assertEquals("", first.sendResponse("*1"));
        assertEquals(activity.getString(R.string.no_ip_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedTimerIsShownAndStaysSet() {
        start(SIM);
        timer(page(2)).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals("Set Timer for Socket 3", shadowOf(picker).getMessage());
        // Hour 13, minute 5 must show as "1:05 PM".
        picker.updateTime(13, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Socket 3 Time :1:05 PM", ShadowToast.getTextOfLatestToast());
        assertTrue(App.getSharedPreferences().getBoolean("socket3AlarmSet", false));
        // A second start builds a new activity, which proves the stored socket3AlarmSet flag
        // brings back the set-timer icon.
        start(SIM);
        assertEquals(R.drawable.ic_stopwatch_set, shadowOf(timer(page(2)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void timerTimeIsShownOnTheTwelveHourClock() {
        start(SIM);
        SwitchFragment first = page(0);
        timer(first).performClick();
        // Called directly with a null picker. Hour 0 shows as 12 AM, hour 12 as 12 PM, and minutes
        // are zero-padded but hours are not.
        first.onTimeSet(null, 0, 0);
        assertEquals("Socket 1 Time :12:00 AM", ShadowToast.getTextOfLatestToast());
        first.onTimeSet(null, 12, 30);
        assertEquals("Socket 1 Time :12:30 PM", ShadowToast.getTextOfLatestToast());
        first.onTimeSet(null, 9, 7);
        assertEquals("Socket 1 Time :9:07 AM", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerWithoutSimShowsErrorAndNoPicker() {
        // Without a SIM number, the timer icon must toast no_sim_set and open no dialog.
        start("");
        timer(page(0)).performClick();
        assertEquals(activity.getString(R.string.no_sim_set), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
