/*
 * Abstract card container that paints a rounded, shadowed background behind its children and
 * reports the shadow and an extra margin as part of its padding. Subclasses supply
 * measureContentHeight and onLayout. onMeasure wraps the content height in padding and applies
 * cardMinHeight. onSizeChanged derives the background and shadow rectangles from the same
 * shadow-size and extra-padding getters the padding uses, so children laid out inside the padding
 * land on the painted card. dispatchDraw picks a color from the enabled and pressed state, draws
 * the background, runs a hook, then draws the children. Geometry setters request layout; color
 * setters only invalidate.
 */
package com.meldenor.courses.views.cards;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.anddev.utils.APIUtils;

public abstract class CardView extends ViewGroup implements Checkable {

    protected float cardMinHeight = 0;

    protected int cardExtraPaddingLeft = 0;
    protected int cardExtraPaddingTop = 0;
    protected int cardExtraPaddingRight = 0;
    protected int cardExtraPaddingBottom = 0;

    protected final RectF bgRect = new RectF();
    protected final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int bgColor = 0;
    protected int bgSelectedColor = 0;
    protected int bgDisabledColor = 0;

    protected float cornerRadius = 0;

    protected final RectF shadowRect = new RectF();
    protected final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float shadowRadius = 0;
    protected float shadowDx = 0;
    protected float shadowDy = 0;

    protected boolean isChecked = false;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The shadow comes from a shadow layer set on bgPaint in setShadow. Hardware-accelerated
        // canvases do not draw such layers for shapes on many API levels, so the view is forced to
        // software rendering. Older platforms have no layer API, which is why the call is guarded.
        if (APIUtils.SUPPORTS_HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Every padding getter is overridden, so subclass layout code that calls getPaddingLeft()
     * places children inside the shadow and the extra margin, while super.getPaddingLeft() returns
     * only the setPadding value. For example, extra 8, shadow radius 4 with dx 0, and padding 16
     * give 8 + 4 + 16 = 28.
     */
    @Override
    public int getPaddingLeft() {
        // include card padding and shadow in the padding
        return getCardExtraPaddingLeft() + getShadowSizeLeft() + super.getPaddingLeft();
    }

    @Override
    public int getPaddingTop() {
        return getCardExtraPaddingTop() + getShadowSizeTop() + super.getPaddingTop();
    }

    @Override
    public int getPaddingRight() {
        return getCardExtraPaddingRight() + getShadowSizeRight() + super.getPaddingRight();
    }

    @Override
    public int getPaddingBottom() {
        return getCardExtraPaddingBottom() + getShadowSizeBottom() + super.getPaddingBottom();
    }

    @Override
    public void setPressed(boolean pressed) {
        // Redraws so that dispatchDraw can switch between the pressed and normal background
        // colors.
        super.setPressed(pressed);
        invalidate();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the spec's size whatever its mode. Height is built bottom-up: for example,
        // top padding 23, content 40 and bottom padding 25 give 88, which becomes 100 if
        // cardMinHeight is 100.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - (getPaddingLeft() + getPaddingRight());
        int height = getPaddingTop();
        // The content gets the offered height minus vertical padding, keeping the original spec
        // mode.
        height += measureContentHeight(contentWidth, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom(), MeasureSpec.getMode(heightMeasureSpec)));
        height += getPaddingBottom();
        setMeasuredDimension(width, Math.max((int) cardMinHeight, height));
    }

    /**
     * The width passed in is the inner content width and the result must exclude padding.
     * Implementations must measure their own children here, because onMeasure never measures them.
     */
    protected abstract int measureContentHeight(int width, int heightMeasureSpec);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // shadowRect is inset only by the extra padding. bgRect is inset further by each side's
        // shadow size, leaving room for bgPaint's shadow layer to spill outward.
        shadowRect.set(
                getCardExtraPaddingLeft(),
                getCardExtraPaddingTop(),
                w - getCardExtraPaddingRight(),
                h - getCardExtraPaddingBottom());
        bgRect.set(
                getCardExtraPaddingLeft() + getShadowSizeLeft(),
                getCardExtraPaddingTop() + getShadowSizeTop(),
                w - getShadowSizeRight() - getCardExtraPaddingRight(),
                h - getShadowSizeBottom() - getCardExtraPaddingBottom());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The disabled color wins over the pressed color. When enabled, the pressed color is
        // chosen over the normal one.
        bgPaint.setColor(isEnabled() ? (isPressed() ? bgSelectedColor : bgColor) : bgDisabledColor);
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, bgPaint);
        // Runs after the background and before the children, so anything drawn here sits between
        // the two.
        onAfterBackgroundColorDraw(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Draw extra stuff after the background is drawn. E.g. an overlay using {@link Canvas#drawPaint(Paint)}
     *
     * @param canvas The canvas to draw on.
     */
    protected void onAfterBackgroundColorDraw(Canvas canvas) {
    }

    /**
     * The visible shadow is bgPaint's shadow layer; shadowPaint only keeps the color for
     * getShadowColor. requestLayout is needed because the radius and offsets change the padding
     * and both rectangles.
     */
    public void setShadow(int color, float radius, float dx, float dy) {
        shadowPaint.setColor(color);
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        bgPaint.setShadowLayer(radius, dx, dy, color);
        requestLayout();
    }

    public int getShadowColor() {
        return shadowPaint.getColor();
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public Paint getShadowPaint() {
        return shadowPaint;
    }

    /**
     * A selected or disabled color of 0 counts as unset and takes the background color, so calling
     * setCardSelectedColor after this call is what keeps a distinct pressed color.
     */
    public void setCardBackgroundColor(int color) {
        bgColor = color;
        if (bgSelectedColor == 0)
            bgSelectedColor = color;
        if (bgDisabledColor == 0)
            bgDisabledColor = color;
        invalidate();
    }

    public int getCardBackgroundColor() {
        return bgColor;
    }

    public void setCardDisabledColor(int color) {
        bgDisabledColor = color;
        invalidate();
    }

    public int getCardDisabledColor() {
        return bgDisabledColor;
    }

    public void setCardSelectedColor(int color) {
        bgSelectedColor = color;
        invalidate();
    }

    public int getCardSelectedColor() {
        return bgSelectedColor;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    /**
     * The shadow's extent on each side is radius minus the offset toward that side, clamped to [0,
     * 2·radius]. With radius 4 and dy 1, top = 4 − 1 = 3 and bottom = 4 + 1 = 5. With dx 6, left =
     * 4 − 4 = 0 and right = 4 + 6 = 10.
     */
    public int getShadowSizeLeft() {
        return (int) (shadowRadius - Math.min(shadowRadius, shadowDx));
    }

    public int getShadowSizeTop() {
        return (int) (shadowRadius - Math.min(shadowRadius, shadowDy));
    }

    public int getShadowSizeRight() {
        return (int) (shadowRadius + Math.max(-shadowRadius, shadowDx));
    }

    public int getShadowSizeBottom() {
        return (int) (shadowRadius + Math.max(-shadowRadius, shadowDy));
    }

    /**
     * bgRect is set only in onSizeChanged, so this returns 0 before the first size change.
     */
    public int getMeasuredCardWidth() {
        return (int) bgRect.width();
    }

    public int getMeasuredCardHeight() {
        return (int) bgRect.height();
    }

    /**
     * Takes effect in onMeasure, hence the new layout pass.
     */
    public void setCardMinHeight(float cardMinHeight) {
        this.cardMinHeight = cardMinHeight;
        requestLayout();
    }

    public float getCardMinHeight() {
        return cardMinHeight;
    }

    public void setCardExtraPadding(int left, int top, int right, int bottom) {
        cardExtraPaddingLeft = left;
        cardExtraPaddingTop = top;
        cardExtraPaddingRight = right;
        cardExtraPaddingBottom = bottom;
        requestLayout();
    }

    public int getCardExtraPaddingLeft() {
        return cardExtraPaddingLeft;
    }

    public int getCardExtraPaddingTop() {
        return cardExtraPaddingTop;
    }

    public int getCardExtraPaddingRight() {
        return cardExtraPaddingRight;
    }

    public int getCardExtraPaddingBottom() {
        return cardExtraPaddingBottom;
    }

    /**
     * Stores the flag only. Drawing here reads the pressed state, not the checked state, so no
     * redraw is triggered.
     */
    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

}
