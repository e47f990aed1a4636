// Stand-in for the ZXingManager helper of the "ms" zxing library (not served by any registry); encodes with com.google.zxing core.
package ms.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class ZXingManager {

    /**
     * A size x size QR code of content with the logo drawable drawn over its middle fifth.
     * High error correction keeps the code readable under the logo. Null for empty content or
     * content too long to encode.
     */
    public static Bitmap createQRCodeBitmapWithMark(Context context, int logoRes, String content, int size) {
        if (TextUtils.isEmpty(content) || size <= 0) return null;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            return null;
        }
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, true);
        Drawable logo = context.getResources().getDrawable(logoRes);
        if (logo != null) {
            int logoSize = Math.min(w, h) / 5;
            int left = (w - logoSize) / 2, top = (h - logoSize) / 2;
            logo.setBounds(left, top, left + logoSize, top + logoSize);
            logo.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
