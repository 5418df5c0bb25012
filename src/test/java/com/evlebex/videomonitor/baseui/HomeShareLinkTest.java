/*
 * Robolectric tests of how the home screen fetches and keeps a share link. serveLink starts a
 * local HTTP server through ShareUrlServer and stores its address under SHARE_URL_API_KEY. The
 * launched home screen fetches from that address and stores the reply under SHARE_URL_KEY, which
 * awaitStoredLink polls. The server field is shared between serveLink and the @After hook, which
 * stops it. Replies with no usable link must leave the stored value unchanged, and the four-button
 * home activity must fetch the link, clear the first-start flag and open the same screens.
 */
package com.evlebex.videomonitor.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evlebex.FreshProcess;
import com.evlebex.LaunchApp;
import com.evlebex.R;
import com.evlebex.videomonitor.eventbus.ShareInfo;
import com.evlebex.videomonitor.global.PreferenceKeys;
import com.evlebex.videomonitor.global.UserSettings;
import com.sun.net.httpserver.HttpServer;

import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import shareapi.ShareUrlServer;

/** The share link, fetched by the home screen from the share-URL API's stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeShareLinkTest {

    /**
     * Served by the local server and compared against both the stored preference and the shared
     * text.
     */
    private static final String LINK = "https://share.test/video-monitor?from=home";

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer api;

    /** Starts the stand-in API serving LINK and points the app's setting at it. */
    private void serveLink() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("share.url", LINK);
        // Port 0 lets the system pick a free port, which is why the address is read back from the
        // running server.
        api = ShareUrlServer.start(0, settings);
        // Must be set before the home screen launches, because the launch is what starts the
        // fetch.
        UserSettings.setStringPref(app, PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.SHARE_URL_API_KEY,
                ShareUrlServer.address(api));
    }

    private String storedLink() {
        // Null when no link has been stored yet.
        return UserSettings.getStringPref(app, PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.SHARE_URL_KEY, null);
    }

    private void awaitStoredLink() throws InterruptedException {
        // The fetch completes off the test thread, so this polls up to 100 times at 50 ms, about 5
        // s; the final assert reports the value seen if the link never arrived.
        for (int i = 0; i < 100 && !LINK.equals(storedLink()); i++)
            Thread.sleep(50);
        assertEquals(LINK, storedLink());
    }

    @After
    public void stopApi() {
        // Null in tests that never call serveLink.
        if (api != null)
            api.stop(0);
    }

    @Test
    public void fetchedLinkIsWhatTheSettingsShare() throws Exception {
        serveLink();
        Activity home = HomeScreenTest.home();
        awaitStoredLink();

        Activity settings = LaunchApp.tap(home, R.id.a2m_setting);
        // The share button starts a chooser; the intent it wraps in EXTRA_INTENT carries the text,
        // whose last line must be the fetched link.
        settings.findViewById(R.id.fragment_setting_share).performClick();
        Intent send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + LINK));
    }

    @Test
    public void emptyMissingOrUnreadableLinkKeepsTheStoredOne() {
        MainActivity2 home = (MainActivity2) HomeScreenTest.home();
        UserSettings.setStringPref(app, PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.SHARE_URL_KEY, LINK);
        // Three replies with nothing usable: an empty ShareUrl, no ShareUrl key at all, and text
        // that is not JSON. Each is fed straight to the handler, without the network.
        for (String reply : new String[] {"{\"information\":{\"ShareUrl\":\"\"}}", "{\"information\":{}}", "<html>"})
            home.showEventGetShareUrl(new ShareInfo(reply));
        assertEquals(LINK, storedLink());
    }

    @Test
    public void fourButtonHomeIsRegisteredAndWorksTheSame() throws Exception {
        serveLink();
        ShadowSettings.setCanDrawOverlays(true);
        Intent start = new Intent().setClassName(app, MainActivity2E.class.getName());
        // A non-null resolution shows the class is declared in the manifest, not only present in
        // code.
        assertNotNull(app.getPackageManager().resolveActivity(start, 0));

        // Built directly, with the intent resolved above, rather than through the launcher.
        Activity home = Robolectric.buildActivity(MainActivity2E.class, start).setup().visible().get();
        awaitStoredLink();
        assertFalse(UserSettings.isFirstStart());
        int[] buttons = {R.id.a2m_video_recorder, R.id.a2m_audio_recorder, R.id.a2m_file_browser, R.id.a2m_setting};
        Class<?>[] screens = {ActivityVideoRecorder2.class, ActivityAudioRecorder.class,
                ActivityFileBrowser.class, ActivitySetting.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i], LaunchApp.tap(home, buttons[i]).getClass());
        }
    }
}
