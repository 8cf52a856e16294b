/*
 * Exercises WebViewActivity under Robolectric by playing the game's part: a bare activity becomes
 * UnityPlayer's current activity, OpenWebView is called, and the intent it started is then used to
 * build WebViewActivity as Android would. Helpers fetch the page's WebView, hand its WebViewClient
 * an untrusted-certificate SSL error with a recording handler, and gather messages logged under
 * the "Unity" tag. The tests check the intent's target and URL extra, JavaScript and loading, the
 * SSL decision before and after AddSSLException, and the back button. UnityPlayer.currentActivity
 * is static and is set again by each openFromGame call.
 */
package jp.fenrotra.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String URL = "https://localhost/page";

    /** Records what the activity's WebViewClient does with an SSL error. */
    private static class RecordingHandler extends SslErrorHandler {
        /**
         * Stays null if the client calls neither proceed nor cancel, and sslError then returns
         * null.
         */
        String outcome;

        @Override
        public void proceed() {
            outcome = "proceed";
        }

        @Override
        public void cancel() {
            outcome = "cancel";
        }
    }

    /** Plays the game's part through Unity and returns the intent that the game's activity started. */
    private static Intent openFromGame(String url) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        WebViewActivity.OpenWebView(url);
        // Takes the intent recorded on the game's shadow, so each call of openFromGame reads the
        // intent started by its own game activity.
        return shadowOf(game).getNextStartedActivity();
    }

    /** Starts the activity that the game asked for, as Android would. */
    private static WebViewActivity open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class, openFromGame(url)).setup().get();
    }

    private static WebView webview(Activity activity) {
        return activity.findViewById(R.id.webview1);
    }

    private static String sslError(WebViewActivity activity, SslCertificate certificate) {
        WebView webview = webview(activity);
        RecordingHandler handler = new RecordingHandler();
        // The client comes from the shadow, so it is the one the activity set on its WebView, and
        // it is called directly with no network.
        shadowOf(webview).getWebViewClient().onReceivedSslError(webview, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, URL));
        return handler.outcome;
    }

    private static List<String> logs() {
        List<String> messages = new ArrayList<String>();
        // Only the "Unity" tag is read, and the checks use contains, so they see every message
        // logged so far in the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void openWebViewStartsTheActivityWithTheUrl() {
        Intent started = openFromGame(URL);

        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(URL, started.getStringExtra("URL"));
        assertTrue(logs().contains("[WebView] Opening URL: " + URL));
    }

    @Test
    public void onCreateLoadsTheUrlWithJavaScriptOn() {
        WebView webview = webview(open(URL));

        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertEquals(URL, shadowOf(webview).getLastLoadedUrl());
        assertTrue(logs().contains("[WebView] Instance Created"));
    }

    @Test
    public void sslErrorProceedsOnlyOnceTheCertificatesKeyIsAdded() throws Exception {
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(getClass().getResourceAsStream("/self-signed.pem"));
        SslCertificate certificate = new SslCertificate(x509);
        WebViewActivity activity = open(URL);

        assertEquals("cancel", sslError(activity, certificate));
        byte[] key = x509.getPublicKey().getEncoded();
        // %02x gives two lowercase hex digits even for a negative byte, so a key ending in byte 10
        // must be logged ending with ", 0x0a]"; only the prefix and the last byte are checked.
        String hex = String.format("0x%02x", key[key.length - 1]);
        assertTrue(logs().stream().anyMatch(m -> m.startsWith("[WebView] SSL Certificate Public Key: [0x")
                && m.endsWith(", " + hex + "]")));

        // AddSSLException is static, so it also affects the activity already open, and the same
        // certificate now proceeds.
        WebViewActivity.AddSSLException(key);
        assertEquals("proceed", sslError(activity, certificate));
    }

    @Test
    public void sslErrorWithoutX509BytesIsCancelled() {
        // Built only from names and dates, this certificate carries no X.509 bytes and so no
        // public key.
        SslCertificate certificate = new SslCertificate("CN=localhost", "CN=localhost", new Date(), new Date());

        assertEquals("cancel", sslError(open(URL), certificate));
    }

    @Test
    public void backStepsThroughHistoryThenCloses() {
        WebViewActivity activity = open(URL);
        WebView webview = webview(activity);
        // Two history entries let the first back press go back rather than close.
        shadowOf(webview).pushEntryToHistory(URL);
        shadowOf(webview).pushEntryToHistory(URL + "/next");

        activity.onBackPressed();
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The count stays at one: the second press finishes the activity instead of calling goBack
        // again.
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
