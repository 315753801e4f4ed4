/*
 * Lets the user pick one organization from a list and returns its id and name to the caller as the
 * activity result. On create it adds a selected default entry with an empty id, then chains two
 * network calls: the user's own organization is fetched first, and its id is handed to the list
 * query through mHandler. The list query appends the server's entries to mOrgs, reselects the
 * entry matching the incoming org_id and gives mOrgs to the adapter. Taps then move the single
 * selection, the finish button returns the selected entry, and back closes without setting a
 * result.
 */
package com.h3c.zhdj.app.learning.experience;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.face.widget.ProgressDialog;
import com.h3c.zhdj.app.learning.experience.adapter.OrgAdapter;
import com.h3c.zhdj.app.learning.experience.bean.Organization;
import com.h3c.zhdj.app.netsubscribe.LeaningSummarySubscribe;
import com.h3c.zhdj.app.netutils.HttpMethods;
import com.h3c.zhdj.app.utils.LogUtils;
import com.h3c.zhdj.app.utils.SharedPrefUtils;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * 选择组织
 */
public class SelectSharedOrgActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LearningExperienceActivity";
    private static final int REQUEST_CODE = 1;
    private Intent resultIntent;

    private ImageView mBack;
    private TextView mFinish;
    private RecyclerView mOrgList;

    private Animation mTopToBottomAnim;
    private Animation mBottomToTopAnim;
    private OrgAdapter mOrgAdapter;
    /**
     * Holds the default entry at index 0 followed by the server entries. The adapter, the tap
     * handler and getReturnIntent all read this same list, and selection is stored in each
     * Organization's own flag.
     */
    private List<Organization> mOrgs = new ArrayList<>();

    /**
     * The id to preselect, taken from the org_id extra and replaced on every tap. "" stands for
     * the default entry.
     */
    private String mOrgId = "";
    private String mOrgName = "";

    /**
     * Filled by querySelfOrgInfo and passed to getOrgList. It stays "" when the response lacks a
     * successful data object with an orgId.
     */
    private String mMyselfOrgId = "";

    private String mServerUrl;

    private ProgressDialog mProgressDialog;

    private static final int GET_ORG_LIST = 1;

    /**
     * Created in a field initializer, so it is bound to the main thread's looper. Its only message
     * runs queryOrgList there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_ORG_LIST:
                    queryOrgList();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_shared_org);
        initView();
        initData();
    }

    private void initData() {
        // The stored base URL, or the fallback, gets a trailing slash before HttpMethods is
        // initialized. That initialization must happen before either query below is issued.
        mServerUrl = (String) SharedPrefUtils.getParam(this,
                "defaultUrl", "https://www.portal.example");
        mServerUrl = mServerUrl + "/";
        HttpMethods.getInstance().init(getApplicationContext(), mServerUrl);

        mProgressDialog = new ProgressDialog(this);

        Intent intent = getIntent();
        // The extra is ignored when it is absent or equals the text "null" in any letter case.
        // mOrgId then stays "" and the default entry remains selected.
        if (intent != null && intent.getStringExtra("org_id") != null
                && !"null".equalsIgnoreCase(intent.getStringExtra("org_id"))) {
            mOrgId = intent.getStringExtra("org_id");
        }
        // The default entry always sits first and starts selected. getReturnIntent maps its empty
        // id back to the default name.
        Organization orgAll = new Organization();
        orgAll.setOrgName(getResources().getString(R.string.default_org));
        orgAll.setOrgId("");
        orgAll.setSelected(true);
        mOrgs.add(orgAll);


        //我所在的组织
        querySelfOrgInfo();
    }

    /**
     * 查询自己所在的组织机构
     */
    private void querySelfOrgInfo() {
        // The dialog opened here is closed by whichever path ends the chain: a failure in this
        // lookup, or the completion of queryOrgList.
        mProgressDialog.show();

        LeaningSummarySubscribe.getMyselfOrgInfo(new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody value) {
                try {
                    String result = value.string();
                    LogUtils.iTagSpaceParams(TAG, "queryMySelfOrgList  result----" + result);
                    JSONObject resultObject = new JSONObject(result);
                    if (resultObject != null && resultObject.has("success")
                            && resultObject.getBoolean("success")) {
                        if (resultObject.has("data")) {
                            // "data" is read as a string and parsed again, so it must hold a JSON
                            // object. A parse failure lands in the catch, which closes the dialog
                            // and never requests the list.
                            String data = resultObject.getString("data");
                            JSONObject dataObject = new JSONObject(data);
                            if (dataObject != null && dataObject.has("orgId")) {
                                mMyselfOrgId = dataObject.getString("orgId");
                                LogUtils.iTagSpaceParams(TAG, "queryOrgList mMyselfOrgId----" + mMyselfOrgId);
                            }
                        }
                    }

                    // The list query runs once this lookup has answered, with mMyselfOrgId still ""
                    // when it found no org, so that its completion shows the entries and closes the
                    // dialog. Posting through mHandler moves that call onto the main thread.
                    Message msg = Message.obtain();
                    msg.what = GET_ORG_LIST;
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only HTTP status codes are logged. The list query is not issued on this path, so
                // the user sees no entries.
                if (e instanceof HttpException) {
                    int errorCode = ((HttpException) e).code();
                    LogUtils.iTagSpaceParams(TAG, "queryMySelfOrgList errorCode==" + errorCode);
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void queryOrgList() {
        // Server entries are appended after the default one. Entries that lack orgName or id keep
        // those fields unset.
        LeaningSummarySubscribe.getOrgList(mMyselfOrgId, new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody value) {
                try {
                    String result = value.string();
                    LogUtils.iTagSpaceParams(TAG, "queryOrgList  result----" + result);
                    JSONObject resultObject = new JSONObject(result);
                    if (resultObject != null && resultObject.has("success")
                            && resultObject.getBoolean("success")) {
                        if (resultObject.has("data")) {
                            LogUtils.iTagSpaceParams(TAG, "queryOrgList data----"
                                    + resultObject.getString("data"));

                            JSONArray dataArray = resultObject.getJSONArray("data");

                            if (dataArray != null) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.getJSONObject(i);
                                    Organization org = new Organization();
                                    if (object != null && object.has("orgName")) {
                                        org.setOrgName(object.getString("orgName"));
                                    }
                                    if (object != null && object.has("id")) {
                                        org.setOrgId(object.getString("id"));
                                    }
                                    mOrgs.add(org);
                                }

                                //设置选中状态
                                if (mOrgs != null && !TextUtils.isEmpty(mOrgId)) {
                                    for (Organization org : mOrgs) {
                                        if (org != null && mOrgId.equalsIgnoreCase(org.getOrgId())) {
                                            org.setSelected(true);
                                        } else {
                                            org.setSelected(false);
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

            @Override
            public void onError(Throwable e) {
                if (e instanceof HttpException) {
                    int resCode = ((HttpException) e).code();

                    LogUtils.iTagSpaceParams(TAG, "queryOrgList errorCode==" + resCode);
                }
                // A failure still runs the completion work, so the adapter gets the list gathered
                // so far and the dialog closes.
                onComplete();
            }

            @Override
            public void onComplete() {
                // The adapter receives mOrgs only here (also after a failed list query) and on item
                // clicks. Until then it shows nothing, not even the default entry.
                if (mOrgAdapter != null) {
                    mOrgAdapter.refreshData(mOrgs);
                    mOrgAdapter.notifyDataSetChanged();
                }

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves without calling setResult, so the caller receives no org_id or org_name.
            case R.id.back:
                finish();
                break;
            case R.id.finish:
                transferSelectResult();
                break;
            default:
                break;
        }
    }

    /**
     * The result intent is built from the current selection flags at the moment the finish button
     * is pressed.
     */
    private void transferSelectResult() {
        resultIntent = getReturnIntent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Takes the first selected entry in list order. Example: the selected default entry yields
     * org_id "" and org_name from R.string.default_org, while a server entry with id "7" and name
     * "X" yields "7" and "X". If no entry is selected, the intent carries no extras.
     */
    private Intent getReturnIntent() {
        Intent returnIntent = new Intent();
        if (mOrgs != null) {
            for (Organization org : mOrgs) {
                if (org != null) {
                    if (org.isSelected()) {
                        String orgId = org.getOrgId();
                        String orgName = org.getOrgName();

                        if (TextUtils.isEmpty(orgId)) {
                            returnIntent.putExtra("org_id", "");
                            returnIntent.putExtra("org_name", getResources()
                                    .getString(R.string.default_org));
                        } else {
                            returnIntent.putExtra("org_id", orgId);
                            returnIntent.putExtra("org_name", orgName);
                        }
                        break;
                    }
                }
            }
        }

        return returnIntent;
    }

    public void initView() {
        // Both animations are only loaded here.
        mTopToBottomAnim = AnimationUtils.loadAnimation(this, R.anim.trans_top_to_bottom);
        mBottomToTopAnim = AnimationUtils.loadAnimation(this, R.anim.trans_bottom_to_top);

        mBack = findViewById(R.id.back);
        mFinish = findViewById(R.id.finish);
        mOrgList = findViewById(R.id.org_list);

        mBack.setOnClickListener(this);
        mFinish.setOnClickListener(this);

        // The adapter starts empty and first receives mOrgs when queryOrgList completes.
        mOrgAdapter = new OrgAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mOrgList.setLayoutManager(layoutManager);
        mOrgList.setAdapter(mOrgAdapter);
        mOrgAdapter.setOnItemClickListener(new OrgAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Organization org = mOrgAdapter.getItem(position);
                if (org != null) {
                    // mOrgId follows the tap, so a list response that arrives afterwards reselects
                    // by this id.
                    mOrgId = org.getOrgId();
                    mOrgName = org.getOrgName();
                }

                // Selection follows the tapped entry itself, so entries sharing a name, or
                // lacking one, are told apart.
                for (Organization item : mOrgs) {
                    if (item != null && org != null && item == org) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                if (mOrgAdapter != null) {
                    // The adapter is handed the same list again so that it reflects the changed
                    // flags.
                    mOrgAdapter.refreshData(mOrgs);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity's reference to the entry list.
        if (mOrgs != null) {
            mOrgs = null;
        }

        if (mHandler != null) {
            // Pending GET_ORG_LIST messages are dropped so that queryOrgList cannot run after the
            // activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes the activity like the back button, again without a
        // result. For any other key the method returns false.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_BACK))) {
            finish();
            return true; //接下来不执行
        }
        return false;
    }
}
