/*
 * Binds the web view layout into a WebViewActivity, and all three lookups are required. The
 * background container is stored as a plain View, while the web view and toolbar are cast to their
 * types. unbind clears the same three fields so the activity keeps no views afterwards.
 */
package it.called.android.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import it.called.android.R;

public class WebViewActivity$$ViewBinder<T extends WebViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.background_container, "field 'mBackground'");
    target.mBackground = view;
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mBackground = null;
    target.mWebView = null;
    target.mToolbar = null;
  }
}
