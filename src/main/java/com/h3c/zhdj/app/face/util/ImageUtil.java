/*
 * Encodes a byte array as one Base64 string with no line breaks.
 */
package com.h3c.zhdj.app.face.util;

import android.util.Base64;

public class ImageUtil {

  public static String imageToBase64(byte[] data) {

    return Base64.encodeToString(data, Base64.NO_WRAP);
  }

}
