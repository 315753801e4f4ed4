/*
 * Gathers independent static helpers for images, the camera, server URLs and display titles; none
 * of them keeps state, so they can be called in any order. Bitmaps flow through two paths: one
 * writes a bitmap to a JPEG file under a "zhdj" folder in external storage and returns its path,
 * and the other rescales a bitmap to a target width through an in-memory JPEG round trip. The
 * server check reads the saved "defaultUrl" preference on every call, and the camera probe opens
 * and releases the device each time it runs. A null bitmap or context gives an empty string or
 * null rather than an exception.
 */
package com.h3c.zhdj.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;

import com.h3c.zhdj.app.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.HttpUrl;

/**
 * 常用工具类
 * <p>
 * 集合了一些小的常用工具函数,自行浏览
 * 
 */

public class CommonUtils {

    /**
     * 保存图片到本地
     * @param bm
     * @param bitName
     * @return
     */
    public static String savePicture(Bitmap bm, String bitName) {
        // A null bitmap returns an empty string without touching storage, so callers can test for
        // "" before using the result as a path.
        if (bm == null) {
            return "";
        }
        File file = null;
        //获取SDCard指定目录下
        File sdCardDir = new File(Environment.getExternalStorageDirectory(), "zhdj");
        // mkdirs also creates any missing parent folders; its boolean result is not checked, so a
        // failure here only shows up later as an IOException when the file is created or opened.
        if (!sdCardDir.exists()) { //若不存在，创建目录
            sdCardDir.mkdirs();
        }
        // The name gets ".jpg" appended, so a bitName of "photo" targets zhdj/photo.jpg; an
        // existing file with that name is overwritten, because FileOutputStream is opened without
        // append.
        file = new File(sdCardDir, bitName + ".jpg");
        BufferedOutputStream outStream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            outStream = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 is the JPEG maximum, so the file favours fidelity over size; any
            // transparency in the bitmap is not kept, since JPEG has no alpha channel.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            // On IOException only the stack trace is printed and the method still returns the
            // file's path, so a returned path does not by itself show that the image was written.
            e.printStackTrace();
        } finally {
            // The finally block closes the stream as well, so it is released even when
            // createNewFile, compress or flush throws before the close in the try block is
            // reached.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Absolute path of the target file, for example the external storage root followed by
        // /zhdj/photo.jpg for bitName "photo".
        return file.getAbsolutePath();
    }

    /**
     * Whether url lies on the app's own server (the scheme, host and port of the stored
     * defaultUrl), the only server that is sent the user's token.
     */
    public static boolean isOwnServer(Context context, String url) {
        // The saved base URL is read on every call with "" as its default; an empty or malformed
        // value parses to null, which makes the method return false.
        HttpUrl server = HttpUrl.parse((String) SharedPrefUtils.getParam(context, "defaultUrl", ""));
        // url must be non-null, since trim() is called on it; trimming lets a link with stray
        // surrounding spaces still parse.
        HttpUrl target = HttpUrl.parse(url.trim());
        // resolve("/") drops the path, query and fragment and keeps each URL's root, so the
        // comparison is on scheme, host and port. HttpUrl lowercases the host and fills in the
        // scheme's default port, so an http URL without a port matches one with port 80, while the
        // same host over https or on another port does not.
        return server != null && target != null && server.resolve("/").equals(target.resolve("/"));
    }

    /**
     * Reports whether the camera can be opened and configured right now by actually opening it.
     * The result is false when no camera exists, another client holds it, or access is refused,
     * because in each of these cases Camera.open returns null or throws.
     */
    public static boolean isCameraUseable() {
        Camera camera = null;
        boolean canUse = false;
        try {
            camera = Camera.open();
            // Writing back the camera's own parameters forces a round trip to the driver, so a
            // camera that opens but cannot be configured also counts as unusable. A null from
            // Camera.open fails here with an exception that the empty catch swallows.
            camera.setParameters(camera.getParameters());
            canUse = true;
        } catch (Exception e) {
        }
        // The camera is released on both outcomes, so the probe does not keep it locked against
        // the screen that uses it next.
        if (camera != null) {
            camera.release();
        }
        return canUse;
    }

    /**
     * 大屏展示活动在安卓端的名称
     *
     * @param context
     * @param dramaNo
     * @return
     */
    public static String getDramaDisplayTitle(Context context, int dramaNo) {
        // Without a context no resources can be read, so an empty string is returned instead.
        if (context == null) {
            return "";
        }
        // Each case n from 0 to 199 returns string resource drama_(n+1): dramaNo 0 gives drama_1,
        // and dramaNo 5 gives drama_6. The numbers are zero-based while the resource names start
        // at 1, so a new entry needs both a case and a matching resource.
        switch (dramaNo) {
            case 0:
                return context.getResources().getString(R.string.drama_1);
            case 1:
                return context.getResources().getString(R.string.drama_2);
            case 2:
                return context.getResources().getString(R.string.drama_3);
            case 3:
                return context.getResources().getString(R.string.drama_4);
            case 4:
                return context.getResources().getString(R.string.drama_5);
            case 5:
                return context.getResources().getString(R.string.drama_6);
            case 6:
                return context.getResources().getString(R.string.drama_7);
            case 7:
                return context.getResources().getString(R.string.drama_8);
            case 8:
                return context.getResources().getString(R.string.drama_9);
            case 9:
                return context.getResources().getString(R.string.drama_10);
            case 10:
                return context.getResources().getString(R.string.drama_11);
            case 11:
                return context.getResources().getString(R.string.drama_12);
            case 12:
                return context.getResources().getString(R.string.drama_13);
            case 13:
                return context.getResources().getString(R.string.drama_14);
            case 14:
                return context.getResources().getString(R.string.drama_15);
            case 15:
                return context.getResources().getString(R.string.drama_16);
            case 16:
                return context.getResources().getString(R.string.drama_17);
            case 17:
                return context.getResources().getString(R.string.drama_18);
            case 18:
                return context.getResources().getString(R.string.drama_19);
            case 19:
                return context.getResources().getString(R.string.drama_20);
            case 20:
                return context.getResources().getString(R.string.drama_21);
            case 21:
                return context.getResources().getString(R.string.drama_22);
            case 22:
                return context.getResources().getString(R.string.drama_23);
            case 23:
                return context.getResources().getString(R.string.drama_24);
            case 24:
                return context.getResources().getString(R.string.drama_25);
            case 25:
                return context.getResources().getString(R.string.drama_26);
            case 26:
                return context.getResources().getString(R.string.drama_27);
            case 27:
                return context.getResources().getString(R.string.drama_28);
            case 28:
                return context.getResources().getString(R.string.drama_29);
            case 29:
                return context.getResources().getString(R.string.drama_30);
            case 30:
                return context.getResources().getString(R.string.drama_31);
            case 31:
                return context.getResources().getString(R.string.drama_32);
            case 32:
                return context.getResources().getString(R.string.drama_33);
            case 33:
                return context.getResources().getString(R.string.drama_34);
            case 34:
                return context.getResources().getString(R.string.drama_35);
            case 35:
                return context.getResources().getString(R.string.drama_36);
            case 36:
                return context.getResources().getString(R.string.drama_37);
            case 37:
                return context.getResources().getString(R.string.drama_38);
            case 38:
                return context.getResources().getString(R.string.drama_39);
            case 39:
                return context.getResources().getString(R.string.drama_40);
            case 40:
                return context.getResources().getString(R.string.drama_41);
            case 41:
                return context.getResources().getString(R.string.drama_42);
            case 42:
                return context.getResources().getString(R.string.drama_43);
            case 43:
                return context.getResources().getString(R.string.drama_44);
            case 44:
                return context.getResources().getString(R.string.drama_45);
            case 45:
                return context.getResources().getString(R.string.drama_46);
            case 46:
                return context.getResources().getString(R.string.drama_47);
            case 47:
                return context.getResources().getString(R.string.drama_48);
            case 48:
                return context.getResources().getString(R.string.drama_49);
            case 49:
                return context.getResources().getString(R.string.drama_50);
            case 50:
                return context.getResources().getString(R.string.drama_51);
            case 51:
                return context.getResources().getString(R.string.drama_52);
            case 52:
                return context.getResources().getString(R.string.drama_53);
            case 53:
                return context.getResources().getString(R.string.drama_54);
            case 54:
                return context.getResources().getString(R.string.drama_55);
            case 55:
                return context.getResources().getString(R.string.drama_56);
            case 56:
                return context.getResources().getString(R.string.drama_57);
            case 57:
                return context.getResources().getString(R.string.drama_58);
            case 58:
                return context.getResources().getString(R.string.drama_59);
            case 59:
                return context.getResources().getString(R.string.drama_60);
            case 60:
                return context.getResources().getString(R.string.drama_61);
            case 61:
                return context.getResources().getString(R.string.drama_62);
            case 62:
                return context.getResources().getString(R.string.drama_63);
            case 63:
                return context.getResources().getString(R.string.drama_64);
            case 64:
                return context.getResources().getString(R.string.drama_65);
            case 65:
                return context.getResources().getString(R.string.drama_66);
            case 66:
                return context.getResources().getString(R.string.drama_67);
            case 67:
                return context.getResources().getString(R.string.drama_68);
            case 68:
                return context.getResources().getString(R.string.drama_69);
            case 69:
                return context.getResources().getString(R.string.drama_70);
            case 70:
                return context.getResources().getString(R.string.drama_71);
            case 71:
                return context.getResources().getString(R.string.drama_72);
            case 72:
                return context.getResources().getString(R.string.drama_73);
            case 73:
                return context.getResources().getString(R.string.drama_74);
            case 74:
                return context.getResources().getString(R.string.drama_75);
            case 75:
                return context.getResources().getString(R.string.drama_76);
            case 76:
                return context.getResources().getString(R.string.drama_77);
            case 77:
                return context.getResources().getString(R.string.drama_78);
            case 78:
                return context.getResources().getString(R.string.drama_79);
            case 79:
                return context.getResources().getString(R.string.drama_80);
            case 80:
                return context.getResources().getString(R.string.drama_81);
            case 81:
                return context.getResources().getString(R.string.drama_82);
            case 82:
                return context.getResources().getString(R.string.drama_83);
            case 83:
                return context.getResources().getString(R.string.drama_84);
            case 84:
                return context.getResources().getString(R.string.drama_85);
            case 85:
                return context.getResources().getString(R.string.drama_86);
            case 86:
                return context.getResources().getString(R.string.drama_87);
            case 87:
                return context.getResources().getString(R.string.drama_88);
            case 88:
                return context.getResources().getString(R.string.drama_89);
            case 89:
                return context.getResources().getString(R.string.drama_90);
            case 90:
                return context.getResources().getString(R.string.drama_91);
            case 91:
                return context.getResources().getString(R.string.drama_92);
            case 92:
                return context.getResources().getString(R.string.drama_93);
            case 93:
                return context.getResources().getString(R.string.drama_94);
            case 94:
                return context.getResources().getString(R.string.drama_95);
            case 95:
                return context.getResources().getString(R.string.drama_96);
            case 96:
                return context.getResources().getString(R.string.drama_97);
            case 97:
                return context.getResources().getString(R.string.drama_98);
            case 98:
                return context.getResources().getString(R.string.drama_99);
            case 99:
                return context.getResources().getString(R.string.drama_100);
            case 100:
                return context.getResources().getString(R.string.drama_101);
            case 101:
                return context.getResources().getString(R.string.drama_102);
            case 102:
                return context.getResources().getString(R.string.drama_103);
            case 103:
                return context.getResources().getString(R.string.drama_104);
            case 104:
                return context.getResources().getString(R.string.drama_105);
            case 105:
                return context.getResources().getString(R.string.drama_106);
            case 106:
                return context.getResources().getString(R.string.drama_107);
            case 107:
                return context.getResources().getString(R.string.drama_108);
            case 108:
                return context.getResources().getString(R.string.drama_109);
            case 109:
                return context.getResources().getString(R.string.drama_110);
            case 110:
                return context.getResources().getString(R.string.drama_111);
            case 111:
                return context.getResources().getString(R.string.drama_112);
            case 112:
                return context.getResources().getString(R.string.drama_113);
            case 113:
                return context.getResources().getString(R.string.drama_114);
            case 114:
                return context.getResources().getString(R.string.drama_115);
            case 115:
                return context.getResources().getString(R.string.drama_116);
            case 116:
                return context.getResources().getString(R.string.drama_117);
            case 117:
                return context.getResources().getString(R.string.drama_118);
            case 118:
                return context.getResources().getString(R.string.drama_119);
            case 119:
                return context.getResources().getString(R.string.drama_120);
            case 120:
                return context.getResources().getString(R.string.drama_121);
            case 121:
                return context.getResources().getString(R.string.drama_122);
            case 122:
                return context.getResources().getString(R.string.drama_123);
            case 123:
                return context.getResources().getString(R.string.drama_124);
            case 124:
                return context.getResources().getString(R.string.drama_125);
            case 125:
                return context.getResources().getString(R.string.drama_126);
            case 126:
                return context.getResources().getString(R.string.drama_127);
            case 127:
                return context.getResources().getString(R.string.drama_128);
            case 128:
                return context.getResources().getString(R.string.drama_129);
            case 129:
                return context.getResources().getString(R.string.drama_130);
            case 130:
                return context.getResources().getString(R.string.drama_131);
            case 131:
                return context.getResources().getString(R.string.drama_132);
            case 132:
                return context.getResources().getString(R.string.drama_133);
            case 133:
                return context.getResources().getString(R.string.drama_134);
            case 134:
                return context.getResources().getString(R.string.drama_135);
            case 135:
                return context.getResources().getString(R.string.drama_136);
            case 136:
                return context.getResources().getString(R.string.drama_137);
            case 137:
                return context.getResources().getString(R.string.drama_138);
            case 138:
                return context.getResources().getString(R.string.drama_139);
            case 139:
                return context.getResources().getString(R.string.drama_140);
            case 140:
                return context.getResources().getString(R.string.drama_141);
            case 141:
                return context.getResources().getString(R.string.drama_142);
            case 142:
                return context.getResources().getString(R.string.drama_143);
            case 143:
                return context.getResources().getString(R.string.drama_144);
            case 144:
                return context.getResources().getString(R.string.drama_145);
            case 145:
                return context.getResources().getString(R.string.drama_146);
            case 146:
                return context.getResources().getString(R.string.drama_147);
            case 147:
                return context.getResources().getString(R.string.drama_148);
            case 148:
                return context.getResources().getString(R.string.drama_149);
            case 149:
                return context.getResources().getString(R.string.drama_150);
            case 150:
                return context.getResources().getString(R.string.drama_151);
            case 151:
                return context.getResources().getString(R.string.drama_152);
            case 152:
                return context.getResources().getString(R.string.drama_153);
            case 153:
                return context.getResources().getString(R.string.drama_154);
            case 154:
                return context.getResources().getString(R.string.drama_155);
            case 155:
                return context.getResources().getString(R.string.drama_156);
            case 156:
                return context.getResources().getString(R.string.drama_157);
            case 157:
                return context.getResources().getString(R.string.drama_158);
            case 158:
                return context.getResources().getString(R.string.drama_159);
            case 159:
                return context.getResources().getString(R.string.drama_160);
            case 160:
                return context.getResources().getString(R.string.drama_161);
            case 161:
                return context.getResources().getString(R.string.drama_162);
            case 162:
                return context.getResources().getString(R.string.drama_163);
            case 163:
                return context.getResources().getString(R.string.drama_164);
            case 164:
                return context.getResources().getString(R.string.drama_165);
            case 165:
                return context.getResources().getString(R.string.drama_166);
            case 166:
                return context.getResources().getString(R.string.drama_167);
            case 167:
                return context.getResources().getString(R.string.drama_168);
            case 168:
                return context.getResources().getString(R.string.drama_169);
            case 169:
                return context.getResources().getString(R.string.drama_170);
            case 170:
                return context.getResources().getString(R.string.drama_171);
            case 171:
                return context.getResources().getString(R.string.drama_172);
            case 172:
                return context.getResources().getString(R.string.drama_173);
            case 173:
                return context.getResources().getString(R.string.drama_174);
            case 174:
                return context.getResources().getString(R.string.drama_175);
            case 175:
                return context.getResources().getString(R.string.drama_176);
            case 176:
                return context.getResources().getString(R.string.drama_177);
            case 177:
                return context.getResources().getString(R.string.drama_178);
            case 178:
                return context.getResources().getString(R.string.drama_179);
            case 179:
                return context.getResources().getString(R.string.drama_180);
            case 180:
                return context.getResources().getString(R.string.drama_181);
            case 181:
                return context.getResources().getString(R.string.drama_182);
            case 182:
                return context.getResources().getString(R.string.drama_183);
            case 183:
                return context.getResources().getString(R.string.drama_184);
            case 184:
                return context.getResources().getString(R.string.drama_185);
            case 185:
                return context.getResources().getString(R.string.drama_186);
            case 186:
                return context.getResources().getString(R.string.drama_187);
            case 187:
                return context.getResources().getString(R.string.drama_188);
            case 188:
                return context.getResources().getString(R.string.drama_189);
            case 189:
                return context.getResources().getString(R.string.drama_190);
            case 190:
                return context.getResources().getString(R.string.drama_191);
            case 191:
                return context.getResources().getString(R.string.drama_192);
            case 192:
                return context.getResources().getString(R.string.drama_193);
            case 193:
                return context.getResources().getString(R.string.drama_194);
            case 194:
                return context.getResources().getString(R.string.drama_195);
            case 195:
                return context.getResources().getString(R.string.drama_196);
            case 196:
                return context.getResources().getString(R.string.drama_197);
            case 197:
                return context.getResources().getString(R.string.drama_198);
            case 198:
                return context.getResources().getString(R.string.drama_199);
            case 199:
                return context.getResources().getString(R.string.drama_200);
            // Any number outside 0 to 199, including negatives, falls back to the fixed label
            // "点击播放" (click to play). Unlike the cases above, this label is a literal rather than
            // a resource, so it is not localized.
            default:
                return "点击播放";
        }

    }

    /**
     * 对图片按比例进行压缩
     *
     * @param bitmap
     * @param destWidth
     * @return
     */
    public static Bitmap sizeCompress(Bitmap bitmap, float destWidth) {
        // Stays null when bitmap is null, and that null is what the method returns.
        Bitmap result = null;
        if (bitmap != null) {
            // The scale is the source width divided by destWidth, and both sides are divided by
            // it, so the width becomes destWidth and the aspect ratio is kept. A 1200x800 bitmap
            // with destWidth 600 gives scale 2.0 and a 600x400 result. destWidth 2400 gives scale
            // 0.5, which enlarges the same bitmap to 2400x1600.
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            //缩放比

            float scale = bmpWidth / destWidth;

            //缩放后的宽和高
            int destW = (int) (bmpWidth / scale);
            // The casts truncate, so 1200x800 scaled to width 400 gives a height of 800/3.0 =
            // 266.67, which becomes 266. A destWidth of 0, or a very wide and short image, can
            // drive a side to 0, and Bitmap.createBitmap rejects a zero width or height with an
            // exception.
            int destH = (int) (bmpHeight / scale);

            // ARGB_8888 uses 4 bytes per pixel whatever the source's config, so a 600x400 copy
            // needs 960,000 bytes in addition to the original while both are alive.
            Bitmap dstBmp = Bitmap.createBitmap(destW, destH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dstBmp);
            Rect dst = new Rect(0, 0, destW, destH);
            // A null source rect draws the whole bitmap stretched into dst, and that stretch is
            // what performs the resize; a null paint draws it with default settings.
            canvas.drawBitmap(bitmap, null, dst, null);

            // The scaled copy is re-encoded as a JPEG in memory and decoded again. The returned
            // bitmap is therefore a new one built from JPEG data, with any transparency lost,
            // rather than dstBmp itself.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //质量填100，即不进行质量压缩
            dstBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            result = BitmapFactory.decodeStream(new ByteArrayInputStream(baos
                    .toByteArray()));
            // Logs the decoded size, which matches destW and destH because JPEG encoding keeps the
            // pixel dimensions.
            LogUtils.iTagSpaceParams("压缩图片", result.getWidth() + "宽度", result.getHeight() + "高度");
        }

        // The input bitmap is neither modified nor recycled here, so the caller still holds both
        // it and the returned copy.
        return result;
    }


}
