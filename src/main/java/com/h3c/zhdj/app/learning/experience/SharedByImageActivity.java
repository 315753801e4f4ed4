/*
 * Turns a study summary into a shareable long image. HTML from the launching Intent is shown in a
 * rich-text editor inside a scroll view, next to a QR code built from a cid that SharedUtil
 * stores. The cid is read from storage first and then refreshed from the server. A changed value
 * is stored and the QR code is redrawn. Saving and the image share targets render the scroll view
 * into mBitmap through generateBitmap, write it with CommonUtils.savePicture and pass the file
 * path on. The "red" target instead posts the summary ids to the server and, on success, sends an
 * event to the React Native side.
 */
package com.h3c.zhdj.app.learning.experience;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.netsubscribe.LeaningSummarySubscribe;
import com.h3c.zhdj.app.player.RNCommonModule;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.CommonFragmentDialog;
import com.h3c.zhdj.app.utils.CommonUtils;
import com.h3c.zhdj.app.utils.LogUtils;
import com.h3c.zhdj.app.utils.ShareFileUtils;
import com.h3c.zhdj.app.utils.SharedUtil;
import com.h3c.zhdj.app.utils.TimeUtils;
import com.h3c.zhdj.app.utils.ZxingUtils;
import com.h3c.zhdj.app.widget.richeditor.RichEditor;
import com.h3c.zhdj.app.widget.richeditor.RichEditorNew;
import com.h3c.zhdj.app.widget.richeditor.common.Utils;
import com.master.permissionhelper.PermissionHelper;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class SharedByImageActivity extends AppCompatActivity implements View.OnClickListener {


    private static final String TAG = "SharedByImageActivity";
    private ImageView mErCodeImage, mBackView;
    private TextView mSharingTv, mSaveTv;
    private LinearLayout mContentLayout, mDownloadingLayout;
    private ScrollView mScrollContent;

    private View popShareView;
    private PopupWindow popupWindow;
    /**
     * Cached render of the page, assigned only inside generateBitmap. Share targets reuse it when
     * it is non-null, while saving always re-renders. A share made after a save therefore sends
     * the saved image.
     */
    private Bitmap mBitmap = null;
    private RichEditorNew mContentEditor;
    /**
     * mOrgId and mPushStatus stay empty unless the matching extra is non-empty. mTitle and
     * mSummaryId take the extras as they come, so they can be null. mCid starts null until
     * generateDownloadErImage reads storage.
     */
    private String mTitle = "", mSummaryId = "", mOrgId = "", mPushStatus = "", mCid;

    private PermissionHelper permissionHelper = null;
    private static String[] permissionArray = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private CommonFragmentDialog mDialog;
    /**
     * Image URLs taken from the loaded HTML in document order and handed to the viewer. The list
     * is replaced wholesale once extraction runs.
     */
    private ArrayList<String> mUrls = new ArrayList<>();
    private int mPosition;
    private Handler mHandler = new Handler();
    /**
     * Kept so onDestroy can dispose the cid request and stop its callback from touching views
     * after the page is gone.
     */
    private DisposableObserver<ResponseBody> mCidObserver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_by_image);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String html = intent.getStringExtra("html");
            if (!TextUtils.isEmpty(html)) {
                // Adds a style to every img tag so images are capped at the editor width and keep
                // their proportions. For example, "<img src=a>" becomes "<img
                // style=\"max-width:100%;height:auto\" src=a>".
                String paletteHtml = html.replace("<img", "<img style=\"max-width:100%;height:auto\"");
                mContentEditor.loadRichEditorCode(paletteHtml);
                // Posted to the main queue, so extraction runs only after onCreate returns. A tap
                // before then finds mUrls empty and falls back to a one-image list.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUrls.clear();
                        // Parsed from the same styled markup the editor shows, so a tapped URL can
                        // be matched against this list.
                        mUrls = Utils.getHtmlImagesList(paletteHtml);
                    }
                });
            } else {
                // With no HTML the editor is hidden, mUrls stays empty and no image tap can occur.
                mContentEditor.setVisibility(View.GONE);
            }

            mTitle = intent.getStringExtra("summary_title");
            mSummaryId = intent.getStringExtra("summary_id");
            if (!TextUtils.isEmpty(intent.getStringExtra("org_id"))) {
                mOrgId = intent.getStringExtra("org_id");
            }
            if (!TextUtils.isEmpty(intent.getStringExtra("push_status"))) {
                mPushStatus = intent.getStringExtra("push_status");
            }

        }
        // Draws the QR code from the stored cid at once. getCid may replace it later if the server
        // reports a different cid.
        generateDownloadErImage();
        getCid();
    }

    private void generateDownloadErImage() {
        // Re-read from storage on every call, so the redraw after getCid stores a new value uses
        // that value. Later comparisons in getCid use it too.
        mCid = SharedUtil.getInstance().getCid();
        // An empty cid leaves the image view untouched, so no QR code is shown.
        if (!TextUtils.isEmpty(mCid)) {
            // Produces a 90x90 pixel QR image that encodes a fixed prefix followed by the cid.
            Bitmap qrBitmap = ZxingUtils.createQRImage("https://portal.example/v1/app/" + mCid, 90, 90);
            mErCodeImage.setImageBitmap(qrBitmap);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void initView() {
        // Request code 0. Results come back through onRequestPermissionsResult, which forwards
        // them to this helper.
        permissionHelper = new PermissionHelper(this, permissionArray, 0);
        requestPermission();

        mContentEditor = findViewById(R.id.content_editor);
        mContentEditor.setEditorFontColor(Color.BLACK);
        mContentEditor.setPadding(5, 10, 5, 0);
        // A tapped image opens the viewer with the full image list and the index of the tapped
        // image.
        mContentEditor.setOnClickImageTagListener(new RichEditor.OnClickImageTagListener() {
            @Override
            public void onClick(String url) {
                if (mUrls != null && mUrls.size() > 0) {
                    mPosition = getCurrentClickPosition(url, mUrls);
                    Intent intent = new Intent(SharedByImageActivity.this, ViewPagerImageActivity.class);
                    intent.putStringArrayListExtra("image_list", mUrls);
                    intent.putExtra("position", mPosition);
                    startActivity(intent);
                } else {
                    // Fallback used when extraction has not run yet or found no images: the viewer
                    // gets a one-item list holding only the tapped URL.
                    mUrls.clear();
                    mUrls.add(url);
                    mPosition = 0;
                    Intent intent = new Intent(SharedByImageActivity.this, ViewPagerImageActivity.class);
                    intent.putStringArrayListExtra("image_list", mUrls);
                    intent.putExtra("position", mPosition);
                    startActivity(intent);
                }
            }
        });
        mErCodeImage = findViewById(R.id.er_code_image);
        mSharingTv = findViewById(R.id.sharing);
        mSaveTv = findViewById(R.id.save_image);
        mBackView = findViewById(R.id.back);

        mDownloadingLayout = findViewById(R.id.downloading_layout);
        mScrollContent = findViewById(R.id.scroll_layout);

        mSharingTv.setOnClickListener(this);
        mSaveTv.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        initSharePopWindow();
    }


    /**
     * Scans linearly and compares trimmed strings. Empty entries are skipped, the first match wins
     * when there are duplicates, and no match gives 0. For example, list ["a", " b "] with url "b"
     * returns 1.
     */
    private int getCurrentClickPosition(String url, ArrayList<String> listPhotos) {
        int position = 0;
        for (int j = 0; j < listPhotos.size(); j++) {
            String content = listPhotos.get(j);
            if (!TextUtils.isEmpty(content) && content.trim().equals(url.trim())) {
                position = j;
                break;
            }
        }
        return position;
    }

    private void requestPermission() {
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied() {
                // Declined: the page goes on without the permission, and is not asked again.
            }

            @Override
            public void onIndividualPermissionGranted(@NotNull String[] grantedPermission) {

                // Calls request again with the same callback so that handling continues for the
                // rest of permissionArray after a partial grant.
                requestPermission();
            }

            @Override
            public void onPermissionDeniedBySystem() {
                // Reached when the system will no longer show its own prompt. The dialog offers to
                // open the settings screen instead.
                mDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_layout)
                        .setDialogCancelable(true)
                        .setTitle(getResources().getString(R.string.good_hint))
                        .setContent(getResources().getString(R.string.please_open_storage_permission))
                        .setConfirm(getResources().getString(R.string.common_confirm))
                        .setCancel(getResources().getString(R.string.common_cancel))
                        .setInputVisible(false)
                        .setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
                            @Override
                            public void onCertainButtonClick() {

                                // If the app-details settings screen cannot be opened, the catch
                                // falls back to the general settings screen. The dialog is
                                // dismissed in both cases.
                                try {
                                    Intent intent = new Intent();
                                    //下面这种方案是直接跳转到当前应用的设置界面。
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", SharedByImageActivity.this.getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                    e.printStackTrace();
                                }

                                mDialog.dismiss();
                            }
                        }).setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
                            @Override
                            public void onCancelClick() {
                                mDialog.dismiss();
                            }
                        });
                mDialog.show(getSupportFragmentManager(), "shareimage");

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionHelper fire the callbacks registered in requestPermission.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }



    /**
     * Expects a response of the form {"success":true,"data":...}. "data" is read with getString
     * and parsed again, so a nested object or a JSON string both work. A missing key or a false
     * success leaves the stored cid and QR code as they are. Parse failures are caught and
     * printed.
     */
    public void getCid(){
        LeaningSummarySubscribe.getCid(mCidObserver = new DisposableObserver<ResponseBody>() {
            @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onNext(ResponseBody value) {
                try {
                    String data = value.string();
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject != null){
                        if(jsonObject.has("success")){
                            if(jsonObject.getBoolean("success")){
                                if(jsonObject.has("data")){
                                    String s = jsonObject.getString("data");
                                    JSONObject object = new JSONObject(s);
                                    if(object != null){
                                        if(object.has("cid")){
                                            String dataCid = object.getString("cid");
                                            // Only a changed cid is stored and redrawn. For
                                            // example, with "A" stored and "B" from the server,
                                            // "B" is saved and generateDownloadErImage reads "B"
                                            // back.
                                            if(!(dataCid.equals(mCid))){
                                                SharedUtil.getInstance().setCid(dataCid);
                                                generateDownloadErImage();
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the QR code drawn from the stored cid stays in place.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void initSharePopWindow() {
        popShareView = LayoutInflater.from(this).inflate(R.layout.popuwindow_sharing_layout, null);

        RelativeLayout wechatRl = popShareView.findViewById(R.id.sharing_to_wechat_layout);
        RelativeLayout momentsRl = popShareView.findViewById(R.id.sharing_to_wechat_moments_layout);
        RelativeLayout qqRl = popShareView.findViewById(R.id.sharing_to_qq_layout);
        RelativeLayout weiboRl = popShareView.findViewById(R.id.sharing_to_weibo_layout);
        RelativeLayout redRl = popShareView.findViewById(R.id.sharing_to_red_layout);
        TextView cancel = popShareView.findViewById(R.id.cancel);
        // Popup items and page buttons share this activity as listener, so all their ids are
        // handled in one switch in onClick.
        cancel.setOnClickListener(this);
        wechatRl.setOnClickListener(this);
        momentsRl.setOnClickListener(this);
        qqRl.setOnClickListener(this);
        weiboRl.setOnClickListener(this);
        redRl.setOnClickListener(this);

        popupWindow = new PopupWindow(popShareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // PopupWindow needs a background drawable for setOutsideTouchable to dismiss the popup on
        // an outside tap.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sharing:
                popupWindow.showAtLocation(popShareView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.save_image:
                // Always re-renders so the saved file matches the current layout. This also
                // refreshes mBitmap for later shares.
                mBitmap = generateBitmap();
                // The file name comes from the current time to the second, so two saves within the
                // same second get the same name.
                String path = CommonUtils.savePicture(mBitmap, TimeUtils.getSystemTime("yyyy_MM_dd_HH:mm:ss"));
                Toast.makeText(SharedByImageActivity.this, "已保存到:" + path, Toast.LENGTH_LONG).show();
                break;

            case R.id.cancel:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.sharing_to_wechat_layout:
                // generateBitmap assigns mBitmap itself, so its return value is not needed here.
                if (mBitmap == null) {
                    generateBitmap();
                }
                // Every image share target writes to the same "toChatImage" name, so each share
                // replaces the previous file.
                String toChatPath = CommonUtils.savePicture(mBitmap, "toChatImage");
                ShareFileUtils.shareImageToWeChat(SharedByImageActivity.this, toChatPath);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.sharing_to_wechat_moments_layout:
                if (mBitmap == null) {
                    generateBitmap();
                }
                String toMomentsPath = CommonUtils.savePicture(mBitmap, "toChatImage");
                ShareFileUtils.shareImageToWeChatFriend(SharedByImageActivity.this, toMomentsPath);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.sharing_to_red_layout:
                onSharingToRedClicked();
                break;
            case R.id.sharing_to_qq_layout:
                if (mBitmap == null) {
                    generateBitmap();
                }
                String toQQPath = CommonUtils.savePicture(mBitmap, "toChatImage");
                ShareFileUtils.shareImageToQQ(SharedByImageActivity.this, toQQPath);
                break;
            case R.id.sharing_to_weibo_layout:
                if (mBitmap == null) {
                    generateBitmap();
                }
                String toWeiboPath = CommonUtils.savePicture(mBitmap, "toChatImage");
                ShareFileUtils.shareImageToWeibo(SharedByImageActivity.this, toWeiboPath);
                break;
        }
    }

    private void onSharingToRedClicked() {
        if (mBitmap == null) {
            generateBitmap();
        }
        shareToRed();
    }

    private void shareToRed() {
        // Sends the summary id, title, org id, a fixed code and a message string to the server;
        // the rendered bitmap is not sent. A response with success false or missing shows nothing.
        LeaningSummarySubscribe.sharedToRed(mSummaryId, mTitle, mOrgId, "XXZJ", getResources().getString(R.string.shared_to_red_message), new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody value) {
                try {
                    String data = value.string();
                    LogUtils.iTagSpaceParams(TAG, "shareToRed result" + data);

                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject != null) {
                        if (jsonObject.has("success")) {
                            if (jsonObject.getBoolean("success")) {
                                AlertUtil.toastText(getResources().getString(R.string.share_success));
                                // Fires the NativeEvent_LearnAddEnd event to the React Native side
                                // with an empty payload.
                                sendMsgToRN("NativeEvent_LearnAddEnd");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof retrofit2.HttpException) {

                    int code = ((retrofit2.HttpException) e).code();
                }
                AlertUtil.toastText(getResources().getString(R.string.share_failed));
                // In RxJava onError and onComplete are exclusive, so calling onComplete here
                // reuses its popup dismissal on failure.
                onComplete();
            }

            @Override
            public void onComplete() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCidObserver != null) {
            mCidObserver.dispose();
        }
    }

    public void sendMsgToRN(String eventName) {
        WritableMap map = Arguments.createMap();
        RNCommonModule.sendMsgToRN(eventName, map);
    }

    /**
     * Description: 根据scrollView生成生成bitmap
     */
    private Bitmap generateBitmap() {
        // Width starts at the scroll view's own width and grows to the widest child. Height is the
        // sum of the children's heights, so content beyond the visible area is included. For
        // example, one 1080x4000 child gives a 1080x4000 bitmap. Called before layout, both sizes
        // are 0 and Bitmap.createBitmap throws IllegalArgumentException.
        int width = mScrollContent.getWidth();
        int height = 0;
        for (int i = 0; i < mScrollContent.getChildCount(); i++) {
            int childWidth = mScrollContent.getChildAt(i).getWidth();
            if (childWidth > width) {
                width = childWidth;
            }

            height = height + mScrollContent.getChildAt(i).getHeight();
            // RGB_565 has no alpha and a new bitmap starts black, so children are painted white to
            // keep transparent areas from rendering black. The white background stays on the live
            // views afterwards.
            mScrollContent.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));

        }
        // RGB_565 uses 2 bytes per pixel, so 1080x4000 takes about 8.6 MB.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(mBitmap);
        mScrollContent.draw(canvas);
        return mBitmap;
    }
}
