package jp.fenrotra.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part and no more. The game's activity becomes Unity's current activity
 * and calls OpenWebView with the page given as -Durl=...; Robolectric, as Android, starts the
 * activity that was asked for. Run it with: mvn -q test -Dtest=OpenWebViewExample -Durl=PAGE
 */
@RunWith(RobolectricTestRunner.class)
public class OpenWebViewExample {

    @Test
    public void openPage() {
        ShadowLog.stream = System.out;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;

        WebViewActivity.OpenWebView(System.getProperty("url", "https://localhost/"));

        Intent started = shadowOf(game).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView webview = page.findViewById(R.id.webview1);
        System.out.println("WebView loaded: " + shadowOf(webview).getLastLoadedUrl());
    }
}
