/*
 * Runs camera OCR on an ID card as soon as the screen is created and passes the recognised ID
 * number to the React Native side. onCreate asks for the camera permission, shows a toast if the
 * camera is not usable, and still opens the OCR camera for the face side with request code 1001.
 * The face and back buttons reopen the OCR camera for either side. onActivityResult reads the
 * returned IdentityInfo, sends its certid through RNCommonModule.sendIdCardToRN and finishes the
 * activity whatever the result was. A plain denial asks for the permission again, while a denial
 * by the system shows a dialog that leads to the settings screens.
 */
package com.h3c.zhdj.app.id;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.player.RNCommonModule;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.CommonFragmentDialog;
import com.h3c.zhdj.app.utils.CommonUtils;
import com.master.permissionhelper.PermissionHelper;

import io.github.prirotra.ocr.IDCardEnum;
import io.github.prirotra.ocr.IdentityInfo;
import io.github.prirotra.ocr.OcrCameraActivity;

import org.jetbrains.annotations.NotNull;

public class IDCardRecogniseActivity extends AppCompatActivity implements View.OnClickListener {

  TextView btnFace;
  TextView btnBack;
  TextView idResult;
  ImageView idImageView;
  /**
   * Starts empty, so the confirm branch in onClick rejects it until an OCR result has set it.
   */
  String idcard = "";
  TextView confirm;
  private IdentityInfo identityInfo;
  public CommonFragmentDialog mDialog;
  private PermissionHelper permissionHelper = null;
  private static String[] permissionArray = new String[]{Manifest.permission.CAMERA};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_id_card_recognise_layout);
    // Request code 0; onRequestPermissionsResult hands the system's answer back to this helper,
    // which then calls the callback below.
    permissionHelper = new PermissionHelper(this, permissionArray, 0);
    initView();
    requestPermission();
    // Only a warning: the OCR camera below is opened whether or not this check passes.
    if (!CommonUtils.isCameraUseable()) {
      AlertUtil.toastText(getResources().getString(R.string.please_open_camera));
    }
    // Request code 1001 is the value onActivityResult tests for.
    OcrCameraActivity.open(this, IDCardEnum.FaceEmblem, 1001);
  }

  private void initView() {
    btnFace = findViewById(R.id.btn_face);
    btnBack = findViewById(R.id.btn_back);
    idResult = findViewById(R.id.id_result);
    idImageView = findViewById(R.id.id_image_view);
    confirm = findViewById(R.id.confirm);

    btnFace.setOnClickListener(this);
    btnBack.setOnClickListener(this);
    confirm.setOnClickListener(this);
    // The confirm button starts hidden; onClick still handles it through the shared listener.
    confirm.setVisibility(View.GONE);
  }

  private void requestPermission() {
    permissionHelper.request(new PermissionHelper.PermissionCallback() {
      @Override
      public void onPermissionGranted() {

      }

      @Override
      public void onIndividualPermissionGranted(@NotNull String[] grantedPermission) {
        // Asks again after a partial grant, so the prompt returns until every permission in
        // permissionArray is settled.
        requestPermission();
      }

      @Override
      public void onPermissionDenied() {
        // A plain denial asks again at once, so the prompt keeps coming back until it is granted
        // or the system denies it.
        requestPermission();
      }

      @Override
      public void onPermissionDeniedBySystem() {
        // When the helper reports a denial by the system, a dialog explains that the permission is
        // needed and offers to open settings.
        mDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_layout).setDialogCancelable(true)
            .setTitle(getResources().getString(R.string.good_hint))
            .setContent(getResources().getString(R.string.should_allow_permission_using_normally))
            .setConfirm(getResources().getString(R.string.common_confirm))
            .setCancel(getResources().getString(R.string.common_cancel))
            .setInputVisible(false)
            .setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
              @Override
              public void onCertainButtonClick() {
                // Tries this app's own details page first; if starting it throws, it falls back to
                // the general settings screen.
                try {
                  Intent intent = new Intent();
                  intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                  intent.setData(Uri.fromParts("package", IDCardRecogniseActivity.this.getPackageName(), null));
                  startActivity(intent);
                } catch (Exception e) {
                  Intent intent = new Intent(Settings.ACTION_SETTINGS);
                  startActivity(intent);
                  e.printStackTrace();
                }
                // The dialog is dismissed after either settings path has been started.
                mDialog.dismiss();
              }
            })
            .setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
              @Override
              public void onCancelClick() {
                mDialog.dismiss();
              }
            });
        mDialog.show(getSupportFragmentManager(), "idcard");

      }
    });
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (permissionHelper != null) {
      permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other result code or request code also finishes, so cancelling the OCR camera closes
    // this screen too.
    if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
      identityInfo = (IdentityInfo) data.getSerializableExtra(OcrCameraActivity.OCR_IDENTITYINFO);
      if (identityInfo != null) {
        idcard = identityInfo.getCertid();
        // The ID number goes to React Native before the toast and before finish, so the toast
        // appears over whichever screen comes next.
        RNCommonModule.sendIdCardToRN(idcard);
        AlertUtil.toastText(idcard);
      }
      finish();
    }else{
      finish();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_face:
        OcrCameraActivity.open(this, IDCardEnum.FaceEmblem, 1001);
        break;
      case R.id.btn_back:
        OcrCameraActivity.open(this, IDCardEnum.NationalEmblem, 1001);
        break;
      case R.id.confirm:
        // Only a non-empty ID number is forwarded; otherwise a toast asks for it and the screen
        // stays open.
        if (TextUtils.isEmpty(idcard)) {
          AlertUtil.toastText(getResources().getString(R.string.id_not_allow_null));
          return;
        }
        RNCommonModule.sendIdCardToRN(idcard);
        this.finish();
        break;
    }
  }
}
