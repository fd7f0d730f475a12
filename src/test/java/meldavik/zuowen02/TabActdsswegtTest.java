/*
 * Robolectric tests that drive the app from its launch. Each test sets blog.url to a config page,
 * starts the activity and waits for the web view's first load. It then reaches the web view's
 * clients through shadows to check which site opens, ad filtering, link handling, full-screen
 * video, injected scripts, alerts, the back key and load errors.
 */
package meldavik.zuowen02;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Each job of the app, from its start: TabActdsswegt showing subFEgewgt.
@RunWith(RobolectricTestRunner.class)
public class TabActdsswegtTest
{
	// the blog stand-in: its file, or the running stub server that -Dblog.url names
	static final String STUB = System.getProperty("blog.url", new File("stubs/lpost/config").toURI().toString());
	/**
	 * The address expected whenever the config yields no switch or cannot be read.
	 */
	static final String DEFAULT_URL = "http://m.leleketang.com/zuowen/";

	TabActdsswegt activity;
	WebView webView;

	private void start(String post) throws Exception
	{
		// Set before the activity is created so the config fetch made during start-up reads this
		// address.
		System.setProperty("blog.url", post);
		activity = Robolectric.setupActivity(TabActdsswegt.class);
		webView = activity.findViewById(R.id.video_webview);
		// Polls up to 500 times at 10 ms, about five seconds, running queued main-looper tasks
		// each round, because no URL is loaded until the config has been read.
		for (int i = 0; i < 500 && shadowOf(webView).getLastLoadedUrl() == null; i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	private String post(String values) throws Exception
	{
		File file = File.createTempFile("config", ".html");
		file.deleteOnExit();
		// Puts the values between the start and end markers that the config is searched for,
		// written as UTF-8 to match the reader.
		Files.write(file.toPath(), ("<p>欧文2软件开始" + values + "欧文2软件结束</p>").getBytes("UTF-8"));
		return file.toURI().toString();
	}

	private void back()
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startOpensTheSwitchedSiteAndSavesStatus() throws Exception
	{
		start(STUB);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals("http://www.example.com/zuowen/", shadowOf(webView).getLastLoadedUrl());
		assertEquals("1", activity.getSharedPreferences("yemian", Context.MODE_PRIVATE).getString("status1", null));
	}

	@Test
	public void otherSwitchMissingPostOrShortPostOpensDefaultUrl() throws Exception
	{
		// Three inputs that must all fall back: two configs the test expects not to switch sites,
		// and an address with no file behind it.
		String[] posts = {post("1,0,1,0,0,0,0,www.example.com/x/"), post("1,0,2,0,0,0,0"), new File("no-such-post").toURI().toString()};
		for (String p : posts)
		{
			start(p);
			// Passing p as the message shows which input failed.
			assertEquals(p, DEFAULT_URL, shadowOf(webView).getLastLoadedUrl());
		}
	}

	@Test
	public void adFilterAnswersAdImagesAndAdsAndPassesTheRest() throws Exception
	{
		start(STUB);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// An ad image request is answered locally with the PNG asset named by ADFGfgsvgt.murl.
		WebResourceResponse image = client.shouldInterceptRequest(webView, "HTTP://m.leleketang.com/AD/banner1.png");
		assertEquals("image/png", image.getMimeType());
		InputStream asset = activity.getAssets().open(ADFGfgsvgt.murl);
		byte[] expected = new byte[4096];
		byte[] actual = new byte[4096];
		// Reads up to 4096 bytes from both streams; equal counts and equal buffers show that the
		// response carries that asset.
		assertEquals(asset.read(expected), image.getData().read(actual));
		assertArrayEquals(expected, actual);
		// Other ads get a response with null data, so nothing is shown, while an ordinary page
		// gets null so the WebView loads it itself.
		assertNull(client.shouldInterceptRequest(webView, "https://pagead2.googlesyndication.com/ads.js").getData());
		assertNull(client.shouldInterceptRequest(webView, "http://m.leleketang.com/zuowen/1.html"));
	}

	@Test
	public void linksBlockedKeptOrHandedOn() throws Exception
	{
		start(STUB);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Returning true keeps the WebView from loading this address, and no activity is started
		// for it.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.yygjuu.club/hmwwxx/1.html"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.leleketang.com/zuowen/2.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A non-web scheme is handed to another app through ACTION_VIEW carrying the same URI.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());
	}

	@Test
	public void fullScreenVideoTurnsAndSwapsViews() throws Exception
	{
		start(STUB);
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		View video = new View(activity);
		boolean[] hidden = {false};
		// The flag records whether the fragment calls onCustomViewHidden when full screen ends.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		View videoView = activity.findViewById(R.id.video_view);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(View.VISIBLE, videoView.getVisibility());
		assertEquals(videoView, video.getParent());
		chrome.onHideCustomView();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, videoView.getVisibility());
		assertTrue(hidden[0]);
		assertTrue(chrome.getDefaultVideoPoster().getWidth() > 0);
	}

	@Test
	public void progressInjectsTidyUpScripts() throws Exception
	{
		start(STUB);
		List<String> loaded = new ArrayList<String>();
		// The subclass records each URL passed to loadUrl instead of loading it, capturing the
		// scripts onProgressChanged sends to the page it is given.
		WebView page = new WebView(activity)
		{
			@Override
			public void loadUrl(String url)
			{
				loaded.add(url);
			}
		};
		// A progress value of 50 is already enough to trigger the hiding scripts.
		shadowOf(webView).getWebChromeClient().onProgressChanged(page, 50);
		String scripts = String.join("\n", loaded);
		assertTrue(scripts.contains("'uch_logo')[0].style.display='none'"));
		assertTrue(scripts.contains("'h_user_login')[0].style.display='none'"));
		assertTrue(scripts.contains("'uc_footer')[0].style.display='none'"));
		assertTrue(scripts.contains("'banner_box')[0].style.display='none'"));
	}

	@Test
	public void javascriptAlertIsToastedAndConfirmed() throws Exception
	{
		start(STUB);
		boolean[] confirmed = {false};
		// The receiver sees true only after confirm() is called on the result.
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, DEFAULT_URL, "你好", result));
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		assertTrue(confirmed[0]);
	}

	@Test
	public void backLeavesVideoThenGoesBackThenExitsOnSecondPress() throws Exception
	{
		start(STUB);
		// Entering full screen first means the next back press must leave the video rather than
		// move back in history.
		shadowOf(webView).getWebChromeClient().onShowCustomView(new View(activity), () -> {});
		back();
		assertEquals(View.VISIBLE, webView.getVisibility());
		shadowOf(webView).pushEntryToHistory("http://m.leleketang.com/zuowen/3.html");
		shadowOf(webView).pushEntryToHistory("http://m.leleketang.com/zuowen/4.html");
		// With two history entries, back calls goBack exactly once.
		back();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		// With no further history, the first press only shows the exit prompt.
		back();
		assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
		// Waiting two seconds lets the double-press window expire, so the next press shows the
		// prompt again and does not finish.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		back();
		assertFalse(activity.isFinishing());
		// A second press inside the window finishes the activity.
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadErrorHidesWebViewAndSslErrorCancels() throws Exception
	{
		start(STUB);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		shadowOf(webView).pushEntryToHistory(DEFAULT_URL);
		shadowOf(webView).pushEntryToHistory("http://m.leleketang.com/zuowen/5.html");
		// A load error hides the web view, and the following back press both goes back and shows
		// it again.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host", DEFAULT_URL);
		assertEquals(View.GONE, webView.getVisibility());
		back();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertEquals(View.VISIBLE, webView.getVisibility());
		boolean[] cancelled = {false};
		// A null SslError is enough here because only the handler's response is checked, and that
		// response must be cancel.
		client.onReceivedSslError(webView, new SslErrorHandler()
		{
			@Override
			public void cancel()
			{
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);
	}
}
