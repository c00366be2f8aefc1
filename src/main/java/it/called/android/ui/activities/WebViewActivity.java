/*
 * Shows a single URL in a WebView under a toolbar whose title and optional background come from
 * the launching intent. Callers build that intent with newIntent, whose extra keys are the only
 * ones onCreate reads. A missing or empty URL stops creation with an exception. Page progress
 * feeds the window progress feature, load errors show a toast, and the toolbar's home button
 * closes the screen.
 */
package it.called.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.R;

public class WebViewActivity extends CalledBaseActivity {
    private static final String URL_WEB_VIEW_TITLE_KEY       = "URL_WEB_VIEW_TITLE_KEY";
    private static final String URL_WEB_VIEW_ARGUMENT_KEY    = "URL_WEB_VIEW_ARGUMENT_KEY";
    private static final String BACKGROUND_DRAWABLE_ARGUMENT_KEY    = "BACKGROUND_DRAWABLE_ARGUMENT_KEY";

    @Bind(R.id.background_container)
    View mBackground;

    @Bind(R.id.webview)
    WebView mWebView;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * A toolBarBackground of 0 leaves the container's layout background as it is, since onCreate
     * applies only a nonzero drawable id.
     */
    public static Intent newIntent(@NonNull Context context, @NonNull String url, @NonNull String title, @DrawableRes @NonNull int toolBarBackground) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL_WEB_VIEW_ARGUMENT_KEY, url);
        intent.putExtra(URL_WEB_VIEW_TITLE_KEY, title);
        intent.putExtra(BACKGROUND_DRAWABLE_ARGUMENT_KEY, toolBarBackground);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so these calls come
        // before super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        Intent fromIntent = getIntent();
        String url = fromIntent.getStringExtra(WebViewActivity.URL_WEB_VIEW_ARGUMENT_KEY);

        // The URL is checked before the layout is inflated, so a bad intent fails before any view
        // is built.
        if (TextUtils.isEmpty(url))
            throw new IllegalStateException("Mandatory argument missing: " + URL_WEB_VIEW_ARGUMENT_KEY);

        setContentView(R.layout.activity_webview);

        ButterKnife.bind(this);

        // 0 is the default when the extra is absent, and in that case no background is set.
        int background = fromIntent.getIntExtra(WebViewActivity.BACKGROUND_DRAWABLE_ARGUMENT_KEY, 0);
        if (background != 0){
            mBackground.setBackground(ContextCompat.getDrawable(getApplicationContext(), background));
        }

        mToolbar.setNavigationIcon(R.drawable.nav_close);
        String title = fromIntent.getStringExtra(WebViewActivity.URL_WEB_VIEW_TITLE_KEY);
        mToolbar.setTitle(title);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(mToolbar);
        // The action bar is null-checked before the home button is enabled, because
        // onOptionsItemSelected relies on that button.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // JavaScript is enabled for every page this view loads, not just the first.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                setProgress(progress * 1000);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The toast shows the WebView's error description; the page is not retried.
                Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });

        // Loading starts only after both clients are set, so progress and errors from the first
        // page are reported.
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // The toolbar's close icon arrives as android.R.id.home and finishes the screen rather
            // than navigating up.
            case android.R.id.home:
                finish();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
}
