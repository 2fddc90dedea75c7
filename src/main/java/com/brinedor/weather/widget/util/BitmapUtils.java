/*
 * Bitmap helpers that load an image file, box-blur a bitmap and render a string into a bitmap
 * sized to fit it. The blur is a plain per-pixel average over int arrays in Java, so its cost
 * grows with width × height × (2·radius+1)².
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BitmapUtils {

    /**
     * 读取图片文件，文件不存在时返回null
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 方框模糊：每个像素取周围(2*radius+1)²个像素的平均值
     */
    public static Bitmap applyBlur(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] blurred = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Per-channel sums for one output pixel. In an ARGB_8888 int, c=0 is blue, 1
                // green, 2 red and 3 alpha; the unsigned shift keeps alpha from sign-extending.
                int[] sum = new int[4];
                int count = 0;
                // The window is clamped to the image, so edge pixels average fewer neighbours.
                // With radius 1, a corner averages 4 pixels and an inner pixel averages 9.
                for (int sy = Math.max(0, y - radius); sy <= Math.min(height - 1, y + radius); sy++) {
                    for (int sx = Math.max(0, x - radius); sx <= Math.min(width - 1, x + radius); sx++) {
                        int pixel = pixels[sy * width + sx];
                        for (int c = 0; c < 4; c++) {
                            sum[c] += (pixel >>> (c * 8)) & 0xFF;
                        }
                        count++;
                    }
                }
                int result = 0;
                for (int c = 0; c < 4; c++) {
                    // Integer division truncates each channel; for example, red values 255 and 0
                    // over 2 pixels give 127.
                    result |= (sum[c] / count) << (c * 8);
                }
                blurred[y * width + x] = result;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(blurred, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 把文字画成刚好容纳它的图片
     */
    public static Bitmap createTextBitmap(Context context, String text, Typeface typeface, int sizePx, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(sizePx);
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Math.max keeps an empty string from requesting a zero-sized bitmap, which createBitmap
        // rejects.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, metrics.bottom - metrics.top);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The font's top is negative, so drawing at -top puts the baseline one ascent down; the
        // height from top to bottom leaves room for descenders.
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        return bitmap;
    }
}
