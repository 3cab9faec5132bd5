/*
 * Exercises small helpers that the screens share: the loading dialog held by CDialog, the touch
 * listener that tints pressed images, the network check in NetworkChecker and the date arithmetic
 * in WeekAstro. Each test builds what it needs. Only the dialog test calls firstRun and starts a
 * PopUp screen to host the dialog.
 */
package com.alvitia.wonderunse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alvitia.wonderunse.util.NetworkChecker;
import com.alvitia.wonderunse.util.WeekAstro;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class HelpersTest extends AppTest {

    @Test
    public void loadingDialogShowsAndHides() throws Exception {
        firstRun();
        PopUp screen = start(PopUp.class, null);
        // The dialog reference is taken while it is showing, so the later check proves that this
        // same dialog was dismissed. Separately, getDialog must be cleared to null after
        // hideLoading.
        CDialog.showLoading(screen, false);
        Dialog dialog = CDialog.getDialog();
        assertTrue(dialog.isShowing());
        CDialog.hideLoading();
        assertFalse(dialog.isShowing());
        assertNull(CDialog.getDialog());
    }

    @Test
    public void pressedButtonsAreTinted() {
        ImageView button = new ImageView(app);
        ButtonDownTouchListener listener = new ButtonDownTouchListener();
        // Returning false means the listener does not consume the touch, so the view's own click
        // handling still runs. The down event must leave the 0xAA111111 SRC_OVER filter on the
        // image. The up event replaces it with a fully transparent SRC_OVER filter rather than
        // removing the filter.
        assertFalse(listener.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertEquals(new PorterDuffColorFilter(0xAA111111, PorterDuff.Mode.SRC_OVER), button.getColorFilter());
        listener.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(new PorterDuffColorFilter(0x00000000, PorterDuff.Mode.SRC_OVER), button.getColorFilter());
    }

    @Test
    public void networkIsConnectedOnlyOverWifiOrCellular() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // The default shadow connectivity manager has an active network, and the test needs one
        // because the capabilities are attached to it.
        assertNotNull(cm.getActiveNetwork());
        // Capabilities with no transport must count as disconnected. Adding only the Wi-Fi
        // transport must then count as connected.
        NetworkCapabilities none = ShadowNetworkCapabilities.newInstance();
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), none);
        assertFalse(NetworkChecker.isNetworkConnected(cm));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        assertTrue(NetworkChecker.isNetworkConnected(cm));

        // before Android P: a Wi-Fi-only device has no mobile network info
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to O_MR1 (API 27) through reflection so the check runs as it would
        // before Android P. The finally block restores the real value so later tests in the same
        // JVM are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            // A null mobile entry next to a connected Wi-Fi entry must still count as connected,
            // so the check must not require mobile info to exist.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            assertTrue(NetworkChecker.isNetworkConnected(cm));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void starSignsWeeksAndPeriods() {
        WeekAstro astro = new WeekAstro();
        // These pairs pin the sign change between 19 and 20 January and between 21 and 22
        // December. They also show that month and day are accepted with or without a leading zero.
        assertEquals("Capricorn", astro.getStarName("1990-1-19"));
        assertEquals("Aquarius", astro.getStarName("1990-1-20"));
        assertEquals("Pisces", astro.getStarName("1990-03-05"));
        assertEquals("Sagittarius", astro.getStarName("1990-12-21"));
        assertEquals("Capricorn", astro.getStarName("1990-12-22"));
        // Weeks run Monday to Sunday: 2026-12-14 is a Monday, so both the 18th and the 20th fall
        // in 12.14~12.20. A week crossing the year end prints its last day as month.day without
        // the year, as in 12.28~1.3.
        assertEquals("2026.12.14~12.20", astro.getWeekPeriod("2026-12-18"));
        assertEquals("2026.12.14~12.20", astro.getWeekPeriod("2026-12-20"));
        assertEquals("2026.12.28~1.3", astro.getWeekPeriod("2026-12-28"));
        // getWeekOfYear yields 0 for 1 January 2026, so week numbering starts from zero here.
        assertEquals(0, astro.getWeekOfYear("2026-1-1"));
        assertEquals(42, astro.getStrDateValue(0));
        assertEquals(0, astro.getStrDateValue(10));
    }
}
