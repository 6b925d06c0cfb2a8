/*
 * Base card with an uppercased accent title at the top-left and a dismiss button pinned to the
 * top-right corner of the painted background. Clicking the button posts a DismissCardEvent to the
 * default EventBus. measureContentHeight reserves the title height plus SPACE, and getContentTop
 * tells subclasses where their own content may start. Subclasses extend both methods and call the
 * superclass versions first.
 */
package com.meldenor.courses.views.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldenor.courses.R;

import de.greenrobot.event.EventBus;

public class TitleCardView extends CardView {

    /**
     * Carries no fields, so subscribers cannot tell from the event which card's button was
     * pressed.
     */
    public static class DismissCardEvent {
    }

    protected final int SPACE, DISMISS_BUTTON_SIZE;
    protected final TextView title_TV;
    protected final ImageButton dismiss_B;

    public TitleCardView(Context context) {
        this(context, null);
    }

    public TitleCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        int titlePadding = res.getDimensionPixelSize(R.dimen.space_small);
        int padding = res.getDimensionPixelSize(R.dimen.space_normal);
        SPACE = res.getDimensionPixelSize(R.dimen.space_normal);
        DISMISS_BUTTON_SIZE = res.getDimensionPixelSize(R.dimen.min_touch_size);

        setPadding(padding, padding, padding, padding);

        setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, res.getDisplayMetrics()));

        setShadow(
                res.getColor(R.color.q_dark_secondary_2),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, res.getDisplayMetrics()),
                0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics()));
        setCardBackgroundColor(res.getColor(R.color.q_light));

        // The title and the dismiss button are laid out above or beside the padded content area,
        // so clipping to padding would cut them off.
        setClipToPadding(false);

        title_TV = new TextView(context);
        title_TV.setTextColor(res.getColor(R.color.text_accent));
        title_TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_normal));
        title_TV.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
        addView(title_TV);

        dismiss_B = new ImageButton(context);
        dismiss_B.setBackgroundResource(R.drawable.btn_borderless);
        dismiss_B.setImageResource(R.drawable.ic_action_cancel);
        // A padding of twice the inner padding on each side shrinks the icon within the fixed
        // DISMISS_BUTTON_SIZE box while keeping the whole box touchable.
        dismiss_B.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        dismiss_B.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DismissCardEvent());
            }
        });
        addView(dismiss_B);
    }

    @Override
    protected int measureContentHeight(int width, int heightMeasureSpec) {
        int dismissMS = MeasureSpec.makeMeasureSpec(DISMISS_BUTTON_SIZE, MeasureSpec.EXACTLY);
        dismiss_B.measure(dismissMS, dismissMS);
        // With AT_MOST, the title is no wider than the content width minus the button, so it never
        // runs under the button.
        title_TV.measure(
                MeasureSpec.makeMeasureSpec(width - dismiss_B.getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // SPACE is the gap below the title. getContentTop adds the same SPACE, so laid-out content
        // matches the measured height.
        return title_TV.getMeasuredHeight() + SPACE;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Aligns the button with bgRect's top-right corner (measured width minus the right shadow
        // and margin, top shadow plus margin), ignoring the setPadding inset.
        int buttonR = getMeasuredWidth() - getShadowSizeRight() - getCardExtraPaddingRight();
        int buttonT = getShadowSizeTop() + getCardExtraPaddingTop();
        dismiss_B.layout(buttonR - DISMISS_BUTTON_SIZE, buttonT, buttonR, buttonT + DISMISS_BUTTON_SIZE);

        // The title's top uses only the raw setPadding value, while its left uses the full
        // padding, which includes the shadow and margin. getContentTop still counts from the full
        // padding top, matching the height measured in onMeasure.
        int titleT = super.getPaddingTop();
        int titleL = getPaddingLeft();
        title_TV.layout(titleL, titleT, titleL + title_TV.getMeasuredWidth(), titleT + title_TV.getMeasuredHeight());
    }

    @SuppressLint("DefaultLocale")
    public void setTitle(String title) {
        // Uppercased with the default locale. A null title throws a NullPointerException here.
        title_TV.setText(title.toUpperCase());
    }

    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    protected int getContentTop() {
        return getPaddingTop() + title_TV.getMeasuredHeight() + SPACE;
    }

}
