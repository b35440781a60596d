// Stand-in for the checkerboard drawable (not served here): grey and white squares tiled, as behind transparent pixels.
package e.a.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class a_2 {

    public static Drawable a() {
        int size = 16, n = 2 * size;
        int[] px = new int[n * n];
        for (int i = 0; i < px.length; i++) {
            px[i] = ((i % n / size + i / n / size) & 1) == 0 ? 0xFFCCCCCC : 0xFFFFFFFF;
        }
        BitmapDrawable tile = new BitmapDrawable(Resources.getSystem(), Bitmap.createBitmap(px, n, n, Bitmap.Config.ARGB_8888));
        tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return tile;
    }
}
