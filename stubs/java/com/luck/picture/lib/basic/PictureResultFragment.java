// Stand-in for PictureSelector (com.luck.picture.lib): a headless fragment that starts the picker and turns its answer into LocalMedia.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PictureResultFragment extends Fragment {
    private static final String TAG = "PictureSelector";
    private static final int REQUEST_CODE = 0x5053;
    private Intent request;
    private CompressFileEngine compressEngine;
    private OnResultCallbackListener<LocalMedia> listener;

    static void start(Activity activity, Intent request, CompressFileEngine engine, OnResultCallbackListener<LocalMedia> listener) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            Log.w(TAG, "a FragmentActivity is needed to pick pictures");
            if (listener != null) listener.onCancel();
            return;
        }
        PictureResultFragment fragment = new PictureResultFragment();
        fragment.request = request;
        fragment.compressEngine = engine;
        fragment.listener = listener;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (request == null || listener == null) {
            finish();
            return;
        }
        try {
            startActivityForResult(request, REQUEST_CODE);
        } catch (RuntimeException e) {
            Log.w(TAG, "no app answers " + request.getAction(), e);
            OnResultCallbackListener<LocalMedia> l = listener;
            finish();
            l.onCancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) return;
        OnResultCallbackListener<LocalMedia> l = listener;
        CompressFileEngine engine = compressEngine;
        Context context = requireContext().getApplicationContext();
        finish();
        ArrayList<LocalMedia> result = resultCode == Activity.RESULT_OK ? readResult(context, data) : new ArrayList<>();
        if (result.isEmpty()) {
            l.onCancel();
        } else if (engine == null) {
            l.onResult(result);
        } else {
            compress(context, engine, result, l);
        }
    }

    private void finish() {
        listener = null;
        if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /** Copies each picked picture (or the camera's bitmap) into the cache. */
    private static ArrayList<LocalMedia> readResult(Context context, @Nullable Intent data) {
        ArrayList<LocalMedia> media = new ArrayList<>();
        if (data == null) return media;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        File dir = new File(context.getCacheDir(), "PictureSelector");
        dir.mkdirs();
        try {
            for (Uri uri : uris) {
                File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    if (in == null) continue;
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                }
                media.add(new LocalMedia(file.getAbsolutePath()));
            }
            Object thumbnail = data.getExtras() != null ? data.getExtras().get("data") : null;
            // Because the camera intent carries no EXTRA_OUTPUT, Android returns only a small
            // thumbnail in the "data" extra, so this saves that thumbnail rather than the
            // full-size photo the real library stores.
            if (uris.isEmpty() && thumbnail instanceof Bitmap) {
                File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                media.add(new LocalMedia(file.getAbsolutePath()));
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "could not read the picked picture", e);
        }
        return media;
    }

    /** Hands every file to the engine and reports once each has a compress answer. */
    private static void compress(Context context, CompressFileEngine engine, ArrayList<LocalMedia> media,
                                 OnResultCallbackListener<LocalMedia> listener) {
        Map<String, LocalMedia> bySource = new HashMap<>();
        ArrayList<Uri> sources = new ArrayList<>();
        for (LocalMedia m : media) {
            Uri uri = Uri.fromFile(new File(m.getRealPath()));
            sources.add(uri);
            bySource.put(uri.toString(), m);
        }
        engine.onStartCompress(context, sources, (srcPath, resultPath) -> {
            LocalMedia m = bySource.remove(srcPath);
            if (m != null) m.setCompressPath(resultPath);
            if (bySource.isEmpty()) listener.onResult(media);
        });
    }
}
