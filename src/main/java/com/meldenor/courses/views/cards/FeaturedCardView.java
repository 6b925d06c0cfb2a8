/*
 * Card with a full-width image banner whose height is a fixed fraction of its width, and a title
 * below it separated by a gap. The constructor applies the shared card styling and adds both
 * children. measureContentHeight stacks the image, the gap and the title, and onLayout places them
 * in that order from the padded top-left. bind sets only the title text.
 */
package com.meldenor.courses.views.cards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenor.courses.R;

public class FeaturedCardView extends CardView {

    private final static float IMAGE_HEIGHT_RATIO = 0.48828125f;

    private final float SPACING;

    private final ImageView image_IV;
    private final TextView title_TV;

    public FeaturedCardView(Context context) {
        this(context, null);
    }

    public FeaturedCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeaturedCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = getResources();

        // Kept as a float and truncated to int wherever it is used, both in measuring and in
        // layout, so the two stay consistent.
        SPACING = res.getDimension(R.dimen.space_normal);

        int padding = res.getDimensionPixelSize(R.dimen.space_normal);
        setPadding(padding, padding, padding, padding);

        setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, res.getDisplayMetrics()));

        setShadow(
                res.getColor(R.color.q_dark_secondary_2),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, res.getDisplayMetrics()),
                0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics()));
        setCardBackgroundColor(res.getColor(R.color.q_light));
        setCardSelectedColor(res.getColor(R.color.q_accent));
        // Equal extra margin on all four sides: half of the inner padding.
        setCardExtraPadding(padding / 2, padding / 2, padding / 2, padding / 2);

        image_IV = new ImageView(context);
        // The gray fill marks the banner area whenever the ImageView shows no image.
        image_IV.setBackgroundColor(Color.LTGRAY);
        addView(image_IV);

        title_TV = new TextView(context);
        title_TV.setTextColor(res.getColor(R.color.text_primary));
        title_TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_normal));
        addView(title_TV);
    }

    @Override
    protected int measureContentHeight(int width, int heightMeasureSpec) {
        int wMS = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // The image height follows the width, e.g. a width of 300 gives (int) 146.48 = 146.
        image_IV.measure(wMS, MeasureSpec.makeMeasureSpec((int) (width * IMAGE_HEIGHT_RATIO), MeasureSpec.EXACTLY));
        title_TV.measure(wMS, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // This sum must match the offsets used in onLayout.
        return image_IV.getMeasuredHeight() + (int) SPACING + title_TV.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int imageL = getPaddingLeft();
        int imageT = getPaddingTop();
        int imageR = imageL + image_IV.getMeasuredWidth();
        int imageB = imageT + image_IV.getMeasuredHeight();
        image_IV.layout(imageL, imageT, imageR, imageB);

        int titleT = imageB + (int) SPACING;
        // The title uses the image's horizontal bounds, so its width equals the content width it
        // was measured with.
        title_TV.layout(imageL, titleT, imageR, titleT + title_TV.getMeasuredHeight());
    }

    public void bind(int resId, String title) {
        title_TV.setText(title);
    }

}
