// Stand-in for Luban (top.zibin.luban): shrinks pictures to JPEG files in the cache, off the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each source larger than ignoreBy KB is decoded at a power-of-two scale that brings its longer
 * side to at most 1280 px and written as JPEG (quality 70); smaller sources are copied as they are.
 */
public final class Luban {
    private static final int MAX_SIDE = 1280;
    /**
     * Luban's own engine compresses at quality 60 and can keep PNG for alpha; this stub writes
     * JPEG at 70.
     */
    private static final int QUALITY = 70;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<Uri> sources = new ArrayList<>();
        private int ignoreByKb = 100;
        private OnNewCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder load(List<Uri> uris) {
            sources.addAll(uris);
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreByKb = kb;
            return this;
        }

        public Builder setCompressListener(OnNewCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            List<Uri> work = new ArrayList<>(sources);
            OnNewCompressListener l = listener;
            new Thread(() -> {
                for (Uri uri : work) {
                    String source = uri.toString();
                    if (l != null) main.post(l::onStart);
                    try {
                        File out = compress(uri);
                        if (l != null) main.post(() -> l.onSuccess(source, out));
                    } catch (IOException | RuntimeException e) {
                        if (l != null) main.post(() -> l.onError(source, e));
                    }
                }
            }, "luban").start();
        }

        private File compress(Uri uri) throws IOException {
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("no cache dir " + dir);
            File out = new File(dir, System.nanoTime() + ".jpg");
            byte[] bytes = read(uri);
            if (bytes.length <= ignoreByKb * 1024L) {
                try (OutputStream os = new FileOutputStream(out)) {
                    os.write(bytes);
                }
                return out;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            int side = Math.max(bounds.outWidth, bounds.outHeight);
            if (side <= 0) throw new IOException("not a picture: " + uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (side / opts.inSampleSize > MAX_SIDE) opts.inSampleSize *= 2;
            // Decodes without the EXIF orientation, unlike Luban, whose engine rotates JPEG
            // sources by their orientation, so a turned photo stays turned here.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            if (bitmap == null) throw new IOException("cannot decode " + uri);
            try (OutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) throw new IOException("not written");
            } finally {
                bitmap.recycle();
            }
            return out;
        }

        private byte[] read(Uri uri) throws IOException {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) throw new IOException("cannot open " + uri);
                java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
                return buf.toByteArray();
            }
        }
    }
}
