// Stand-in for XPopup (com.lxj.xpopup): an attached popup drawn as a bubble whose arrow points at the anchor.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BubbleAttachPopupView extends AttachPopupView {
    private final BubbleDrawable bubble = new BubbleDrawable();
    private int shadowSize;
    private int arrowHeight;

    public BubbleAttachPopupView(@NonNull Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        bubble.cornerRadius = 6 * density;
        bubble.arrowWidth = (int) (12 * density);
        arrowHeight = (int) (6 * density);
        popupContainer.setBackground(bubble);
        applyPadding();
    }

    public BubbleAttachPopupView setBubbleBgColor(int color) {
        bubble.fill.setColor(color);
        bubble.invalidateSelf();
        return this;
    }

    public BubbleAttachPopupView setBubbleShadowSize(int size) {
        shadowSize = size;
        bubble.fill.setShadowLayer(size, 0, 0, bubble.shadowColor);
        applyPadding();
        return this;
    }

    public BubbleAttachPopupView setBubbleShadowColor(int color) {
        bubble.shadowColor = color;
        bubble.fill.setShadowLayer(shadowSize, 0, 0, color);
        bubble.invalidateSelf();
        return this;
    }

    public BubbleAttachPopupView setArrowWidth(int width) {
        bubble.arrowWidth = width;
        bubble.invalidateSelf();
        return this;
    }

    public BubbleAttachPopupView setArrowHeight(int height) {
        arrowHeight = height;
        applyPadding();
        return this;
    }

    public BubbleAttachPopupView setArrowRadius(int radius) {
        bubble.arrowPaint.setPathEffect(new CornerPathEffect(radius));
        bubble.invalidateSelf();
        return this;
    }

    /** Room for the shadow on every side and for the arrow above and below. */
    private void applyPadding() {
        bubble.inset = shadowSize;
        bubble.arrowHeight = arrowHeight;
        popupContainer.setPadding(shadowSize, shadowSize + arrowHeight, shadowSize, shadowSize + arrowHeight);
        bubble.invalidateSelf();
    }

    @Override
    protected void positionContainer() {
        super.positionContainer();
        bubble.arrowDown = isShowUp;
        bubble.arrowX = anchorCenterX;
        bubble.invalidateSelf();
    }

    /** A rounded rectangle with a triangular arrow on its top or bottom edge. */
    private static class BubbleDrawable extends Drawable {
        final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int shadowColor;
        float cornerRadius;
        int inset;
        int arrowWidth;
        int arrowHeight;
        int arrowX;
        boolean arrowDown;

        BubbleDrawable() {
            fill.setColor(0xFFFFFFFF);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            RectF body = new RectF(getBounds());
            body.inset(inset, inset + arrowHeight);
            canvas.drawRoundRect(body, cornerRadius, cornerRadius, fill);
            float x = Math.max(body.left + cornerRadius + arrowWidth / 2f,
                    Math.min(arrowX, body.right - cornerRadius - arrowWidth / 2f));
            float base = arrowDown ? body.bottom : body.top;
            float tip = arrowDown ? base + arrowHeight : base - arrowHeight;
            Path arrow = new Path();
            arrow.moveTo(x - arrowWidth / 2f, base);
            arrow.lineTo(x, tip);
            arrow.lineTo(x + arrowWidth / 2f, base);
            arrow.close();
            arrowPaint.setColor(fill.getColor());
            canvas.drawPath(arrow, arrowPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            fill.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            fill.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
