/*
 * Shows one news item handed over as JSON in the "data" extra; if the extra is missing or parses
 * to null it shows a toast and finishes. Otherwise it wraps the item's HTML in a right-to-left
 * body, renders it in the WebView, and loads the header image with Glide while holding the
 * shared-element enter transition until that load ends either way. Every link tapped in the page
 * is diverted by InsideWebViewClient to openCustomTabs, which adds the stored token only for links
 * on the API's own scheme and authority. initViews must run before any view field is used,
 * including inside configWebView.
 */
package ir.altara.news;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.utilities.DeviceHelper;
import ir.altara.utilities.SharedPrefs;
import ir.altara.webview.VideoEnabledWebView;

public class NewsActivity extends AppCompatActivity {

    public MaterialTextView tvTitle;
    public MaterialTextView tvDate;
    public AppCompatImageView imgToolbar;
    public MaterialToolbar toolbar;
    public CollapsingToolbarLayout collapsingToolbarLayout;
    public VideoEnabledWebView webViewNews;
    public FrameLayout imageFrame;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // Stays null both when the extra is absent and when Gson yields null, so one check below
        // covers both cases.
        NewsModel newsModel = null;
        String dataStr = getIntent().getStringExtra("data");
        if (dataStr != null) {
            newsModel = new Gson().fromJson(dataStr, NewsModel.class);
        }
        if (newsModel == null) {
            Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
            // On this path initViews never runs, so every view field stays null; onBackPressed
            // checks for that.
            finish();
        } else {
            initViews();

            webViewNews.getSettings().setJavaScriptEnabled(true);
            String html = "<html><body dir=\"rtl\";>" + newsModel.getHtml() + "</body></html>";
            // The HTML comes from the string itself; nothing is fetched for the page body.
            webViewNews.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);
            webViewNews.setWebViewClient(new InsideWebViewClient());
            webViewNews.setWebChromeClient(new WebChromeClient());
            // configWebView also touches the webViewNews field directly, so it relies on initViews
            // having run above.
            configWebView(webViewNews.getSettings());



            // Pairs with the listener below: both the failure and the success branch restart the
            // transition, so a broken image link cannot leave the screen waiting.
            postponeEnterTransition();

            Glide.with(this).load(newsModel.getImageLink())
                    .listener(
                            new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    startPostponedEnterTransition();
                                    // Returning false lets Glide still put the drawable, or its
                                    // own failure handling, into imgToolbar.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    startPostponedEnterTransition();
                                    return false;
                                }
                            }
                    )
                    .into(imgToolbar);

            // Changing the layout params in place works here without requestLayout because the
            // first layout pass has not happened yet.
            imageFrame.getLayoutParams().height = DeviceHelper.getWidth(this);

            // The expanded header already shows tvTitle, so the toolbar title is hidden there and
            // appears in white only once collapsed.
            collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
            toolbar.setTitle(newsModel.getTitle());

            tvTitle.setText(newsModel.getTitle());
            tvDate.setText(newsModel.getDate());
            toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
        }
    }



    public class InsideWebViewClient extends WebViewClient {

        private InsideWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            openCustomTabs(url);
            return true;
        }

    }

    public final void openCustomTabs(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                .setShowTitle(true);

        int colorInt = ResourcesCompat.getColor(getResources(), R.color.secondary_color, null);
        // color scheme
        CustomTabColorSchemeParams defaultColors = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(colorInt)
                .build();
        builder.setDefaultColorSchemeParams(defaultColors);

        CustomTabsIntent customTabsIntent = builder.build();

        Bundle headers = new Bundle();
        // The token goes only to the app's own server, not to any other site a news link names.
        Uri api = Uri.parse(RetrofitClient.apiUrl()), link = Uri.parse(url);
        if (api.getScheme().equals(link.getScheme()) && api.getAuthority().equals(link.getAuthority())) {
            headers.putString("Authorization", SharedPrefs.getToken(this));
        }
        // The bundle is attached every time; it is empty when the link is not on the API's host.
        customTabsIntent.intent.putExtra(Browser.EXTRA_HEADERS, headers);
        // Pinning the package means the tab resolves only against that one browser app.
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(this, link);
    }

    public final void configWebView(WebSettings settings) {
        settings.setDomStorageEnabled(true);

        settings.setDefaultTextEncodingName("utf-8");
        settings.setBuiltInZoomControls(true);

        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);

        settings.setAppCachePath(getCacheDir().getAbsolutePath());

        settings.setAllowFileAccess(true);
        // Called on the field, not on the passed settings, so this method assumes settings belongs
        // to webViewNews.
        webViewNews.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    @Override
    public void onBackPressed() {
        // The toolbar's back arrow also comes here; the null check covers the early finish() path
        // in onCreate.
        super.onBackPressed();
        if (webViewNews != null) {
            webViewNews.setVisibility(View.GONE);
        }
    }

    /**
     * Must follow setContentView, since each lookup searches the inflated activity_news layout.
     */
    public final void initViews() {
        tvTitle = findViewById(R.id.tv_title_activity_news);
        tvDate = findViewById(R.id.tv_date_activity_news);
        imgToolbar = findViewById(R.id.img_toolbar_activity_news);
        imageFrame = findViewById(R.id.frame_img_toolbar_activity_news);
        toolbar = findViewById(R.id.toolbar_activity_news);
        collapsingToolbarLayout = findViewById(R.id.coll_toolbar_activity_news);
        webViewNews = findViewById(R.id.web_view_news);
    }
}
