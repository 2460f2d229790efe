package cn.elnonia.app.upload.listener;

import androidx.annotation.Nullable;

/**
 * A page that reports its selection to a {@link SelectOperatorCallback}. Declared in Java so that
 * Kotlin pages can read the callback as the {@code operatorCallback} property.
 */
public interface SelectOperatorCallbackOwner {
    void setOperatorCallback(@Nullable SelectOperatorCallback operatorCallback);

    @Nullable
    SelectOperatorCallback getOperatorCallback();
}
