/*
 * Runs face sign-in for one activity. A FaceMtcnn fragment detects faces and passes a captured
 * bitmap back through the screenshot listener. The bitmap is posted to mHandler, which stops
 * detection, shows the image, then shrinks it, JPEG-encodes it and sends it as base64 to one of
 * two recognition requests. A returned uuid triggers a sign request: a normal sign closes the
 * page, while a repeated ("all") sign or any failure re-opens detection after one second. Every
 * step runs through mHandler message codes, and the listener is attached only 500 ms after each
 * new fragment is added.
 */
package com.h3c.zhdj.app.face;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.face.util.ImageUtil;
import com.h3c.zhdj.app.face.util.camera.CameraHelper;
import com.h3c.zhdj.app.netsubscribe.ActivitySubscribe;
import com.h3c.zhdj.app.netsubscribe.FaceSubscribe;
import com.h3c.zhdj.app.netutils.HttpMethods;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultListener;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultSub;
import com.h3c.zhdj.app.player.RNCommonModule;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.CommonFragmentDialog;
import com.h3c.zhdj.app.utils.LogUtils;
import com.h3c.zhdj.app.utils.SharedPrefUtils;
import com.h3c.zhdj.app.widget.ToastUtils;
import com.master.permissionhelper.PermissionHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceSignExtrActivity extends AppCompatActivity implements FaceMtcnn.ScreenshotBitmapListener {
    /**
     * 再次打开人脸服务
     */
    private static final int RE_OPEN_FACE_SERVICE = 1;
    /**
     * 开始人脸对比
     */
    private static final int RECOGNIZE = 2;
    /**
     * 有效签到，进行验证
     */
    private static final int VALID_SUCCESS = 3;
    /**
     * 结束页面
     */
    private static final int FINISH = 4;
    /**
     * 识别
     */
    private static final int START_RECOGNITION = 5;
    /**
     * 从人脸显示摄像头截图
     */
    private static final int GET_SCREEN_IMAGE = 6;
    /**
     * Requested together under request code 0. Detection starts without waiting for the answer.
     */
    private static String[] permissionArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Delay in milliseconds (1000) before detection re-opens after an outcome that does not close
     * the page.
     */
    private static final long RE_OPEN_DELAY_TIME = 1 * 1000;
    private CommonFragmentDialog mDialog;
    private PermissionHelper permissionHelper = null;
    /**
     * "all" in any letter case selects faceRepRecognise and repSign. Any other value, including
     * this empty default, selects faceRecognise and sign.
     */
    private String mSignType = "";

    private FragmentManager mFm;
    /**
     * The detection fragment currently in use. It is replaced on every startFaceCollecting and
     * removed by stopFaceCollecting.
     */
    private FaceMtcnn mFace;
    /**
     * Captured face, held from dealFaceImage until recognizeUser encodes it and clears it.
     */
    private Bitmap mBitmap;
    private ImageView mPersonIcon;
    private View mBackView;

    private String mActivityId;
    private AlphaAnimation mShowAnimation;
    /**
     * uuid from the latest successful recognition, read when VALID_SUCCESS is handled.
     */
    private String mUuid;
    private Integer cameraID = 1;
    private CameraHelper cameraHelper;
    private Camera.Size previewSize;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.face_sign_extr_layout);

        mFm = getSupportFragmentManager();

        //请求需要的权限
        permissionHelper = new PermissionHelper(this, permissionArray, 0);

        // Views are bound before initData, and the network base URL is set before any request can
        // be made.
        initView();
        initData();

        requestPermission();

        // Detection starts right after the permission request is issued, not after it is answered.
        startFaceCollecting();
    }

    private void requestPermission() {
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onIndividualPermissionGranted(@NotNull String[] grantedPermission) {
                // Only part of the set was granted, so the same permission array is requested
                // again.
                requestPermission();
            }

            @Override
            public void onPermissionDenied() {
                // Declined: not asked again at once, so that the user can leave the page.
            }

            @Override
            public void onPermissionDeniedBySystem() {
                // The system will not ask any more, so a dialog offers to open the app's settings
                // page.
                mDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_layout);
                mDialog.setDialogCancelable(true)
                        .setTitle(getResources().getString(R.string.good_hint))
                        .setContent(getResources().getString(R.string.permission_needed))
                        .setConfirm(getResources().getString(R.string.common_confirm))
                        .setCancel(getResources().getString(R.string.common_cancel))
                        .setInputVisible(false)
                        .setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
                            @Override
                            public void onCertainButtonClick() {
                                // Opens this app's details settings. If starting that throws, the
                                // general settings screen opens instead.
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                    ex.printStackTrace();
                                }
                                mDialog.dismiss();
                            }
                        }).setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        mDialog.dismiss();
                    }
                });

                mDialog.show(getSupportFragmentManager(), "face");
            }

        });
    }

    /**
     * 连续签到，签到后重新打开人脸识别
     *
     * @param uuid
     */
    private void repSign(String uuid) {
        // Uses the same payload as sign. Both outcomes re-open detection after RE_OPEN_DELAY_TIME,
        // so the page stays open for the next person. Success also sends the
        // "NativeEvent_FaceSignRefresh" event with an empty map to the React Native side.
        Map<String, String> map = new HashMap<>();
        map.put("activityId", mActivityId);
        map.put("type", "face");
        map.put("uuid", uuid);

        ActivitySubscribe.faceRepSign(map, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                RNCommonModule.faceSignSuccessToRN("NativeEvent_FaceSignRefresh", Arguments.createMap());
                ToastUtils.showText(getApplicationContext(), R.string.sign_success_and_next, Toast.LENGTH_LONG, true);
                //再次打开人脸识别界面
                Message message = Message.obtain();
                message.what = RE_OPEN_FACE_SERVICE;
                mHandler.sendMessageDelayed(message, RE_OPEN_DELAY_TIME);
            }

            @Override
            public void onFault(String errorMsg) {
                ToastUtils.showText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG, false);
                //再次打开人脸识别界面
                Message message = Message.obtain();
                message.what = RE_OPEN_FACE_SERVICE;
                mHandler.sendMessageDelayed(message, RE_OPEN_DELAY_TIME);
            }
        }));
    }

    private void initData() {
        //设置网络请求地址
        String baseUrl = (String) SharedPrefUtils.getParam(this, "defaultUrl", "https://app.example");
        baseUrl = baseUrl + "/";
        HttpMethods.getInstance().init(getApplicationContext(), baseUrl);

        //获取签到活动Id
        Bundle mBundle = getIntent().getExtras();
        // Without extras, mActivityId stays null and mSignType stays empty. An empty activityId
        // only shows a toast, and the page keeps running.
        if (mBundle != null) {
            mActivityId = mBundle.getString("activityId");
            mSignType = mBundle.getString("signType", "");
            LogUtils.iTagSpaceParams("",mActivityId, mSignType);
            if (TextUtils.isEmpty(mActivityId)) {
                AlertUtil.toastText(getResources().getString(R.string.not_find_activity));
                return;
            }
        }
    }

    private void initView() {
        mBackView = findViewById(R.id.iv_back);
        mPersonIcon = findViewById(R.id.face_icon);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detection is shut down before finishing so the fragment stops capturing.
                stopFaceCollecting();
                finish();
            }
        });
    }

    /**
     * A new FaceMtcnn fragment is added on every (re)open; the previous one was removed by
     * stopFaceCollecting.
     */
    private void startFaceCollecting() {
        mFace = new FaceMtcnn();
        // The commit runs asynchronously and allows state loss, so adding after state is saved
        // does not throw. startDetecting is called right after the commit is queued.
        FragmentTransaction transaction = mFm.beginTransaction();
        transaction.add(R.id.face_content, mFace);
        transaction.commitAllowingStateLoss();
        mFace.startDetecting();
        //保证fragemnt已经准备完成
        Message message = Message.obtain();
        message.what = START_RECOGNITION;
        mHandler.sendMessageDelayed(message, 500);
    }

    /**
     * Clearing the listener first ensures no further screenshots arrive while one image is being
     * recognised. The fragment is removed, so that fragments do not pile up over re-opens.
     */
    private void stopFaceCollecting() {
        // Guarded so the call does nothing when no fragment has been created.
        if(mFace != null) {
            FragmentTransaction transaction = mFm.beginTransaction();
            mFace.setScreenshotBitmapListener(null);
            mFace.shutdown();
            transaction.remove(mFace);
            transaction.commitAllowingStateLoss();
        }
    }

    /*

         * Runnable接口的实现

         */
    Runnable mRecognizeRun = new Runnable() {
        @Override
        public void run() {
            recognizeUser();
        }
    };

    /**
     * Downscales the captured bitmap with compressScale, encodes it as a JPEG at quality 100 and
     * converts it to base64. mBitmap is cleared before the request. The signType decides which
     * recognition request is sent.
     */
    private void recognizeUser() {
        //将bitmap转化为base64
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            String base64;
            Bitmap scaled = compressScale(mBitmap);
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, output);
            mBitmap = null;
            base64 = ImageUtil.imageToBase64(output.toByteArray());
            if (mSignType.equalsIgnoreCase("all")) {
                faceRepRecognise(base64);
            }else{
                faceRecognise(base64);
            }
        } catch (Exception e) {
            // Fallback path encodes the captured image at quality 50 instead of 100, in place of
            // whatever the failed attempt wrote.
            String base64;
            output.reset();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
            mBitmap = null;
            base64 = ImageUtil.imageToBase64(output.toByteArray());
            if (mSignType.equalsIgnoreCase("all")) {
                faceRepRecognise(base64);
            }else{
                faceRecognise(base64);
            }
        } finally {
            // The stream is closed in every case, and errors while closing are ignored.
            try {
                output.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Re-encodes bmp as a JPEG, reads only the width from that data, then decodes it again with an
     * integer sample size that brings the width near 200 px. For example, width 300 gives 1.5,
     * which rounds to 2. Width 150 gives 1, so the size is kept.
     */
    public static Bitmap compressScale(Bitmap bmp) {
        // 目标宽度
        int maxSize = 200;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer kilobytes, so re-encoding at quality 80 happens only from 1025 × 1024 =
        // 1,049,600 bytes upward.
        if (baos.toByteArray().length / 1024 > 1024) {
            // Reset baos
            baos.reset();
            // Write bmp, 80 quality
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }

        ByteArrayInputStream isBm  = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOp = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true,表示不加载图片到内存
        newOp.inJustDecodeBounds = true;
        // Only the bounds are read, so bmp1 is null here and just outWidth is used.
        Bitmap bmp1 = BitmapFactory.decodeStream(isBm, null, newOp);
        newOp.inJustDecodeBounds = false;
        int w = newOp.outWidth;
        // 设置缩放比例,
        int be;
        if (w > maxSize) {
            // Example: width 640 gives 640 / 200 = 3.2, which rounds to 3. The decoder applies
            // powers of two, so this decodes at half size, 320 px wide.
            be = Math.round((float) w / (float) maxSize);
        } else {
            be = 1;
        }
        // Keeps the sample size at least 1.
        if (be <= 0) {
            be = 1;
        }
        newOp.inSampleSize = be;// 设置采样率

        // A new stream is needed because the bounds pass consumed the first one.
        ByteArrayInputStream xbmp = new ByteArrayInputStream(baos.toByteArray());
        bmp1 = BitmapFactory.decodeStream(xbmp, null, newOp);

        // If decoding fails this is null, and the compress call in recognizeUser then throws and
        // goes to the quality-50 path.
        return bmp1;
    }

    /**
     * Success only proceeds when the response holds "uuid". A null map or one without that key
     * schedules a re-open instead.
     */
    private void faceRepRecognise(String base64) {
        // Unlike faceRecognise, this request also sends mActivityId with the image.
        FaceSubscribe.faceRepRecognise(base64, mActivityId, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                if(stringStringMap != null) {
                    JSONObject json = null;
                    try {
                        // The response map is wrapped in a JSONObject, and the uuid is read from
                        // it as a string.
                        json = new JSONObject(stringStringMap);
                        if(json.has("uuid")) {
                            mUuid = json.getString("uuid");
                            //识别成功，进行签到
                            Message message = Message.obtain();
                            message.what = VALID_SUCCESS;
                            mHandler.sendMessage(message);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // No uuid to sign: detection restarts as after a refusal.
                Message message = Message.obtain();
                message.what = RE_OPEN_FACE_SERVICE;
                mHandler.sendMessageDelayed(message, RE_OPEN_DELAY_TIME);
            }

            @Override
            public void onFault(String s) {
                // Shows the server's message, then detection restarts after the usual delay.
                ToastUtils.showText(getApplicationContext(), s, Toast.LENGTH_SHORT, false);
                Message message = Message.obtain();
                message.what = RE_OPEN_FACE_SERVICE;
                mHandler.sendMessageDelayed(message, RE_OPEN_DELAY_TIME);

            }
        }));
    }

    /**
     * 上传照片并且做人脸识别1：n
     * @param base64 照片base64编码
     */
    private void faceRecognise(String base64) {
        // Sends only the image. A response is handled exactly as in faceRepRecognise.
        FaceSubscribe.faceRecognise(base64, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                if(stringStringMap != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(stringStringMap);
                        if(json.has("uuid")) {
                            mUuid = json.getString("uuid");
                            //识别成功，进行签到
                            Message message = Message.obtain();
                            message.what = VALID_SUCCESS;
                            mHandler.sendMessage(message);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // No uuid to sign: detection restarts as after a refusal.
                Message message = Message.obtain();
                message.what = RE_OPEN_FACE_SERVICE;
                mHandler.sendMessageDelayed(message, RE_OPEN_DELAY_TIME);
            }

            @Override
            public void onFault(String s) {
                ToastUtils.showText(getApplicationContext(), s, Toast.LENGTH_SHORT, false);
                Message message = Message.obtain();
                message.what = RE_OPEN_FACE_SERVICE;
                mHandler.sendMessageDelayed(message, RE_OPEN_DELAY_TIME);
            }
        }));
    }

    /**
     * 人脸签到，成功后结束页面
     *
     * @param uuid 识别出的用户uuid
     */
    public void sign(String uuid) {
        // A successful sign notifies the React Native side and closes the page through FINISH. A
        // failed sign re-opens detection after the delay.
        Map<String, String> map = new HashMap<>();
        map.put("activityId", mActivityId);
        map.put("type", "face");
        map.put("uuid", uuid);

        ActivitySubscribe.faceSign(map, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {

                RNCommonModule.faceSignSuccessToRN("NativeEvent_FaceSignRefresh", Arguments.createMap());
                ToastUtils.showText(getApplicationContext(), R.string.sign_success, Toast.LENGTH_LONG, true);
                Message message = Message.obtain();
                message.what = FINISH;
                mHandler.sendMessage(message);

            }

            @Override
            public void onFault(String errorMsg) {
                ToastUtils.showText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG, false);
                //再次打开人脸识别界面
                Message message = Message.obtain();
                message.what = RE_OPEN_FACE_SERVICE;
                mHandler.sendMessageDelayed(message, RE_OPEN_DELAY_TIME);
            }
        }));

    }

    /**
     * Created as a field during construction, so it is bound to the main thread. Every UI change
     * and every step of the flow is run here in message order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A request answered after the page was left opens and signs nothing.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case RE_OPEN_FACE_SERVICE:
                    // Clears the previous capture before a new fragment starts detecting.
                    mPersonIcon.setImageBitmap(null);
                    mPersonIcon.setVisibility(View.INVISIBLE);
                    startFaceCollecting();
                    break;
                case RECOGNIZE:
                    // Posting the runnable lets the current message finish before encoding starts.
                    mHandler.post(mRecognizeRun);
                    break;
                case VALID_SUCCESS:
                    if (mSignType.equalsIgnoreCase("all")){
                        // Uses the uuid stored by the recognition callback just before this
                        // message was sent.
                        repSign(mUuid);
                    }else {
                        sign(mUuid);
                    }
                    break;
                case FINISH:
                    finish();
                    break;
                case  START_RECOGNITION:
                    // Attaches this activity as the listener on the current fragment. Attaching is
                    // skipped when no fragment exists.
                    if(mFace != null) {
                        mFace.setScreenshotBitmapListener(FaceSignExtrActivity.this);
                    }
                    break;
                case GET_SCREEN_IMAGE:
                    // A null bitmap is ignored, and detection keeps running.
                    Bitmap bitmap = (Bitmap)msg.obj;
                    //收到人脸截图
                    if(bitmap != null) {
                        dealFaceImage(bitmap);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending re-open, recognition and runnable messages. Network answers that arrive
        // later are stopped by the isFinishing check.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // Forwards the result so the PermissionHelper callback in requestPermission fires.
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onScreenshotBitmap(Bitmap bitmap) {

        //在handle中处理人脸数据
        Message message = Message.obtain();
        message.obj = bitmap;
        message.what = GET_SCREEN_IMAGE;
        mHandler.sendMessage(message);
    }

    /**
     * Stops detection first so no further bitmaps arrive while this one is recognised. It then
     * shows the image with a scale animation and queues RECOGNIZE after 400 ms.
     */
    private void dealFaceImage(Bitmap bitmap) {
        //1：得到bitmap之后，停止人脸识别
        stopFaceCollecting();

        //2：拿到bitmap之后显示在imageView上
        mBitmap = bitmap;
        mPersonIcon.setImageBitmap(mBitmap);
        mPersonIcon.setVisibility(View.VISIBLE);
        Animation scale = AnimationUtils.loadAnimation(this, R.anim.scale);
        scale.setFillAfter(true);
        mPersonIcon.startAnimation(scale);

        //3：开始对比图片
        ToastUtils.showProgessText(getApplicationContext(), getResources().getString(R.string.comparing), Toast.LENGTH_LONG);

        Message message = Message.obtain();
        message.what = RECOGNIZE;
        mHandler.sendMessageDelayed(message, 400);
    }
}
