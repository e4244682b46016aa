package ir.altara.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Shows the "link" extra in a web view. The "mode" extra is "class" or "meeting" for a live room
 * and absent for a recording.
 */
public class WebViewActivity extends AppCompatActivity {
    public static final int PERMISSIONS_REQUEST_CODE = 100;

    public WebView webView;
    public String link;
    public String mode;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        link = getIntent().getStringExtra("link");
        mode = getIntent().getStringExtra("mode");

        webView = new VideoEnabledWebView(this);
        setContentView(webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        // Pages and their redirects stay inside this web view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // A class or meeting page asks for the camera and microphone.
                request.grant(request.getResources());
            }
        });

        // A live room needs the app's own camera and microphone permissions as well, or the
        // page's grant above gets no device.
        if ("class".equals(mode) || "meeting".equals(mode)) {
            requestMediaPermissions();
        }

        webView.loadUrl(link);
    }

    @Override
    protected void onDestroy() {
        // Closing the page ends the room, with its camera and microphone.
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

    public final void requestMediaPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    PERMISSIONS_REQUEST_CODE);
        }
    }
}
