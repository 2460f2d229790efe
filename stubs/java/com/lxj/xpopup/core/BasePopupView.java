// Stand-in for XPopup (com.lxj.xpopup): the base of every popup; shows its content over the activity's window.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupStatus;
import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * A popup is a full-window layer added to the activity's decor view: an optional shadow and a
 * container holding the content inflated from {@link #getImplLayoutId()}. Its hooks run in this
 * order: onCreate (first show only), onShow (after the show animation), onDismiss (after the
 * dismiss animation) and, when destroyed on dismiss or with its activity, onDestroy. As a
 * LifecycleOwner it is CREATED from onCreate, RESUMED while shown and DESTROYED with onDestroy.
 */
public abstract class BasePopupView extends FrameLayout implements LifecycleOwner {
    private static final String TAG = "XPopup";
    private static final int SHADOW_COLOR = 0x7F000000;

    public PopupInfo popupInfo = new PopupInfo();
    public PopupStatus popupStatus = PopupStatus.Dismiss;
    /** The activity this popup shows over; null when the context holds none. */
    protected Activity activity;
    /** Holds the content and is sized and placed by the popup type. */
    protected final FrameLayout popupContainer;
    private View implView;
    private boolean created;
    private Runnable afterDismiss;
    private OnBackPressedCallback backCallback;
    private DefaultLifecycleObserver destroyObserver;
    private LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showDone = this::finishShow;
    private final Runnable dismissDone = this::finishDismiss;

    public BasePopupView(@NonNull Context context) {
        super(context);
        activity = findActivity(context);
        popupContainer = new PopupContainer(context);
        addView(popupContainer, createContainerParams());
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** The content layout; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    public View getPopupImplView() {
        return implView;
    }

    /** Width limit of the content in px; 0 for none. */
    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    /** Height limit of the content in px; 0 for none. */
    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    /** Exact width of the content in px; 0 to size it by its layout. */
    protected int getPopupWidth() {
        return 0;
    }

    /** Exact height of the content in px; 0 to size it by its layout. */
    protected int getPopupHeight() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected void onDestroy() {
    }

    protected void applyLightTheme() {
    }

    protected void applyDarkTheme() {
    }

    /** Runs before each measure of the popup. */
    protected void doMeasure() {
    }

    /** Container size and gravity for this popup type. */
    protected FrameLayout.LayoutParams createContainerParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    /** Places the container after layout; types that follow an anchor override this. */
    protected void positionContainer() {
    }

    /** The animation used when the Builder set none; null fades. */
    protected PopupAnimation getDefaultAnimation() {
        return null;
    }

    protected int getNavBarHeight() {
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id != 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** Back key while shown: true when handled here. */
    protected boolean onBackPressed() {
        return false;
    }

    /** The window of the activity that hosts this popup. */
    public android.view.Window getHostWindow() {
        return activity.getWindow();
    }

    public boolean isShow() {
        return popupStatus == PopupStatus.Showing || popupStatus == PopupStatus.Show;
    }

    public BasePopupView show() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.w(TAG, "show() needs a live activity: " + getClass().getName());
            return this;
        }
        if (isShow()) return this;
        if (popupStatus == PopupStatus.Dismissing) {
            handler.removeCallbacks(dismissDone);
            finishDismiss();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        popupStatus = PopupStatus.Showing;
        if (!created) {
            created = true;
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) lifecycle = new LifecycleRegistry(this);
            lifecycle.setCurrentState(Lifecycle.State.CREATED);
            int layoutId = getImplLayoutId();
            if (layoutId != 0) {
                implView = LayoutInflater.from(getContext()).inflate(layoutId, popupContainer, false);
                popupContainer.addView(implView);
            }
            onCreate();
            applyLightTheme();
            XPopupCallback callback = popupInfo.xPopupCallback;
            if (callback != null) callback.onCreated(this);
        }
        setBackgroundColor(popupInfo.hasShadowBg ? SHADOW_COLOR : 0);
        watchActivity();
        long duration = animationDuration();
        animateContent(true, duration);
        handler.postDelayed(showDone, duration);
        return this;
    }

    public void dismiss() {
        if (popupStatus == PopupStatus.Dismiss || popupStatus == PopupStatus.Dismissing) return;
        handler.removeCallbacks(showDone);
        popupStatus = PopupStatus.Dismissing;
        hideSoftInput();
        long duration = animationDuration();
        animateContent(false, duration);
        handler.postDelayed(dismissDone, duration);
    }

    /** Dismisses, then runs {@code after}. */
    public void dismissWith(Runnable after) {
        afterDismiss = after;
        dismiss();
    }

    public void toggle() {
        if (isShow()) dismiss();
        else show();
    }

    private void finishShow() {
        popupStatus = PopupStatus.Show;
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        onShow();
        focusInput();
        // Keys reach the popup first, as its own window would get them on a phone.
        if (!hasFocus()) {
            setFocusableInTouchMode(true);
            requestFocus();
        }
    }

    /** The back key while shown is the popup's, whatever the activity does with its own back. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || !isShow() || backCallback == null) return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_UP) backCallback.handleOnBackPressed(); // the popup's own back rule
        return true;
    }

    private void finishDismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        popupStatus = PopupStatus.Dismiss;
        if (created) lifecycle.setCurrentState(Lifecycle.State.CREATED);
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        onDismiss();
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (callback != null) callback.onDismiss(this);
        Runnable after = afterDismiss;
        afterDismiss = null;
        if (after != null) after.run();
        if (popupInfo.isDestroyOnDismiss) destroy();
    }

    /** Runs onDestroy and drops the content; a later show inflates it again. */
    public void destroy() {
        if (!created) return;
        created = false;
        if (destroyObserver != null && activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(destroyObserver);
            destroyObserver = null;
        }
        onDestroy();
        lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        popupContainer.removeAllViews();
        implView = null;
    }

    private void watchActivity() {
        if (activity instanceof ComponentActivity && backCallback == null) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // off while onBackPressed runs, so a popup that hands the key on to its activity reaches it
                    setEnabled(false);
                    try {
                        if (!onBackPressed() && popupInfo.isDismissOnBackPressed) dismiss();
                    } finally {
                        if (backCallback == this) setEnabled(true);
                    }
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        if (activity instanceof LifecycleOwner && destroyObserver == null) {
            destroyObserver = new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    handler.removeCallbacks(showDone);
                    handler.removeCallbacks(dismissDone);
                    if (popupStatus != PopupStatus.Dismiss) finishDismiss();
                    destroy();
                }
            };
            ((LifecycleOwner) activity).getLifecycle().addObserver(destroyObserver);
        }
    }

    private long animationDuration() {
        return popupInfo.popupAnimation == PopupAnimation.NoAnimation ? 0 : Math.max(0, popupInfo.animationDuration);
    }

    private void animateContent(boolean show, long duration) {
        View c = popupContainer;
        c.animate().cancel();
        if (popupInfo.customAnimator != null) {
            if (show) popupInfo.customAnimator.animateShow(c, duration);
            else popupInfo.customAnimator.animateDismiss(c, duration);
            return;
        }
        PopupAnimation animation = popupInfo.popupAnimation != null ? popupInfo.popupAnimation : getDefaultAnimation();
        c.setAlpha(1f);
        c.setScaleY(1f);
        c.setTranslationY(0f);
        if (duration == 0) return;
        ViewPropertyAnimator a = c.animate().setDuration(duration);
        if (animation == PopupAnimation.TranslateFromBottom) {
            float away = activity.getWindow().getDecorView().getHeight();
            if (show) c.setTranslationY(away);
            a.translationY(show ? 0f : away);
        } else if (animation == PopupAnimation.ScrollAlphaFromTop) {
            c.setPivotY(0f);
            if (show) {
                c.setAlpha(0f);
                c.setScaleY(0f);
            }
            a.alpha(show ? 1f : 0f).scaleY(show ? 1f : 0f);
        } else {
            if (show) c.setAlpha(0f);
            a.alpha(show ? 1f : 0f);
        }
        a.start();
    }

    private void focusInput() {
        if (!popupInfo.autoFocusEditText || implView == null) return;
        EditText edit = findEditText(implView);
        if (edit == null) return;
        edit.requestFocus();
        if (popupInfo.autoOpenSoftInput) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideSoftInput() {
        View focused = findFocus();
        if (focused == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        doMeasure();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positionContainer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect hit = new Rect();
        popupContainer.getHitRect(hit);
        if (hit.contains((int) event.getX(), (int) event.getY())) return true;
        if (popupInfo.isTouchThrough) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) clickOutside();
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) clickOutside();
        return true;
    }

    private void clickOutside() {
        if (popupStatus != PopupStatus.Show && popupStatus != PopupStatus.Showing) return;
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (callback != null) callback.onClickOutside(this);
        if (popupInfo.isDismissOnTouchOutside) dismiss();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Applies the popup's exact or maximum content size while measuring. */
    private class PopupContainer extends FrameLayout {
        PopupContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(limit(widthMeasureSpec, getPopupWidth(), getMaxWidth()),
                    limit(heightMeasureSpec, getPopupHeight(), getMaxHeight()));
        }

        private int limit(int spec, int exact, int max) {
            if (exact > 0) return MeasureSpec.makeMeasureSpec(exact, MeasureSpec.EXACTLY);
            if (max <= 0) return spec;
            int mode = MeasureSpec.getMode(spec);
            if (mode == MeasureSpec.UNSPECIFIED) return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
            return MeasureSpec.getSize(spec) > max ? MeasureSpec.makeMeasureSpec(max, mode) : spec;
        }
    }
}
