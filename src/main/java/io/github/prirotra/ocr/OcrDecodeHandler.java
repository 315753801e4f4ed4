/*
 * Decodes camera preview frames handed to it as NV21 byte arrays, with the frame width in arg1 and
 * the height in arg2, and runs ID-card OCR on them for the card side chosen at construction. Each
 * frame becomes a JPEG-decoded bitmap that is then scaled. For the face side, the native library
 * must find a face lying fully inside a FaceRegion before OCR runs; the emblem side goes straight
 * to OCR. handleResult needs an unbroken run of qualified frames lasting at least one second
 * before it posts success to the activity's handler, and every other frame produces a failure
 * message.
 */
package io.github.prirotra.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.face.frame.image.util.ImageFrame;
import com.facefr.region.FaceRegion;
import com.facefr.so.InvokeSoLib;
import com.facefr.so.struct.OFRect;

import io.github.prirotra.iddetect.IDDetectGo;
import io.github.prirotra.iddetect.R;
import io.github.prirotra.iddetect.model.IDCard;
import io.github.prirotra.iddetect.util.BmpUtil;

import java.io.ByteArrayOutputStream;

/**
 * 实现OCR识别 Decode Handler
 */
final class OcrDecodeHandler extends Handler {

	private final OcrCameraActivity activity;

	/**
	 * Once cleared by the quit message, every later message is ignored, including decode requests
	 * still queued.
	 */
	private boolean running = true;
	/**
	 * Compared against the two IDCardEnum values; any other value matches neither branch, so every
	 * frame ends as a failure.
	 */
	private int idCardType = 0;
	/**
	 * Reused for every frame; setBitmap refreshes the data, width and height passed to the native
	 * face search.
	 */
	private ImageFrame faceDetector = new ImageFrame();
	private Bitmap bitmap = null;

	OcrDecodeHandler(OcrCameraActivity activity, int type) {
		this.activity = activity;
		idCardType = type;
		// The native library is set up only for the face side, and only when it is not already
		// initialized.
		if (idCardType == IDCardEnum.FaceEmblem.getValue()) {
			if (InvokeSoLib.getInstance() != null
					&& !InvokeSoLib.getInstance().IsInit()) {
				InvokeSoLib.getInstance().Init();
			}
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		if (message.what == R.id.ocr_decode) {
			decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.ocr_quit) {
			running = false;
			// Quits the looper of the thread this message is handled on, which ends message
			// delivery to this handler.
			Looper.myLooper().quit();
		}
	}

	/**
	 * Compresses the whole frame to JPEG at quality 100 and decodes it back; returns null if
	 * compression fails, decoding fails or anything throws.
	 */
	private Bitmap yuvToBitmap(byte[] data, int width, int height) {

		YuvImage image = null;
		ByteArrayOutputStream baos = null;
		try {
			 image = new YuvImage(data, ImageFormat.NV21, width, height, null);

			 baos = new ByteArrayOutputStream(data.length);
			if (!image.compressToJpeg(new Rect(0, 0, width, height), 100, baos)) {
				return null;
			}

			byte[] rawImage = baos.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0,
					rawImage.length, options);
			if (bitmap != null) {
				// With an identity matrix, createBitmap applies no rotation or scaling.
				Matrix matrix = new Matrix();
				return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void decodeFrame(byte[] data, int width, int height) {

		try {
			bitmap = yuvToBitmap(data, width, height);
			// If scaling throws, bitmap keeps the unscaled result from yuvToBitmap; if conversion
			// returned null, both branches below are skipped.
			bitmap = BmpUtil.getScaleBitmap(bitmap, 800, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 tells handleResult that no attempt was made, so the current match streak is neither
		// advanced nor reset.
		int iReturn = -1;
		boolean isQualified = false;
		IdentityInfo info = new IdentityInfo();
		if(idCardType == IDCardEnum.FaceEmblem.getValue()){
			if (bitmap != null) {
				faceDetector.setBitmap(bitmap);
				OFRect faceRect = new OFRect();
				try {
					if (InvokeSoLib.getInstance() != null) {
						iReturn = InvokeSoLib.getInstance().getFacePosSyc(
								faceDetector.getData(), faceDetector.getWidth(),
								faceDetector.getHeight(), faceRect);
                        //提高判定标准
                        if(iReturn == 0) {
                            // The face rectangle must lie entirely within the region built from
                            // the bitmap size; otherwise iReturn stays 0 with isQualified false,
                            // and the streak is reset.
                            FaceRegion region = new FaceRegion(faceDetector.getWidth(),faceDetector.getHeight());
                            if(faceRect.iTop >= region.getTop() && faceRect.iRight <= region.getRight()
                                    && faceRect.iLeft >= region.getLeft() && faceRect.iBottom <= region.getBottom()){

                                Bitmap ocrBitmap = BmpUtil.clipOcrBitmap(bitmap);
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                ocrBitmap.compress(Bitmap.CompressFormat.JPEG,
                                        100, out);
                                IDCard idCard = IDDetectGo.getInstance().detect(activity,out.toByteArray());
                                System.out.println("idCard///////"+idCard);
                                // A front-side read counts only when a card number came back.
                                if (idCard != null && !TextUtils.isEmpty(idCard.getCardNo())) {
                                    info.setAddress(idCard.getAddress());
                                    info.setBirthday(idCard.getBirth());
                                    info.setCertid(idCard.getCardNo());
                                    info.setName(idCard.getName());
                                    info.setFork(idCard.getEthnicity());
                                    info.setSex(idCard.getSex());
                                    info.setType(IDCardEnum.FaceEmblem);
                                    isQualified = true;
                                }
                            }
                        }

                        System.out.println( "isQualified///////"+isQualified+" iReturn////"+iReturn);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (idCardType == IDCardEnum.NationalEmblem.getValue() && bitmap != null) {

			// The emblem side has no face check and goes straight to cropping and OCR.
			Bitmap ocrBitmap = BmpUtil.clipOcrBitmap(bitmap);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ocrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			IDCard idCard = IDDetectGo.getInstance().detect(activity,
					out.toByteArray());
            System.out.println("idCard///////"+idCard);
			if (idCard != null) {
				if (!TextUtils.isEmpty(idCard.getAuthority())
						&& !TextUtils.isEmpty(idCard.getPeriod())) {
					info.setIssue_authority(idCard.getAuthority());
					info.setVaild_priod(idCard.getPeriod());
					isQualified = true;
				}
				// Any non-null result counts as an attempt, so a result missing the authority or
				// the period resets the streak; a null result leaves -1 and keeps it.
				iReturn = 0;
			}
		}
		boolean ret = handleResult(iReturn, isQualified, info);
		// Frames inside the one-second window return false as well, so a failure message is sent
		// for them too.
		if (!ret) {
			if (activity.getHandler() != null) {
				activity.getHandler().sendEmptyMessage(R.id.ocr_face_decode_failed);
			}
		}
	}

	/**
	 * Time of the first qualified frame in the current streak.
	 */
	long firstMatchTime = 0;
	private int missCount = 0;
	/**
	 * Number of consecutive qualified frames; a frame with iReturn below zero does not break the
	 * run.
	 */
	private int matchCount = 0;

	/**
	 * 判断业务逻辑是否已经完成，true完成，false未完成.
	 *
	 */
	public boolean handleResult(int iReturn, boolean isQualified,
			IdentityInfo info) {
		// A negative iReturn skips both branches and only counts a miss.
		if (iReturn >= 0) {
			if (iReturn == 0 && isQualified) {
				missCount = 0;
				matchCount += 1;
				if (matchCount == 1) {
					firstMatchTime = System.currentTimeMillis();
					if (activity.getHandler() != null) {
						activity.getHandler().sendEmptyMessage(R.id.ocr_decoding);
					}
				}
				// Example: a qualified frame at t=0 sends ocr_decoding and returns false, one at
				// 600 ms also returns false, and one at 1050 ms posts ocr_decode_succeeded with
				// that frame's info and returns true.
				if (System.currentTimeMillis() - firstMatchTime >= 1 * 1000) {
					Message message = Message.obtain(activity.getHandler(),
							R.id.ocr_decode_succeeded, info);
					message.sendToTarget();
					return true;
				}
			} else {
				// When a run of at least one match breaks, the activity is told once with
				// ocr_face_decode_move before the count resets.
				if (matchCount > 0) {
					activity.getHandler().sendEmptyMessage(R.id.ocr_face_decode_move);
				}
				matchCount = 0;
			}
		}
		missCount += 1;
		return false;
	}
}
