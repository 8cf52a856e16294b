package jp.fenrotra.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;

public class WebViewActivity extends Activity {

    // Reference to the Android WebView object
    private WebView webview;
    // Reference to the tag used in the console log
    private static String TAG = "Unity";
    // Encoded public keys whose SSL errors are ignored
    private static ArrayList<byte[]> sslExceptions = new ArrayList<byte[]>();

    public static void AddSSLException(byte[] encodedKey)
    {
        // The list is static, so it is shared by every WebView instance for the life of the
        // process. It keeps duplicates and has no removal.
        sslExceptions.add(encodedKey);
    }

    // Static Open Method to open the WebView scene
    public static void OpenWebView(String url) {
        // Gets Unity's Activity instance
        final Activity activity = UnityPlayer.currentActivity;
        // Creates an Intent to launch the WebView scene
        final Intent intent = new Intent(activity, WebViewActivity.class);
        // Adds the URL parameter to the Intent
        intent.putExtra("URL", url);
        // Starts the WebView scene
        activity.startActivity(intent);
        // Console logging
        Log.d(TAG, "[WebView] Opening URL: " + url);
    }

    // When the scene is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call the parent implementation
        super.onCreate(savedInstanceState);
        // Enable the Javascript Debugger for the WebView in debuggable builds
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Sets this layout as the view
        setContentView(R.layout.webview);
        // Gets a reference to the WebView
        webview = findViewById(R.id.webview1);
        // Sets the WebViewClient to handle SSL errors
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
                PublicKey publicKey = getPublicKey(error.getCertificate());
                // A certificate that cannot be read or parsed is never checked against the
                // exception list, and the load is cancelled.
                if (publicKey == null)
                {
                    Log.d(TAG, "[WebView] SSL Error: " + error.toString());
                    handler.cancel();
                    return;
                }
                byte[] encodedKey = publicKey.getEncoded();
                // The lookup compares the full encoded key byte for byte, so AddSSLException must
                // receive the encoded key itself, not a digest of it.
                if (listOfArrayContains(sslExceptions, encodedKey))
                {
                    Log.d(TAG, "[WebView] Ignoring SSL error for certificate: " + error.getCertificate().toString());
                    handler.proceed();
                }
                else
                {
                    Log.d(TAG, "[WebView] SSL Error: " + error.toString());
                    // The rejected key is logged so those exact bytes can be passed to
                    // AddSSLException to accept this certificate later.
                    Log.d(TAG, "[WebView] SSL Certificate Public Key: " + Arrays.toString(bytesToHex(encodedKey)));
                    handler.cancel();
                }
            }
        });
        // Sets the WebView to allow Javascript Execution
        webview.getSettings().setJavaScriptEnabled(true);
        // Gets the URL Parameter passed to the scene
        String url = getIntent().getStringExtra("URL");
        // Navigates the WebView to the URL passed to the scene
        webview.loadUrl(url);
        // Console Logging
        Log.d(TAG, "[WebView] Instance Created");
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first, and the scene closes only when there is no
        // earlier page.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            // Close Scene
            finish();
        }
    }

    private PublicKey getPublicKey(SslCertificate certificate)
    {
        Bundle bundle = SslCertificate.saveState(certificate);
        // SslCertificate.saveState stores the DER bytes under this key; it is absent when the
        // certificate has none.
        byte[] bytes = bundle.getByteArray("x509-certificate");
        if (bytes == null)
        {
            return null;
        }
        else {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                Certificate cert = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
                return cert.getPublicKey();
            } catch (CertificateException e) {
                return null;
            }

        }
    }

    /**
     * This is a linear scan, and an empty list always returns false.
     */
    private boolean listOfArrayContains(ArrayList<byte[]> list, byte[] compareTo)
    {
        for (byte[] bytes : list)
        {
            if (Arrays.equals(bytes, compareTo))
            {
                return true;
            }
        }
        return false;
    }

    private String[] bytesToHex(byte[] bytes)
    {
        ArrayList<String> list = new ArrayList<String>();
        for (byte b: bytes)
        {
            // A negative byte prints as its unsigned value, so -1 gives "0xff".
            list.add(String.format("0x%02x",b));
        }
        return list.toArray(new String[list.size()]);
    }
}
