package com.belbenor.ut;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the backend stand-in, waiting on background work, sample images. */
public final class TestSupport {
    private static HttpServer backend;

    /** Starts the backend stand-in on the port the app's base URL settings name. */
    public static void startServer() throws IOException {
        if (backend == null) {
            try {
                backend = server.BackendServer.start(8089);
            } catch (BindException alreadyRunning) {
                // started by another test sandbox of this run
            }
        }
    }

    /** Runs the main looper until the condition holds; background threads post their results there. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** A PNG file of the given size: one colour, with a centre square of another. */
    public static Uri image(String name, int width, int height, int colour, int centre) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        for (int x = width / 4; x < width * 3 / 4; x++) {
            for (int y = height / 4; y < height * 3 / 4; y++) {
                bitmap.setPixel(x, y, centre);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** RetrofitClient's static field for the named client ("primary" or "secondary"), for swapping it in a test. */
    public static java.lang.reflect.Field client(String name) throws NoSuchFieldException {
        java.lang.reflect.Field f = com.belbenor.ut.Retrofit.RetrofitClient.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }
}
