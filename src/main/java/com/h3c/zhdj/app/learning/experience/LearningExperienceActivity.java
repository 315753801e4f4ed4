/*
 * Lets the user write a study summary, or resume a draft, and send it to the server. initData
 * points HttpMethods at the stored server address, then requests the type list and, for a draft,
 * its saved fields. Both replies fill the form and may arrive in either order. Inserted pictures
 * are uploaded first and placed at the cursor as image spans that carry the returned URL. save
 * turns the content into HTML and either adds a new summary or edits mSummaryId with status DRAFT
 * or RELEASE; a successful save closes the screen.
 */
package com.h3c.zhdj.app.learning.experience;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.face.widget.ProgressDialog;
import com.h3c.zhdj.app.learning.experience.adapter.PushTypeAdapter;
import com.h3c.zhdj.app.learning.experience.bean.PushType;
import com.h3c.zhdj.app.netsubscribe.LeaningSummarySubscribe;
import com.h3c.zhdj.app.netutils.HttpMethods;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.LogUtils;
import com.h3c.zhdj.app.utils.SharedPrefUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习心得编辑：新建（type "add"），或打开草稿（type "show"，summary_id）继续编辑。
 * 标题、内容（插入的图片先上传，以 <img> 存入 html）、类型、分享的党组织；存草稿或发布。
 */
public class LearningExperienceActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LearningExperienceActivity";
    /**
     * Request codes for onActivityResult; they only need to differ from each other.
     */
    private static final int SELECT_ORG = 1;
    private static final int PICK_IMAGE = 2;
    /**
     * Sent as the status on save; the success toast also picks its text by comparing against
     * STATUS_DRAFT.
     */
    private static final String STATUS_DRAFT = "DRAFT";
    private static final String STATUS_RELEASE = "RELEASE";

    private EditText mThemeEdit;
    private EditText mContentEdit;
    private TextView mTypeTv;
    private TextView mOrgTv;
    private CheckBox mShareCheck;
    private RecyclerView mTypeList;
    private PushTypeAdapter mTypeAdapter;
    /**
     * Filled from the server and replaced wholesale on each successful type query; showTypeName
     * searches it.
     */
    private List<PushType> mTypes = new ArrayList<>();
    private ProgressDialog mProgressDialog;

    /**
     * Empty means a new summary: save then calls addSummary instead of editLeaningSummary, and
     * initData loads no draft.
     */
    private String mSummaryId = "";
    /**
     * Code of the chosen type, sent as-is on save; empty until it is picked or loaded from a
     * draft.
     */
    private String mType = "";
    /**
     * Org id sent on save; it comes from the intent, the draft, or SelectSharedOrgActivity's
     * result, whichever came last.
     */
    private String mOrgId = "";

    /**
     * 内容中的图片显示为占位图，html 中保留其地址
     */
    private Html.ImageGetter mImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // Called once for each img tag by fromHtml. Every source gets the same local
            // placeholder, and nothing is downloaded.
            Drawable drawable = ContextCompat.getDrawable(LearningExperienceActivity.this, R.mipmap.image_load_failed);
            // An ImageSpan draws at its drawable's bounds, so without them the picture would take
            // no space.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_experience);
        // initView must run first, because initData's replies write into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        mThemeEdit = findViewById(R.id.theme_edit);
        mContentEdit = findViewById(R.id.content_edit);
        mTypeTv = findViewById(R.id.summary_type);
        mOrgTv = findViewById(R.id.shared_org);
        mShareCheck = findViewById(R.id.share_check);
        mTypeList = findViewById(R.id.type_list);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.insert_image).setOnClickListener(this);
        findViewById(R.id.save_draft).setOnClickListener(this);
        findViewById(R.id.release).setOnClickListener(this);
        mTypeTv.setOnClickListener(this);
        mOrgTv.setOnClickListener(this);

        // One dialog shared by the draft load, the upload and the save; each shows it and
        // dismisses it in onError or onComplete.
        mProgressDialog = new ProgressDialog(this);
        mTypeAdapter = new PushTypeAdapter(this);
        mTypeList.setLayoutManager(new LinearLayoutManager(this));
        mTypeList.setAdapter(mTypeAdapter);
        // Picking a type stores its code for save, shows its name and hides the list; a null item
        // leaves the choice as it was but still hides the list.
        mTypeAdapter.setOnItemClickListener(new PushTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                PushType type = mTypeAdapter.getItem(position);
                if (type != null) {
                    mType = type.getPushTypeCode();
                    mTypeTv.setText(type.getPushTypeName());
                }
                mTypeList.setVisibility(View.GONE);
            }
        });
    }

    private void initData() {
        // Uses the server address stored under defaultUrl, or the built-in default when none is
        // stored; HttpMethods gets it with "/" appended, so a stored address A is passed as A/.
        String serverUrl = (String) SharedPrefUtils.getParam(this, "defaultUrl", "https://www.portal.example");
        HttpMethods.getInstance().init(getApplicationContext(), serverUrl + "/");

        Intent intent = getIntent();
        // Only type "show" resumes a draft; any other or missing type starts a blank summary with
        // empty ids.
        if (intent != null && "show".equals(intent.getStringExtra("type"))) {
            mSummaryId = intent.getStringExtra("summary_id");
            mThemeEdit.setText(intent.getStringExtra("summary_title"));
            String orgId = intent.getStringExtra("org_id");
            // Both a null extra and the text "null", in any case, leave mOrgId empty.
            if (orgId != null && !"null".equalsIgnoreCase(orgId)) {
                mOrgId = orgId;
            }
        }
        // The type list is always requested, and the draft only when "show" gave a non-empty
        // summary_id; since the replies can arrive in either order, both call showTypeName.
        querySummaryType();
        if (!TextUtils.isEmpty(mSummaryId)) {
            querySummary();
        }
    }

    private void querySummaryType() {
        LeaningSummarySubscribe.getSummaryType(new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody value) {
                try {
                    // string() consumes the body once; a parse error or a missing data array is
                    // only printed and leaves the previous list in place.
                    JSONObject result = new JSONObject(value.string());
                    if (result.optBoolean("success")) {
                        JSONArray data = result.getJSONArray("data");
                        mTypes.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            // optString turns a missing code or name into "", so showTypeName
                            // never compares against null.
                            mTypes.add(new PushType(item.optString("code"), item.optString("name")));
                        }
                        mTypeAdapter.refreshData(mTypes);
                        showTypeName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.iTagSpaceParams(TAG, "getSummaryType error " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Shows the name of the type whose code equals mType. With no match, for example before the
     * list arrives, the label is left unchanged; if codes repeat, the last match wins.
     */
    private void showTypeName() {
        for (PushType type : mTypes) {
            if (type.getPushTypeCode().equals(mType)) {
                mTypeTv.setText(type.getPushTypeName());
            }
        }
    }

    /**
     * 草稿：读出已存的内容
     */
    private void querySummary() {
        // The dialog stays up until onComplete or onError; a reply without success leaves the form
        // as it was.
        mProgressDialog.show();
        LeaningSummarySubscribe.queryLeaningSummary(mSummaryId, new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody value) {
                try {
                    JSONObject result = new JSONObject(value.string());
                    if (result.optBoolean("success")) {
                        JSONObject data = result.getJSONObject("data");
                        mThemeEdit.setText(data.optString("theme"));
                        // Passing mImageGetter turns each img tag into a placeholder span that
                        // keeps its src, which toHtml writes back out on save.
                        SpannableStringBuilder content = new SpannableStringBuilder(
                                Html.fromHtml(data.optString("content"), mImageGetter, null));
                        // fromHtml ends each paragraph with blank lines, which toHtml would save again
                        while (content.length() > 0 && content.charAt(content.length() - 1) == '\n') {
                            // For example, "a\n\n" loses both newlines and becomes "a"; empty
                            // content skips the loop.
                            content.delete(content.length() - 1, content.length());
                        }
                        mContentEdit.setText(content);
                        mType = data.optString("type");
                        // The type list may have arrived first, so the label is refreshed here as
                        // well.
                        showTypeName();
                        mShareCheck.setChecked(data.optBoolean("isShare"));
                        // A missing orgId becomes "", which means no org; the label changes only
                        // when orgName is non-empty.
                        mOrgId = data.optString("orgId");
                        if (!TextUtils.isEmpty(data.optString("orgName"))) {
                            mOrgTv.setText(data.optString("orgName"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                mProgressDialog.dismiss();
                AlertUtil.toastText(getResources().getString(R.string.learning_load_failed));
            }

            @Override
            public void onComplete() {
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.summary_type:
                // The same label both opens and closes the type list.
                mTypeList.setVisibility(mTypeList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.shared_org:
                Intent intent = new Intent(this, SelectSharedOrgActivity.class);
                intent.putExtra("org_id", mOrgId);
                startActivityForResult(intent, SELECT_ORG);
                break;
            case R.id.insert_image:
                // Any app that offers images can answer; the picked item's Uri comes back under
                // PICK_IMAGE.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
                break;
            case R.id.save_draft:
                save(STATUS_DRAFT);
                break;
            case R.id.release:
                save(STATUS_RELEASE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing for either request.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == SELECT_ORG) {
            mOrgId = data.getStringExtra("org_id");
            mOrgTv.setText(data.getStringExtra("org_name"));
            // Choosing an org also ticks the share box.
            mShareCheck.setChecked(true);
        } else if (requestCode == PICK_IMAGE && data.getData() != null) {
            uploadImage(data.getData());
        }
    }

    private void uploadImage(Uri uri) {
        try {
            // The whole picture is read into memory before the upload; any failure to open or read
            // it lands in the catch below and shows the failure toast.
            InputStream in = getContentResolver().openInputStream(uri);
            byte[] bytes = Okio.buffer(Okio.source(in)).readByteArray();
            in.close();
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), bytes);
            // Sent as the form field "file", named after the Uri's last path segment.
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", uri.getLastPathSegment(), body);
            // The dialog is shown only after the file has been read, so a read failure never
            // leaves it on screen.
            mProgressDialog.show();
            LeaningSummarySubscribe.uploadImage(part, new DisposableObserver<ResponseBody>() {
                @Override
                public void onNext(ResponseBody value) {
                    try {
                        JSONObject result = new JSONObject(value.string());
                        if (result.optBoolean("success")) {
                            // The returned data.url becomes the image's src; a reply without it
                            // throws into the catch, and nothing is inserted.
                            insertImage(result.getJSONObject("data").getString("url"));
                        } else {
                            AlertUtil.toastText(getResources().getString(R.string.learning_upload_failed));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    mProgressDialog.dismiss();
                    AlertUtil.toastText(getResources().getString(R.string.learning_upload_failed));
                }

                @Override
                public void onComplete() {
                    mProgressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AlertUtil.toastText(getResources().getString(R.string.learning_upload_failed));
        }
    }

    /**
     * 在光标处插入图片
     */
    private void insertImage(String url) {
        // The URL is HTML-escaped so a quote or & in it cannot break the tag; fromHtml then gives
        // a one-character span whose ImageSpan carries the URL.
        Spanned image = Html.fromHtml("<img src=\"" + TextUtils.htmlEncode(url) + "\">", mImageGetter, null);
        // getSelectionStart returns -1 when there is no selection, so in that case the picture
        // goes in at the start.
        int start = Math.max(mContentEdit.getSelectionStart(), 0);
        mContentEdit.getText().insert(start, image);
    }

    private void save(final String status) {
        // Only the title is required; content, type and org may be empty. Because the title is
        // trimmed, an all-space title counts as empty.
        String theme = mThemeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(theme)) {
            AlertUtil.toastText(getResources().getString(R.string.learning_theme_empty));
            return;
        }
        // toHtml writes each ImageSpan back as an img tag with its URL, so uploaded pictures
        // survive the round trip.
        String content = Html.toHtml(mContentEdit.getText());
        // The user id from shared preferences, or "" if none was ever stored.
        String user = (String) SharedPrefUtils.getParam(this, "userId", "");
        boolean shared = mShareCheck.isChecked();
        DisposableObserver<ResponseBody> observer = new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody value) {
                try {
                    JSONObject result = new JSONObject(value.string());
                    // On success the matching toast shows and the screen closes; otherwise the
                    // server's message is shown, or the generic failure text when there is none.
                    if (result.optBoolean("success")) {
                        AlertUtil.toastText(getResources().getString(STATUS_DRAFT.equals(status)
                                ? R.string.learning_draft_saved : R.string.learning_released));
                        finish();
                    } else {
                        AlertUtil.toastText(result.optString("message",
                                getResources().getString(R.string.learning_save_failed)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                mProgressDialog.dismiss();
                AlertUtil.toastText(getResources().getString(R.string.learning_save_failed));
            }

            @Override
            public void onComplete() {
                mProgressDialog.dismiss();
            }
        };
        mProgressDialog.show();
        // A non-empty mSummaryId, set from a resumed draft, edits that summary instead of adding a
        // new one.
        if (TextUtils.isEmpty(mSummaryId)) {
            LeaningSummarySubscribe.addSummary(user, theme, content, mType, shared, mOrgId, status, observer);
        } else {
            LeaningSummarySubscribe.editLeaningSummary(mSummaryId, user, theme, content, mType, shared, mOrgId,
                    status, observer);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request may still be pending when the screen closes; a dialog left showing on a
        // destroyed activity would leak its window.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
