/*
 * Shows a list of question sections inside one custom ViewGroup, with one child view per section
 * at the same index. Types 0 and 1 become HTML text, type 2 becomes square image tiles packed into
 * rows, and type 5 becomes a web view filled with MathML. setSections keeps the existing children
 * when the section types match and rebuilds them otherwise, then requests a new layout. onMeasure
 * sets the tile size and the content height, and onLayout stacks the children, centered
 * vertically. onLayout also loads any images whose loading had to wait until the tile size was
 * known.
 */
package com.meldenor.courses.views.questions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenor.courses.R;
import com.meldenor.courses.ui.PhotoActivity;
import com.meldenor.courses.utils.WebViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class QSectionsView extends ViewGroup {

    /**
     * Immutable pair of a type code, which chooses the child view, and the content string for that
     * view.
     */
    public static class QSection {

        private final int    type;
        private final String content;

        public QSection(int type, String content) {
            this.type = type;
            this.content = content;
        }

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Must stay index-aligned with the children, because measure, layout and loadImages all look
     * up child i by section i.
     */
    protected final List<QSection> sectionsList = new ArrayList<QSection>();

    /**
     * Content height from the last onMeasure; onLayout uses it to center the content when
     * minHeight is larger.
     */
    protected int actualHeight;
    protected int minHeight = 0;
    protected boolean isInverted = false;
    /**
     * Set by setValue when an image section is bound before any measure has set imageSize;
     * onLayout then calls loadImages.
     */
    protected boolean needToLoadImages = false;
    protected int imageSize = 0;

    protected final int DEFAULT_SPACE;

    protected final int MAX_IMAGES_IN_LINE;

    protected final int WEB_VIEW_PADDING;

    protected final Drawable imageLoadingDrawable;

    public QSectionsView(Context context) {
        this(context, null);
    }

    public QSectionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QSectionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources res = getResources();

        DEFAULT_SPACE = res.getDimensionPixelSize(R.dimen.space_normal);

        MAX_IMAGES_IN_LINE = res.getInteger(R.integer.q_sections_max_images_in_line);

        // Two dp in pixels, added to each web view's height; at density 2 this is 4 px.
        WEB_VIEW_PADDING = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics()) * 2);

        imageLoadingDrawable = res.getDrawable(R.color.bg_dark_secondary);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final List<QSection> sectionsList = this.sectionsList;

        if (sectionsList.size() == 0) {
            setMeasuredDimension(0, 0);

            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;

        int imagesInLine = 0;

        // Fits MAX_IMAGES_IN_LINE tiles and the gaps between them into the width; for example,
        // width 1000, 3 per line and a 16 px space give (1000 - 32) / 3 = 322.
        imageSize = (width - (this.MAX_IMAGES_IN_LINE - 1) * DEFAULT_SPACE) / MAX_IMAGES_IN_LINE;

        final int imageSizeMS = View.MeasureSpec.makeMeasureSpec(imageSize, View.MeasureSpec.EXACTLY);
        final int unspecifiedMS = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < sectionsList.size(); i++) {
            final View v = getChildAt(i);

            // Each text or web section adds its own height, and each image row adds only one tile
            // height. All of these except the first add a DEFAULT_SPACE gap above.
            switch (sectionsList.get(i).getType()) {
                case 0:
                case 1:
                    v.measure(widthMeasureSpec, unspecifiedMS);

                    height += v.getMeasuredHeight();
                    imagesInLine = 0;

                    if (i > 0) {
                        height += DEFAULT_SPACE;
                    }

                    break;

                case 2:
                    v.measure(imageSizeMS, imageSizeMS);

                    // The first tile of a row adds the row's height; the counter wraps to 0 after
                    // the last slot, so with 3 per line, counts 0, 1 and 2 make one row.
                    if (imagesInLine == 0) {
                        height += imageSize;

                        imagesInLine++;
                        if (i > 0) {
                            height += DEFAULT_SPACE;
                        }
                    } else if (imagesInLine == MAX_IMAGES_IN_LINE - 1) {
                        imagesInLine = 0;
                    } else {
                        imagesInLine++;
                    }

                    break;

                case 5:
                    // The web view's layout height is read as dp and converted to pixels, plus the
                    // padding; for example, 100 dp at density 2 gives 200 + 4 = 204 px.
                    final int webViewHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v.getLayoutParams().height, getResources().getDisplayMetrics()) + WEB_VIEW_PADDING);
                    v.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(webViewHeight, View.MeasureSpec.EXACTLY));

                    height += v.getMeasuredHeight();
                    imagesInLine = 0;

                    if (i > 0) {
                        height += DEFAULT_SPACE;
                    }

                    break;
            }
        }

        this.actualHeight = height;

        // When minHeight exceeds the content height, the view takes minHeight and onLayout splits
        // the slack evenly above and below.
        setMeasuredDimension(width, Math.max(height, getMinHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final List<QSection> sectionsList = this.sectionsList;

        int imagesInLine = 0;
        // For example, a measured height of 600 and a content height of 400 start the first child
        // at 100.
        int top = (getMeasuredHeight() - this.actualHeight) / 2;

        for (int i = 0; i < getChildCount(); i++) {
            final View v = getChildAt(i);

            int vHeight = v.getMeasuredHeight();

            switch (sectionsList.get(i).getType()) {
                case 0:
                case 5:
                case 1:
                    imagesInLine = 0;

                    v.layout(0, top, v.getMeasuredWidth(), top + vHeight);

                    top += vHeight + DEFAULT_SPACE;
                    break;

                case 2:

                    // Tiles are square, so the measured height also serves as the tile width when
                    // stepping to the next slot.
                    int left = imagesInLine * (vHeight + DEFAULT_SPACE);

                    v.layout(left, top, left + vHeight, top + vHeight);

                    imagesInLine++;

                    // A row ends when it is full or when the next section is not an image, and
                    // only then does top move down. This matches the row count made in onMeasure.
                    if (imagesInLine == MAX_IMAGES_IN_LINE
                            || (i < sectionsList.size() - 1
                            && sectionsList.get(i + 1).getType() != 2)) {
                        imagesInLine = 0;

                        top += vHeight + DEFAULT_SPACE;
                    }
                    break;
            }
        }

        if (needToLoadImages) {
            loadImages();
        }
    }

    /**
     * A null or empty list removes every child. Otherwise, children are reused only when the count
     * and every type match, and then only their content is rebound.
     */
    public void setSections(List<QSection> sectionsList) {
        if (sectionsList == null || sectionsList.size() == 0) {
            this.sectionsList.clear();

            removeUnnecessaryViews();

            return;
        }

        boolean needToCreateView = false;

        if (this.sectionsList.size() == 0) {
            needToCreateView = true;
        }

        if (!needToCreateView && this.sectionsList.size() == sectionsList.size()) {
            for (int i = 0; i < this.sectionsList.size(); i++) {
                if (this.sectionsList.get(i).getType() != sectionsList.get(i).getType()) {
                    needToCreateView = true;

                    break;
                }
            }
        } else {
            needToCreateView = true;
        }

        if (needToCreateView) {
            removeUnnecessaryViews();

            final LayoutInflater li = LayoutInflater.from(getContext());

            for (int i = 0; i < sectionsList.size(); i++) {
                final QSection section = sectionsList.get(i);

                View view = inflateView(li, i, section);
                addView(view);

                setValue(view, i, section);
            }
        } else {
            for (int i = 0; i < sectionsList.size(); i++) {
                setValue(getChildAt(i), i, sectionsList.get(i));
            }
        }

        // The stored list is replaced only after the children are bound. This still happens before
        // the requested layout, so loadImages sees the new sections.
        this.sectionsList.clear();
        this.sectionsList.addAll(sectionsList);

        requestLayout();
    }

    /**
     * Returns the list object the view itself uses, so changes to it are not reflected in the
     * children until setSections or a layout runs.
     */
    public List<QSection> getSections() {
        return sectionsList;
    }

    public void setInverted(boolean inverted) {
        this.isInverted = inverted;

        final int color = getResources().getColor((inverted ? R.color.text_inverse : R.color.text_primary));

        // Text sections of types 0 and 1 are recolored, as setValue colors both.
        for (int i = 0; i < getChildCount(); i++) {
            final QSection qSection = sectionsList.get(i);

            if (qSection.getType() == 0 || qSection.getType() == 1) {
                ((TextView) getChildAt(i)).setTextColor(color);
            }
        }
    }

    /**
     * Text and image sections are inflated without being attached, so that setSections adds them
     * in index order. Any type other than 0, 1, 2 and 5 gets null.
     */
    protected View inflateView(LayoutInflater li, int index, QSection section) {
        View view = null;

        switch (section.getType()) {
            case 0:
            case 1:

                view = li.inflate(R.layout.v_section_text, this, false);
                break;

            case 2:
                view = li.inflate(R.layout.v_section_image, this, false);
                view.setTag(section.getContent());
                // Every tile shares one listener, which reads the URL from the tile's tag.
                view.setOnClickListener(onPhotoClickListener);

                break;

            case 5:
                view = WebViewUtils.createWebView(getContext());
                break;
        }

        return view;
    }

    protected void setValue(View view, int index, QSection section) {
        switch (section.getType()) {
            case 0:
            case 1:

                ((TextView) view).setText(Html.fromHtml(section.getContent().replace("\r ", "\n\r ")));

                final int color = getResources().getColor((isInverted ? R.color.text_inverse : R.color.text_primary));

                ((TextView) view).setTextColor(color);

                break;

            case 2:
                // A reused tile opens the photo of the section it now shows.
                view.setTag(section.getContent());

                // image size is not known yet, so loading is delayed until layout after measuring
                if (imageSize <= 0) {
                    needToLoadImages = true;

                    return;
                }

                // A tile with no URL stays without an image.
                if (TextUtils.isEmpty(section.getContent())) {
                    return;
                }

                // The image is resized to the tile size that the last measure computed.
                Picasso.with(getContext())
                        .load(section.getContent())
                        .resize(imageSize, imageSize)
                        .into((ImageView) view.findViewById(R.id.photo_IV));
                break;

            case 5:
                WebViewUtils.setMathML((WebView) view, section.getContent());
                break;
        }
    }

    protected void removeUnnecessaryViews() {
        removeAllViews();
    }

    protected int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    /**
     * Binds every image section again now that imageSize is known, then clears the flag so that
     * later layouts do not reload the images.
     */
    private void loadImages() {
        if (needToLoadImages == false) {
            return;
        }

        for (int i = 0; i < sectionsList.size(); i++) {
            final QSection section = sectionsList.get(i);
            if (section.getType() == 2) {
                setValue(getChildAt(i), i, section);
            }
        }

        needToLoadImages = false;
    }

    private View.OnClickListener onPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String photoURL = (String) v.getTag();

            if (!TextUtils.isEmpty(photoURL)) {
                PhotoActivity.startPhoto(getContext(), photoURL);
            }
        }
    };

}
