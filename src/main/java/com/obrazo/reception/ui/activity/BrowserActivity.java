/*
 * Shows a URL in a WebView under a toolbar title, with a progress bar that is visible while a page
 * loads. start packs the title, URL and browser flag into the Intent, and onCreate reads them back
 * and configures the WebView. On first creation it loads the URL; after recreation it restores the
 * history saved in onSaveInstanceState. Back walks that history only when the browser flag is set,
 * and the WebView is destroyed before the activity.
 */
package com.obrazo.reception.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.obrazo.reception.R;

/**
 * Opens a web page inside the app under the given title. As a browser, links stay in the page and
 * Back goes back through the pages visited; otherwise (e.g. a video page) Back closes the screen.
 */
public class BrowserActivity extends BaseNFCActivity {

	/**
	 * Extra keys carry the class's canonical name as a prefix, so they differ from keys that other
	 * classes build the same way.
	 */
	private static final String EXTRA_TITLE = BrowserActivity.class.getCanonicalName() + ".extra.TITLE";
	private static final String EXTRA_URL = BrowserActivity.class.getCanonicalName() + ".extra.URL";
	private static final String EXTRA_IS_BROWSER = BrowserActivity.class.getCanonicalName() + ".extra.IS_BROWSER";

	private WebView webView;
	private boolean isBrowser;

	public static void start(Context context, String title, String url, boolean isBrowser) {
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_IS_BROWSER, isBrowser);
		// A context that is not an Activity, such as a service or the application, has no task to
		// start into, so Android requires FLAG_ACTIVITY_NEW_TASK there.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));

		// Defaults to true, so an Intent without the flag behaves as a browser.
		isBrowser = getIntent().getBooleanExtra(EXTRA_IS_BROWSER, true);
		ProgressBar progressBar = findViewById(R.id.progressWheel);
		webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Lets pages start media playback without a user gesture.
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
		});
		// Restoring instead of reloading keeps the visited pages, so Back still works after a
		// rotation.
		if (savedInstanceState == null) {
			webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
		} else {
			webView.restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// With isBrowser false, or with no earlier page, Back falls through to the default and
		// closes the screen.
		if (isBrowser && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
