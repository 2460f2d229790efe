package com.britenia.ability.base;

import android.text.TextWatcher;

/**
 * TextWatcher whose before/on-change callbacks do nothing, so users override only
 * afterTextChanged.
 */
public abstract class CustomTextWatchListener implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
