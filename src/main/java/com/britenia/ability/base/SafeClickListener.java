package com.britenia.ability.base;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops repeated clicks: a click runs onSafeClick only when more than 800 ms
 * have passed since the last one it let through.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0L || now - lastClickTime > 800) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
