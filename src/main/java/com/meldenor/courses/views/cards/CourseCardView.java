/*
 * Card row showing a fixed-size square icon at the left with a title to its right, vertically
 * centered against the icon when the title is shorter. The constructor sets the padding, corner
 * radius, shadow, colors and extra margin, then creates both children. measureContentHeight sizes
 * the two children and returns the taller height, and onLayout places them starting from the
 * padding, which already includes the shadow and margin. The two bind overloads load the icon
 * through Picasso and tint the title: dark for a URL, accent for a drawable resource.
 */
package com.meldenor.courses.views.cards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenor.courses.R;
import com.squareup.picasso.Picasso;

public class CourseCardView extends CardView {

    private final int SPACING;
    private final int IMAGE_SIZE;

    private final int darkColor, accentColor;

    private final ImageView image_IV;
    private final TextView title_TV;

    public CourseCardView(Context context) {
        this(context, null);
    }

    public CourseCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = getResources();

        SPACING = res.getDimensionPixelSize(R.dimen.space_normal);
        IMAGE_SIZE = res.getDimensionPixelSize(R.dimen.img_icon_small);

        darkColor = res.getColor(R.color.text_primary);
        accentColor = res.getColor(R.color.text_accent);

        int padding = res.getDimensionPixelSize(R.dimen.space_normal);
        // These become the inner padding. CardView's overridden getters add the shadow and extra
        // margin on top of it.
        setPadding(padding, padding, padding, padding);

        setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, res.getDisplayMetrics()));

        setShadow(
                res.getColor(R.color.q_dark_secondary_2),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, res.getDisplayMetrics()),
                0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics()));
        setCardBackgroundColor(res.getColor(R.color.q_light));
        setCardSelectedColor(res.getColor(R.color.q_accent));
        // The horizontal margin is half of space_normal; the vertical margin is half of
        // space_small.
        setCardExtraPadding(
                padding / 2,
                res.getDimensionPixelSize(R.dimen.space_small) / 2,
                padding / 2,
                res.getDimensionPixelSize(R.dimen.space_small) / 2);

        image_IV = new ImageView(context);
        image_IV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(image_IV);

        title_TV = new TextView(context);
        title_TV.setTextColor(res.getColor(R.color.text_primary));
        title_TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_normal));
        title_TV.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        addView(title_TV);
    }

    @Override
    protected int measureContentHeight(int width, int heightMeasureSpec) {
        // The icon is forced to an exact IMAGE_SIZE square. The title gets exactly the remaining
        // width and an unbounded height, e.g. 300 − 48 − 16 = 236.
        int imgMS = MeasureSpec.makeMeasureSpec(IMAGE_SIZE, MeasureSpec.EXACTLY);
        image_IV.measure(imgMS, imgMS);
        title_TV.measure(
                MeasureSpec.makeMeasureSpec(width - IMAGE_SIZE - SPACING, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        return Math.max(image_IV.getMeasuredHeight(), title_TV.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int imageL = getPaddingLeft();
        int imageT = getPaddingTop();
        int imageR = imageL + image_IV.getMeasuredWidth();
        int imageB = imageT + image_IV.getMeasuredHeight();
        image_IV.layout(imageL, imageT, imageR, imageB);

        int titleL = imageR + SPACING;
        // Only a shorter title is shifted down, e.g. an icon of 48 and a title of 20 move the
        // title by 14. A taller title starts at the icon's top instead.
        if (title_TV.getMeasuredHeight() < image_IV.getMeasuredHeight())
            imageT += (image_IV.getMeasuredHeight() - title_TV.getMeasuredHeight()) / 2;
        title_TV.layout(titleL, imageT, titleL + title_TV.getMeasuredWidth(), imageT + title_TV.getMeasuredHeight());
    }

    public void bind(String imageURL, String title) {
        // Picasso loads the image asynchronously into the icon. The text color set on each bind
        // replaces the one set in the constructor.
        Picasso.with(getContext()).load(imageURL).into(image_IV);
        title_TV.setText(title);
        title_TV.setTextColor(darkColor);
    }

    public void bind(int resId, String title) {
        Picasso.with(getContext()).load(resId).into(image_IV);
        title_TV.setText(title);
        title_TV.setTextColor(accentColor);
    }

}
