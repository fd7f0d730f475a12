/*
 * Shows a web site in a WebView, hides or blocks parts of its pages, and switches to a full-screen
 * container when a page plays video full screen. On view creation a background thread fetches a
 * remote config text, splits it on commas into list, and posts one message to handlerone. On the
 * main thread that message picks either the default address or an address from the config, and
 * saves the config's first field to shared preferences. The two nested clients filter requests and
 * links and inject scripts that hide page elements. onKeyDown lets the host route the back key
 * through leaving full screen, page history and a two-press exit.
 */
package meldavik.zuowen02;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class subFEgewgt extends Fragment
{
	/**
	 * Host activity, assigned in onAttach; the handler, alert toasts, orientation changes and exit
	 * all use it.
	 */
	private TabActdsswegt mActivity;

	private String getstr;
	private String [] parameter;
	/**
	 * Comma-separated config fields in order: index 0 is saved and read as top_showturnoff, index
	 * 2 as button_showturnoff, and index 7 as the alternate host.
	 */
	ArrayList<String> list = new ArrayList<String>();

	/**
	 * Full-screen container; it holds the view a page hands over in onShowCustomView and is
	 * visible only while that view is shown.
	 */
	private FrameLayout videoview;
	private WebView videowebview;
	private xWebChromeClient xwebchromeclient;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;

	//true 代表手机方向为竖向，为false表示水平方向
	private Boolean islandport=true;
	/**
	 * Non-null exactly while a full-screen view is attached to videoview; inCustomView and the
	 * back key test it.
	 */
	private View xCustomView;

	final String CSDNURL="https://blog.example/lpost/config";

	String httpurl=null;

	/**
	 * Default page, loaded when the config fetch fails or button_showturnoff is not 2.
	 */
	private String url="http://m.leleketang.com/zuowen/";
	private int top_showturnoff=1;
	private int button_showturnoff=0;

	/**
	 * Non-greedy group capturing the text between two fixed marker phrases.
	 */
	final String REGEX="欧文2软件开始(.*?)欧文2软件结束";

	/**
	 * Static, so it is shared across instances; it stays true for 2 seconds after the first back
	 * press at the root page.
	 */
	private static boolean isExit=false;
	/**
	 * Clears isExit when the delayed message sent by exit arrives.
	 */
	private static Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message m)
		{
			super.handleMessage(m);
			isExit=false;
		}
	};

	/**
	 * Main-thread handler created in onCreateView, so the worker thread can post its result to it.
	 */
	Handler handlerone;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.subfragmenter, container, false);
		videoview=rootView.findViewById(R.id.video_view);
		videowebview=rootView.findViewById(R.id.video_webview);

		WebSettings websetting = videowebview.getSettings();
		websetting.setBuiltInZoomControls(true);

		websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		websetting.setUseWideViewPort(true);
		websetting.setLoadWithOverviewMode(true);

		websetting.setSavePassword(true);
		websetting.setSaveFormData(true);// 保存表单数据
		// Needed because onProgressChanged injects javascript: URLs to hide page elements.
		websetting.setJavaScriptEnabled(true);
		websetting.setGeolocationEnabled(true);
		websetting.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
		websetting.setDomStorageEnabled(true);
		websetting.setSupportZoom(false);
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);//缓存模式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			websetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			videowebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		xwebchromeclient = new xWebChromeClient();
		videowebview.setWebChromeClient(xwebchromeclient);
		videowebview.setWebViewClient(new xWebViewClient()
		{
			// Hides the page on a load error; onKeyDown shows it again when going back.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				videowebview.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Any certificate error cancels that load instead of proceeding.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
			}

		});
		 // Must be assigned before ThreadStart, whose thread sends to handlerone.
		 handlerone=getHandler();
		ThreadStart();
		return rootView;
	}

	@SuppressLint("HandlerLeak")
	private Handler getHandler()
	{
		return new Handler()
		{

			public void handleMessage(android.os.Message msg)
			{
				// what is -1 when the fetch threw or no host was found, so only the default page
				// loads and nothing is stored.
				if (msg.what < 0)
				{
					videowebview. loadUrl(url);
				}
				else
				{
					init_allvalue();
					if(button_showturnoff==2)
					{
						videowebview. loadUrl("http://"+httpurl);
					}
					else
					{
						videowebview. loadUrl(url);
					}
					
					// Stores field 0 as a string under "status1" in the private "yemian" file;
					// commit writes synchronously.
					SharedPreferences share =mActivity. getSharedPreferences("yemian", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = share.edit();
					editor.putString("status1", list.get(0));
					editor.commit(); //提交
				}
			}
		};
	}

	public void init_allvalue()
	{
		// With an empty list the defaults 1 and 0 stay in place.
		if(list.size()>0)
		{
			top_showturnoff=Integer.parseInt(list.get(0));
			button_showturnoff=Integer.parseInt(list.get(2));
		}

	}
  //分割
	public void StringSplit(String sourceStr,String[] sourceStrArray,String regex)
	{
		//   将字符串转化为数组
		sourceStrArray = sourceStr.split(regex);
		
		// Each piece, including empty ones between adjacent commas, is appended to list in order;
		// String.split drops trailing empty strings.
		for(int index=0;index<sourceStrArray.length;index++)
		{
				list.add(sourceStrArray[index]);
			System.out.println( sourceStrArray[index]);  
		}
	}
	
	private void ThreadStart()
	{
		new Thread()
		{
			public void run()
			{
				
				Message msg = new Message();
				try
				{
					// Runs the network fetch off the main thread; any exception here, including
					// from the split or the index lookup, leads to what -1.
					getstr=DMedtewgt.getBlogNetDate(CSDNURL,REGEX);
					
					StringSplit(getstr,parameter,",");//分割字符
					// A config with fewer than 8 fields makes get(7) throw, which the catch turns
					// into -1.
					if(list.get(7)!=null)
					{
						httpurl=list.get(7);
					}

					if(httpurl==null)
					{
						msg.what = -1;
					}
					else
					{
						msg.what = 0;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					msg.what = -1;
				}
				// Sent after the try in both outcomes, so the handler gets exactly one message per
				// fetch.
				handlerone.sendMessage(msg);
			}
		}.start();
	}



	public class xWebChromeClient extends WebChromeClient
	{
		private Bitmap xdefaltvideo;
		private View xprogressvideo;

		// 播放网络视频时全屏会被调用的方法
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
		{
			// Forces landscape for full-screen playback; onHideCustomView restores portrait.
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			/*******过滤设置webview不显示*****/
			videowebview.setVisibility(View.GONE);
			//如果一个视图已经存在，那么立刻终止
			if(xCustomView!=null)
			{
				// Tells the page its new view is dismissed at once, keeping the one already shown.
				callback.onCustomViewHidden();
				return;
			}
			videoview.addView(view);
			xCustomView =view;
			// The callback is kept so onHideCustomView can notify the page when full screen ends.
			xCustomViewCallback=callback;
			videoview.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView()
		{
			// Guard, so the back key or a second call does nothing when no full-screen view
			// exists.
			if (xCustomView == null)
			{//不是全屏播放状态
				return;
			}
			mActivity. setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			xCustomView.setVisibility(View.GONE);

			// Remove the custom view from its container.
			videoview.removeView(xCustomView);
			xCustomView = null;
			videoview.setVisibility(View.GONE);
			// The page is notified only after the view is detached, so it can restore its inline
			// player.
			xCustomViewCallback.onCustomViewHidden();

			/*******过滤设置webview不显示*****/
			videowebview.setVisibility(View.VISIBLE);
		}

		//视频加载时进程loading
		@Override
		public View getVideoLoadingProgressView()
		{
			return xprogressvideo;
		}

		//视频加载添加默认图标
		@Override
		public Bitmap getDefaultVideoPoster()
		{
			// Decoded once and cached; later calls reuse the same bitmap.
			if(xdefaltvideo==null)
			{
				xdefaltvideo= BitmapFactory.decodeResource(getResources(),R.drawable.xuebaicon);
			}
			return xdefaltvideo;
		}
      // 返回网页标题title
		@Override
		public void onReceivedTitle(WebView view, String title)
		{
		}

		/**
		 * Runs on every progress update, so the scripts are injected again while the page loads.
		 * Each script defines a global hideOther, then either calls it once or schedules it every
		 * 100 ms; setInterval keeps the function value current at that moment, so a scheduled
		 * version keeps running after later scripts redefine the name.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);

		// If an element is absent, indexing yields undefined and the style access throws, so the
		// remaining lines of that function are skipped.
		String hideLogoLoginFooterBanner="javascript:"
					+"function hideOther() {"
					+"document.getElementsByClassName('uch_logo')[0].style.display='none';"//图标
					+"document.getElementsByClassName('h_user_login')[0].style.display='none';"
					+"document.getElementsByClassName('uc_footer')[0].style.display='none';"////表头尾
					+"document.getElementsByClassName('banner_box')[0].style.display='none';"////中间广告
					+"}";
			view.loadUrl(hideLogoLoginFooterBanner);
			view.loadUrl("javascript:setInterval(hideOther,100);");
		String hideFooterBanner="javascript:"////最底下尾
					+"function hideOther() {"
					+"document.getElementsByClassName('uc_footer')[0].style.display='none';"////表头尾
					+"document.getElementsByClassName('banner_box')[0].style.display='none';"////中间广告
					+"}";
			view.loadUrl(hideFooterBanner);
			view.loadUrl("javascript:hideOther();");
			String hideCompositionLogoAndHeaders="javascript:"
					+"function hideOther() {"
					+"document.getElementsByClassName('composition_logo')[0].style.display='none';"//图标
					+"document.getElementsByClassName('module_header ellipsis')[2].style.display='none';"
					+"document.getElementsByClassName('module_header ellipsis')[3].style.display='none';"
					+"}";
			view.loadUrl(hideCompositionLogoAndHeaders);
			view.loadUrl("javascript:hideOther();");
		String hideLabel="javascript:"////示例中间广告
					+"function hideOther() {"
					+"document.getElementsByClassName('label')[0].style.display='none';"////标签
					+"}";
			view.loadUrl(hideLabel);
			view.loadUrl("javascript:setInterval(hideOther,100);");
		// Removes matching elements from the document instead of only hiding them.
		String removeScBoxes="javascript:"////示例中间广告
					+"function hideOther() {"
					+"var box=document.getElementsByClassName('sc_box');"
					+"for(var i = 0;i<(box.length);i++){"
					+"box[0].remove();"
					+"}"
					+"}";
			view.loadUrl(removeScBoxes);
			view.loadUrl("javascript:setInterval(hideOther,100);");
		String hideIdiomComment="javascript:"////示例讨论中间广告
					+"function hideOther() {"
					+"document.getElementsByClassName('idiom_comment')[0].style.display='none';"////标签
					+"}";
			view.loadUrl(hideIdiomComment);
			view.loadUrl("javascript:hideOther();");
		String hideRiddleComment="javascript:"////示例热门中间广告
					+"function hideOther() {"
					+"document.getElementsByClassName('riddle_comment')[0].style.display='none';"////标签
					+"}";
			view.loadUrl(hideRiddleComment);
			view.loadUrl("javascript:hideOther();");
			String hideUserCard="javascript:"////示例最底下头像
					+"function hideOther() {"
					+"document.getElementsByClassName('user_card_in_part')[1].style.display='none';"////标签
					+"}";
			view.loadUrl(hideUserCard);
			view.loadUrl("javascript:hideOther();");
		}


		//当JavaScript调用window.alert时所触发的方法。你可以通过使用该方法控制显示由alert所产生的对话框。
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			// confirm releases the page script waiting on alert; returning true suppresses the
			// default dialog.
			Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
			result.confirm();
			return true;
		}
	}
	public class xWebViewClient extends WebViewClient
	{
       WebResourceResponse response;
        public WebResourceResponse  shouldInterceptRequest(WebView view, String s_url) {
            // Lowercased so the ad checks ignore case; the lowered URL is also what super
            // receives.
            s_url = s_url.toLowerCase();//转换成小写
            if (ADFGfgsvgt.hasAdtih(mActivity, s_url)) {
                try {
                    // Matching requests get the bundled asset named by ADFGfgsvgt.murl, served as
                    // a PNG.
                    InputStream localCopy = mActivity. getAssets().open(ADFGfgsvgt.murl);
                    response = new WebResourceResponse("image/png", "UTF-8", localCopy);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }
            if (ADFGfgsvgt.hasAd(mActivity, s_url)) {
                // A response with no data blocks the request instead of fetching it.
                return new WebResourceResponse(null, null, null);
            }else{
                return super.shouldInterceptRequest(view, s_url);
            }
        }

		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Log.i("webviewtest","shouldOverrideUrlLoading: "+url);
			//加载 http 开始的网页
			if (url.startsWith("https://jcyjzx.com/wwxx/1207ywsb.html") || url.startsWith( "http://www.yygjuu.club/hmwwxx/"))
			{
				// Returning true cancels navigation to these two fixed prefixes.
				return true;
			}
			else if (url.startsWith( "http:") || url.startsWith( "https:"))
			{
				// false lets the WebView load ordinary web links itself.
				return false;
			}
			try
			{
				// 以下固定写法  打开其他 URL Scheme 地址
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Other schemes go to whatever app handles them; if none does, the exception is
				// ignored and the load is still cancelled.
				startActivity(intent);
			}catch (Exception ignored)
			{  }
			return true;
		}

	}
	
	
public void hideCustomView()
	{
		xwebchromeclient. onHideCustomView();
	}

	public boolean inCustomView()
	{
		return(xCustomView!=null);
	}

	/**
	 * Not a Fragment callback. It returns true when it consumed the back key and false for any
	 * other key, so the caller handles those; back first leaves full screen, then steps through
	 * page history, then exits.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK){
			//为嵌入的webview 添加返回事件
			if (inCustomView())
			{
				hideCustomView();
				return true;
			}
			if(videowebview.canGoBack())
			{
				// Shows the page again if onReceivedError hid it, before stepping back.
				if(videowebview.getVisibility() ==View.GONE)
				{
					videowebview.setVisibility(View.VISIBLE);
				}
				videowebview.goBack();
				return true;
			}
			else
			{
				exit();
				return true;
			}
		}
		return false;
	}

	/**
	 * Example: a first press at 0 ms sets isExit and shows a toast; a second press before about
	 * 2000 ms finishes the activity, while a later one finds isExit reset and shows the toast
	 * again.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(mActivity, "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			mActivity.finish();
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Casts the host to TabActdsswegt, so attaching to any other activity throws
		// ClassCastException.
		this.mActivity = (TabActdsswegt) getActivity();
	}



}
