/*
 * Shows a spinning loading image while it logs the stored user into NemoSDK and then dials a call.
 * onViewCreated first runs initialization, which turns the activity's "params" extra into an
 * ActivityParam, stores it in GlobalData and points HttpMethods at the stored base URL. It then
 * reads the user id and name from shared preferences and starts an external-account login. On
 * success, the callback publishes a Roster for the local user, asks for camera and microphone
 * permissions, and places either the live call or the plain call described by the parameter. On
 * failure it only shows a toast and logs the error code.
 */
package com.h3c.zhdj.app.xy;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.log.L;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.ainemo.sdk.otf.ConnectNemoCallback;
import com.ainemo.sdk.otf.LoginResponseData;
import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.Roster;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.bean.ActivityParam;
import com.h3c.zhdj.app.netutils.HttpMethods;
import com.h3c.zhdj.app.utils.GlobalData;
import com.h3c.zhdj.app.utils.JSONUtils;
import com.h3c.zhdj.app.utils.SharedPrefUtils;
import com.h3c.zhdj.app.utils.StringUtils;

import java.lang.ref.WeakReference;

public class InitCall extends Fragment {

    private static final String TAG = "InitCall";

    private ImageView loadingImage;
    private NemoSDK nemoSDK = NemoSDK.getInstance();

    /**
     * Empty until onViewCreated fills them from shared preferences; the success callback later
     * reads mUserName as the roster device name.
     */
    private String mUserId = "";
    private String mUserName = "";

    /**
     * Stays null when the intent's params cannot be converted; a successful login then dials
     * nothing.
     */
    private ActivityParam param;

    /**
     * The login callback may arrive after the activity is gone, so it is held weakly and checked
     * before use.
     */
    private WeakReference<Activity> mActivity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loading, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Captured here because getActivity() returns null once the fragment is detached, which
        // can happen before the callback runs.
        mActivity = new WeakReference<>(getActivity());
        loadingImage = view.findViewById(R.id.cell_state_loading);
        Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        loadingImage.startAnimation(rotate);

        // Must run before the login starts, because the success callback reads the param it sets.
        initialization(view);

        // Both fall back to "" when nothing was stored, and those empty values are still passed to
        // the login.
        mUserId = (String) SharedPrefUtils.getParam(getActivity(), "userId", "");
        mUserName = (String) SharedPrefUtils.getParam(getActivity(), "userName", "");
        // The cleaned name is used both as the login display name and as the roster device name.
        mUserName = StringUtils.removeSpecialChar(mUserName);
        nemoSDK.loginExternalAccount(mUserName, mUserId,
                new ConnectNemoCallback() {
                    @Override
                    public void onFailed(int errorCode) {
                        // The toast is skipped if the activity has been collected. It is posted to
                        // the UI thread because a Toast must be shown from there.
                        if (mActivity.get() != null) {
                            mActivity.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mActivity.get(),
                                            "获取信息失败，请稍后重试！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                        L.e(TAG, "使用小鱼账号登录失败，错误码：" + errorCode);
                    }

                    @Override
                    public void onSuccess(LoginResponseData loginResponseData, boolean b) {
                        Roster roster = new Roster();
                        // The login user id is narrowed with an (int) cast, so a value outside int
                        // range would not survive unchanged.
                        roster.setParticipantId((int) loginResponseData.getUserId());
                        roster.setDeviceName(mUserName);
                        // Stored in GlobalData so code outside this fragment can read the local
                        // participant's id and name.
                        GlobalData.getInstance().setRoster(roster);

                        // ActivityCompat.requestPermissions is asynchronous, so the call below is
                        // placed without waiting for the user's answer.
                        checkPermission();
                        L.i(TAG, "匿名登录成功，号码为：" + loginResponseData.getCallNumber());

                        // Live mode dials the live number and password. Otherwise the plain call
                        // number and password are used. Without a param nothing is dialled.
                        if (param != null && param.isXyLive()) {
                            NemoSDK.getInstance().makeCall(param.getLiveNumber(), param.getLivePassword());

                            // Uses the same number that was just dialled.
                            NemoSDK.getInstance().getRecordingUri(param.getLiveNumber());
                        } else if (param != null) {
                            String callNumber = param.getCallNumber();
                            NemoSDK.getInstance().makeCall(callNumber, param.getPassword());

                            NemoSDK.getInstance().getRecordingUri(callNumber);
                        }
                    }

                    @Override
                    public void onNetworkTopologyDetectionFinished(LoginResponseData loginResponseData) {
                        L.i(TAG, "net detect onNetworkTopologyDetectionFinished 2");
                    }
                });

        super.onViewCreated(view, savedInstanceState);
    }

    private void initialization(View view) {
        String params = getActivity().getIntent().getStringExtra("params");
        param = JSONUtils.paramToActivityParam(GlobalData.getInstance().getParam(), params);
        // An early return leaves both the global param and HttpMethods as they were.
        if (param == null) {
            return;
        }
        GlobalData.getInstance().setParam(param);
        String defaultUrl = (String) SharedPrefUtils.getParam(getActivity(), "defaultUrl", "http://www.portal.example");
        defaultUrl = defaultUrl + "/";
        HttpMethods.getInstance().init(getActivity(), defaultUrl);
    }

    private void checkPermission() {
        // Both permissions missing leads to one request for both. Only audio missing requests
        // audio, only camera missing requests camera, and nothing is requested when both are
        // granted. Every request uses request code 0.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0);
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }
            else if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
            }
        }
    }

}
