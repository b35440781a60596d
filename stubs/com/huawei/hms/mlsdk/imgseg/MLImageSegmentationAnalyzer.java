// Stand-in for Huawei ML Kit (not served here): no model; clears the background reached from the border.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

import com.huawei.b.a.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

public class MLImageSegmentationAnalyzer {

    /** Largest sum of RGB differences from the border colour that still counts as background. */
    private static final int TOLERANCE = 90;

    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        return new Task<>(() -> new MLImageSegmentation(cutOut(frame.getPreviewBitmap())));
    }

    public void stop() throws IOException {
    }

    /**
     * Returns a mutable copy of src in which the pixels close to the average border colour and
     * connected to the border (4-neighbour flood fill) are transparent.
     */
    static Bitmap cutOut(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight(), n = w * h;
        int[] px = new int[n];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] border = new int[2 * (w + h)];
        int count = 0;
        for (int x = 0; x < w; x++) {
            border[count++] = x;
            border[count++] = n - w + x;
        }
        for (int y = 0; y < h; y++) {
            border[count++] = y * w;
            border[count++] = y * w + w - 1;
        }
        long r = 0, g = 0, bl = 0;
        for (int i = 0; i < count; i++) {
            int c = px[border[i]];
            r += c >> 16 & 255;
            g += c >> 8 & 255;
            bl += c & 255;
        }
        int bg = (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (bl / count);
        boolean[] seen = new boolean[n];
        int[] stack = new int[n];
        int top = 0;
        for (int i = 0; i < count; i++) {
            int j = border[i];
            if (!seen[j] && near(px[j], bg)) {
                seen[j] = true;
                stack[top++] = j;
            }
        }
        while (top > 0) {
            int i = stack[--top], x = i % w;
            for (int k = 0; k < 4; k++) {
                int j = k == 0 ? (x > 0 ? i - 1 : -1) : k == 1 ? (x < w - 1 ? i + 1 : -1) : k == 2 ? i - w : i + w;
                if (j >= 0 && j < n && !seen[j] && near(px[j], bg)) {
                    seen[j] = true;
                    stack[top++] = j;
                }
            }
            px[i] = 0;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static boolean near(int c, int bg) {
        return Math.abs((c >> 16 & 255) - (bg >> 16 & 255)) + Math.abs((c >> 8 & 255) - (bg >> 8 & 255))
                + Math.abs((c & 255) - (bg & 255)) <= TOLERANCE;
    }
}
