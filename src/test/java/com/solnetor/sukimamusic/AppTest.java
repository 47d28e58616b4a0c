/*
 * Robolectric tests that launch MainActivity with a fake WebView package and a stubbed service
 * worker controller, then check the first URL loaded, how the back button walks page history, when
 * MusicPlaybackService is started or stopped as the activity pauses, resumes, finishes and is
 * destroyed, and the foreground notification the service posts. launch() must run before any
 * activity assertion, since it fixes the WebView package and drives the activity to the resumed
 * state.
 */
package com.solnetor.sukimamusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.webkit.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.ShadowServiceWorkerController.class)
public class AppTest {

    /** A phone's service worker controller, which Robolectric lacks. */
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            // Each call returns a new stub whose settings getter yields null and whose client
            // setter does nothing.
            return new ServiceWorkerController() {
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
                public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }

    private static ActivityController<MainActivity> launch() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "130.0.6723.58";
        // The package must be set before setup(), because setup() runs create, start and resume
        // straight away.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void showsTheWebApp() {
        WebView webView = launch().get().getBridge().getWebView();
        assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backWalksThePageHistoryThenFinishes() {
        MainActivity activity = launch().get();
        ShadowWebView webView = shadowOf(activity.getBridge().getWebView());
        webView.pushEntryToHistory("https://localhost/a");
        webView.pushEntryToHistory("https://localhost/b");
        // Two pushed entries leave an earlier page, so the first press calls goBack and the
        // activity stays open.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // No earlier entry remains, so the count stays at 1 and the press finishes the activity
        // instead.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsTheServiceOnlyWhileInTheBackground() {
        ActivityController<MainActivity> controller = launch();
        ShadowActivity activity = shadowOf(controller.get());
        ComponentName service = new ComponentName(controller.get(), MusicPlaybackService.class);
        // launch() ends in resume, so the first recorded stop already comes from start-up.
        assertEquals(service, activity.getNextStoppedService().getComponent());
        controller.pause();
        // Moving to the background starts the service.
        assertEquals(service, activity.getNextStartedService().getComponent());
        controller.resume().get().finish();
        assertEquals(service, activity.getNextStoppedService().getComponent());
        controller.pause();
        // A pause after finish() starts nothing.
        assertNull(activity.getNextStartedService());
        controller.stop().destroy();
        // destroy stops the service once more.
        assertEquals(service, activity.getNextStoppedService().getComponent());
    }

    @Test
    public void serviceRestartRunsInTheForegroundWithItsNotification() {
        MusicPlaybackService service = Robolectric.setupService(MusicPlaybackService.class);
        // A null intent, as on a sticky restart, must still return START_STICKY and post the
        // notification.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("隙间聆音", notification.extras.getString(Notification.EXTRA_TITLE));
        // Masking tests only the ongoing bit, whatever other flags are set.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.ic_stat_music, notification.getSmallIcon().getResId());
        NotificationChannel channel = service.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId());
        assertEquals("keepalive", channel.getId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
