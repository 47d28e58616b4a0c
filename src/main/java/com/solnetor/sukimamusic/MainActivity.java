package com.solnetor.sukimamusic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle back button: navigate WebView history, exit app when no history
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The bridge may not have a WebView yet; treat that like an empty history and
                // close the activity.
                WebView webView = bridge.getWebView();
                if (webView == null || !webView.canGoBack()) {
                    finish();
                } else {
                    webView.goBack();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keep playback alive in the background unless the activity is finishing.
        if (!isFinishing()) {
            try {
                // Paired with onResume, this keeps the service running only while the activity is
                // in the background. Failures are logged, not rethrown, so pausing never crashes.
                ContextCompat.startForegroundService(this, new Intent(this, MusicPlaybackService.class));
            } catch (Exception e) {
                Log.w("MusicParty", "startForegroundService failed", e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in the foreground, stop the service and drop its notification.
        stopService(new Intent(this, MusicPlaybackService.class));
    }

    @Override
    public void onDestroy() {
        stopService(new Intent(this, MusicPlaybackService.class));
        super.onDestroy();
    }
}
