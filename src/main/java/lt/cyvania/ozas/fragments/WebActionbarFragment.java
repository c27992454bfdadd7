/*
 * Abstract fragment whose content is a JavaScript-enabled WebView. A URL set before the view
 * exists is stored and loaded when it is created, while one set later loads at once. The client
 * forwards URL override decisions and page start and finish to hooks subclasses can override; by
 * default the WebView loads every URL itself and the page hooks do nothing.
 */
package lt.cyvania.ozas.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

abstract class WebActionbarFragment extends ActionbarFragment{

	private WebView mView = null;
	private String mUrl;

	public void setUrl(String url) {
		mUrl = url;
		if (mView != null) {
			mView.loadUrl(url);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new WebView each time the view is created, so pages reload from mUrl.
		mView = new WebView(inflater.getContext());
		mView.getSettings().setJavaScriptEnabled(true);
		mView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return WebActionbarFragment.this.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				WebActionbarFragment.this.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				WebActionbarFragment.this.onPageFinished(view, url);
			}

		});
		if (mUrl != null) {
			mView.loadUrl(mUrl);
		}
		return mView;
	}

	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		// False lets the WebView load the URL itself.
		return false;
	}

	protected void onPageStarted(WebView view, String url, Bitmap favicon) {

	}

	protected void onPageFinished(WebView view, String url) {

	}
}
