/*
 * Encodes text as a QR bitmap with ZXing, optionally overlays a centered logo, and writes the
 * result as a PNG to the fixed file name "code", so each call replaces the previous image. It
 * returns false on bad arguments, on encoding or IO failure, or when compression fails.
 */
package cc.fenvetia.communitydoctor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import cc.fenvetia.communitydoctor.constants.AppConstants;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * 二维码图片生成
 */
public class QrCodeUtil {

    /**
     * 把 content 编成 width×height 的二维码（logo 不为 null 时画在中间），存为 qrcDirectoryPath 下的 "code"
     * @return 是否成功写入
     */
    public static boolean saveQrCode(String content, int width, int height, Bitmap logo) {
        if (content == null || width <= 0 || height <= 0) {
            return false;
        }
        try {
            // The UTF-8 hint lets Chinese text encode correctly; QRCodeWriter scales the matrix to
            // the requested size, quiet zone included.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row-major at index y * width + x, so pixel (x, y) of a
                    // 300×300 code sits at 300y + x.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            if (logo != null) {
                // createBitmap from a pixel array returns an immutable bitmap, so a mutable copy
                // is needed before a Canvas can draw on it.
                Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // For example, a 60×60 logo on a 300×300 code is drawn at (120, 120); a logo
                // larger than the code gets a negative offset and is clipped.
                new Canvas(copy).drawBitmap(logo, (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
                bitmap = copy;
            }
            File dir = new File(AppConstants.qrcDirectoryPath);
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, "code"));
            try {
                // PNG is lossless, so the quality value of 100 is ignored.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (WriterException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
