/*
 * Shows a learning summary's HTML in a rich editor, opens its images in a full-screen viewer, and
 * offers sharing either to "red" or as an image. initData reads the html, title, id, org_id and
 * push_status extras, makes images fit the screen width and collects the image URLs for the
 * viewer. Sharing to red runs from SelectSharedOrgActivity to onActivityResult and then
 * shareToRed, which posts the summary and, on success, notifies React Native and sets
 * isRedSharedSuccessed. After that flag is set, a later share tap first shows a two-second notice,
 * and then mHandler opens the organisation picker anyway. Every page resource that WebView
 * requests on Lollipop and later is loaded through OkHttp in mWebViewClient.
 */
package com.h3c.zhdj.app.learning.experience;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.netsubscribe.LeaningSummarySubscribe;
import com.h3c.zhdj.app.player.RNCommonModule;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.CommonUtils;
import com.h3c.zhdj.app.utils.LogUtils;
import com.h3c.zhdj.app.utils.SharedPrefUtils;
import com.h3c.zhdj.app.widget.CommonDialogEtra;
import com.h3c.zhdj.app.widget.richeditor.RichEditor;
import com.h3c.zhdj.app.widget.richeditor.RichEditorNew;
import com.h3c.zhdj.app.widget.richeditor.common.Utils;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;

public class LearningExperienceDetailActivity extends AppCompatActivity implements View.OnClickListener {

	private RichEditorNew mContentEditor;

	private Animation mTopToBottomAnim;
	private Animation mBottomToTopAnim;
	private View mPushLayout;
	private TextView sharedToRed;
	private TextView sharedOfImage;
	private TextView cancel;
	private ImageView mBackView;
	private TextView mTitleTv;
	private TextView mSharingTv;
	private TextView mSeePortrait;
	private String mContentHtml;
	private String mTitle = "";
	private String mSummaryId = "";
	private String mOrgId = "";
	private String mPushStatus;//是否已经推送了红云
	///是否分享到红云成功
	private boolean isRedSharedSuccessed = false;
	private int mPosition;
	/**
	 * Replaced as a whole by the runnable posted in initData; the image viewer receives this list.
	 */
	private ArrayList<String> mUrls = new ArrayList();
	/**
	 * Both constants are 1, but one is an activity request code and the other a Message.what, so
	 * they do not clash.
	 */
	private static final int GET_RED_ORG_ID = 1;
	private static final int MSG_HIDE_DIALOG = 1;
	private static final String TAG = "LearningExperienceDetailActivity";
	private CommonDialogEtra mDialog;

	//关闭弹出框后去选择组织
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed first, and then the organisation picker opens, so the notice
			// always comes before the share flow starts again.
			if (msg.what == MSG_HIDE_DIALOG) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				toSelectSharedOrg();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_experience_detail);
		initView();
		initData();


	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mContentHtml = intent.getStringExtra("html");
			if (!TextUtils.isEmpty(mContentHtml)) {
				// Adds an inline style to every img tag so images shrink to the screen width and
				// keep their aspect ratio; "<img src=a>" becomes "<img
				// style=\"max-width:100%;height:auto\" src=a>".
				mContentHtml = mContentHtml.replace("<img", "<img style=\"max-width:100%;height:auto\"");
				mContentEditor.loadRichEditorCode(mContentHtml);

				final String finalHtml = mContentHtml;
				// Posted to the main-thread handler, so mUrls is filled only after onCreate
				// returns; a click on an image before that sees an empty list and takes the
				// single-image branch.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mUrls.clear();
						// getHtmlImagesList returns a new list that replaces mUrls, so the clear
						// only empties the old list object.
						mUrls = Utils.getHtmlImagesList(finalHtml);
					}
				});
			} else {
				mContentEditor.setVisibility(View.GONE);
			}
			mTitle = intent.getStringExtra("summary_title");
			mSummaryId = intent.getStringExtra("summary_id");
			// org_id and push_status change the fields only when the extras are non-empty;
			// otherwise mOrgId stays "" and mPushStatus stays null.
			if(!TextUtils.isEmpty(intent.getStringExtra("org_id"))){
				mOrgId = intent.getStringExtra("org_id");
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("push_status"))) {
				mPushStatus = intent.getStringExtra("push_status");
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
	private void initView() {
		mTopToBottomAnim = AnimationUtils.loadAnimation(this, R.anim.trans_top_to_bottom);
		mBottomToTopAnim = AnimationUtils.loadAnimation(this, R.anim.trans_bottom_to_top);

		mContentEditor = findViewById(R.id.content_editor);
		mContentEditor.setEditorFontColor(Color.BLACK);
		mContentEditor.setPadding(5, 10, 5, 10);
		mContentEditor.setWebViewClient(mWebViewClient);
		mContentEditor.setOnClickImageTagListener(new RichEditor.OnClickImageTagListener() {
			@Override
			public void onClick(String imgUrl) {
				// With a known list, the viewer opens on the clicked image's index, and every
				// image in the list can be paged through.
				if (mUrls != null && mUrls.size() > 0) {
					mPosition = getCurrentClickPosition(imgUrl, mUrls);
					Intent intent = new Intent(LearningExperienceDetailActivity.this, ViewPagerImageActivity.class);
					intent.putStringArrayListExtra("image_list", mUrls);
					intent.putExtra("position", mPosition);
					startActivity(intent);
				} else {
					// Without a list, mUrls is overwritten with just the clicked URL, so later
					// clicks take the first branch with this one-item list.
					mUrls.clear();
					mUrls.add(imgUrl);
					mPosition = 0;
					Intent intent = new Intent(LearningExperienceDetailActivity.this, ViewPagerImageActivity.class);
					intent.putStringArrayListExtra("image_list", mUrls);
					intent.putExtra("position", mPosition);
					startActivity(intent);
				}
			}
		});

		mPushLayout = findViewById(R.id.detail_push_layout);
		sharedToRed = findViewById(R.id.shared_to_red);
		sharedOfImage = findViewById(R.id.image_sharing);
		cancel = findViewById(R.id.cancel);

		mTitleTv = findViewById(R.id.title);
		mSeePortrait = findViewById(R.id.see_portrait);
		mSharingTv = findViewById(R.id.sharing);
		mBackView = findViewById(R.id.back);

		mSharingTv.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		sharedToRed.setOnClickListener(this);
		sharedOfImage.setOnClickListener(this);
		cancel.setOnClickListener(this);
		mSeePortrait.setOnClickListener(this);
	}

	/**
	 * 获取当前点击多的图片的位置
	 */
	private int getCurrentClickPosition(String imageUrl, ArrayList<String> urls) {
		// Compares trimmed URLs and returns the first match, or 0 when nothing matches; for urls
		// ["a ", " b"] and imageUrl "b", index 1 is returned.
		int position = 0;
		for (int i = 0; i < urls.size(); i++) {
			String url = urls.get(i);
			if (!TextUtils.isEmpty(url) && url.trim().equals(imageUrl.trim())) {
				position = i;
				break;
			}
		}
		return position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				this.finish();
				break;
			//分享
			case R.id.sharing:
				// Toggles the share panel: showing it slides it up, and hiding it slides it down.
				if (mPushLayout != null && mPushLayout.getVisibility() != View.VISIBLE) {
					mPushLayout.setVisibility(View.VISIBLE);
					mPushLayout.startAnimation(mBottomToTopAnim);
				} else if (mPushLayout != null && mPushLayout.getVisibility() == View.VISIBLE) {
					mPushLayout.setVisibility(View.GONE);
					mPushLayout.startAnimation(mTopToBottomAnim);
				}
				break;
			//查看人像
			case R.id.see_portrait:
				//向RN发送通知
				sendMsgToRN("NativeEvent_LookPortrait");
				this.finish();
				break;
			//取消
			case R.id.cancel:
				hidePushLayout();
				break;
			//分享到红云
			case R.id.shared_to_red:
				hidePushLayout();
				// After a successful share in this screen, a notice dialog comes first, and
				// mHandler opens the picker two seconds later.
				if (isRedSharedSuccessed)
					showDialog();
				else
					toSelectSharedOrg();
				break;
			//图片分享
			case R.id.image_sharing:
				hidePushLayout();
				Intent intent = new Intent(LearningExperienceDetailActivity.this, SharedByImageActivity.class);
				// NEW_TASK lets the image-share screen start in a separate task; the extras pass
				// on the same summary data that this screen received.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("html", mContentHtml);
				intent.putExtra("summary_id", mSummaryId);
				intent.putExtra("summary_title", mTitle);
				intent.putExtra("org_id", mOrgId);
				intent.putExtra("push_status", mPushStatus);
				intent.putExtra("type", "show");
				startActivity(intent);
				break;
		}
	}

	//到选择组织页面
	private void toSelectSharedOrg() {
		Intent intent = new Intent(this, SelectSharedOrgActivity.class);
		intent.putExtra("org_id", mOrgId);
		// The chosen organisation comes back in onActivityResult under GET_RED_ORG_ID; the current
		// mOrgId is passed in as the starting value.
		startActivityForResult(intent, GET_RED_ORG_ID);
	}

	//隐藏分享面板
	private void hidePushLayout() {
		if (mPushLayout != null) {
			mPushLayout.setVisibility(View.GONE);
			mPushLayout.startAnimation(mTopToBottomAnim);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The panel is hidden for any OK result, but only the organisation picker's result goes on
		// to share.
		if (resultCode == RESULT_OK) {
			//关闭推送面板
			hidePushLayout();
			if (requestCode == GET_RED_ORG_ID) {
				// A result with no data stops the share without calling shareToRed.
				if (data == null)
					return;
				//获取到组织的id后，执行分享到红云操作
				mOrgId = data.getStringExtra("org_id");
				// The org_id from the picker has already replaced mOrgId, so shareToRed and the
				// next picker call both use it.
				shareToRed();
			}
		}
	}

	private void showDialog() {
		mDialog = new CommonDialogEtra(this);
		mDialog.setTitle(getResources().getString(R.string.friend_title));
		mDialog.setMessage(getResources().getString(R.string.last_success_shared));
		mDialog.setBtnLayoutVisible(false);
		mDialog.show();
		//延迟2秒关闭弹出框
		Message msg = Message.obtain();
		msg.what = MSG_HIDE_DIALOG;
		// Delayed by 2000 ms; handleMessage then dismisses mDialog and opens the picker.
		mHandler.sendMessageDelayed(msg, 2000);
	}

	//将文档推送到红云
	private void shareToRed() {
		// Posts the summary id, title and chosen organisation, the fixed type string and a
		// localised message, and reports through the observer below.
		LeaningSummarySubscribe.sharedToRed(mSummaryId, mTitle, mOrgId, "XXZJ", getResources().getString(R.string.shared_to_red_message), new DisposableObserver<ResponseBody>() {
			@Override
			public void onNext(ResponseBody responseBody) {
				try {
					// The body is read fully into a string once and then parsed as JSON.
					String result = responseBody.string();
					LogUtils.iTagSpaceParams(TAG, "shareToRed result" + result);
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject != null) {
						// Success needs a "success" key set to true; any other reply, or a parse
						// error caught below, leaves the flag false and shows no toast.
						if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
							AlertUtil.toastText(getResources().getString(R.string.share_success));
							//发送消息给rn
							sendMsgToRN("NativeEvent_LearnAddEnd");
							// From now on, a tap on share to red shows the notice dialog before
							// the picker opens.
							isRedSharedSuccessed = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(Throwable e) {
				// The HTTP status is logged only for HttpException; every error shows the same
				// failure toast.
				if (e instanceof HttpException) {
					HttpException exception = (HttpException) e;
					int httpCode = exception.code();
					LogUtils.iTagSpaceParams(TAG, "shareToRed errorCode==" + httpCode, exception.getMessage());
				}
				AlertUtil.toastText(getResources().getString(R.string.share_failed));
			}

			@Override
			public void onComplete() {
				// Hides the panel again when the request finishes without an error.
				hidePushLayout();
			}
		});
	}

	/**
	 * WebViewClient，带上token用okhttp加载webview的请求
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// WebView calls this older overload on versions before Lollipop, and here the default
			// leaves loading to WebView itself.
			return super.shouldInterceptRequest(view, url);
		}

		//使用okhttp接管网络请求
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			// The headers that WebView sent are copied onto the OkHttp request along with the URL.
			return getNewResponse(url, request.getRequestHeaders());
		}

		private WebResourceResponse getNewResponse(String url, Map<String, String> headers) {
			Response response = null;
			try {
				// A new OkHttpClient is built for every intercepted request, and the call runs
				// synchronously on WebView's request thread.
				OkHttpClient httpClient = new OkHttpClient();
				Request.Builder builder = new Request.Builder().url(url.trim());
				// The token goes to the app's own server alone, not to other hosts that the summary names.
				if (CommonUtils.isOwnServer(LearningExperienceDetailActivity.this, url)) {
					builder.addHeader("Authorization", (String) SharedPrefUtils.getParam(LearningExperienceDetailActivity.this, "token", ""));
				}
				// WebView's own headers are added after any Authorization header and sit alongside
				// it in the request.
				for (String key : headers.keySet()) {
					builder.addHeader(key, headers.get(key));
				}
				Request request = builder.build();
				response = httpClient.newCall(request).execute();
				// Takes the Content-Type header, or the body's top-level media type such as "text"
				// when the header is missing. For "text/html; charset=UTF-8", the charset is
				// removed and the part before ";" gives "text/html".
				String contentType = response.header("Content-Type", response.body().contentType().type());
				if (contentType.toLowerCase().contains("charset=utf-8")) {
					contentType = contentType.replaceAll("(?i)charset=utf-8", "");
				}
				if (contentType.contains(";")) {
					contentType = contentType.substring(0, contentType.indexOf(';')).trim();
				}
				// The encoding argument is the Content-Encoding header, or "utf-8" when it is
				// absent, and WebView reads the body stream directly.
				return new WebResourceResponse(contentType, response.header("Content-Encoding", "utf-8"), response.body().byteStream());
			} catch (Exception e) {
				if (response != null) {
					response.close();
				}
				// Returning null makes WebView load the URL itself, so a failed OkHttp call still
				// falls back to a normal load.
				return null;
			}
		}
	};

	/**
	 * 向RN发送消息
	 */
	public void sendMsgToRN(String msg) {
		// Sends the event name to React Native with an empty argument map.
		RNCommonModule.sendMsgToRN(msg, Arguments.createMap());
	}
}
