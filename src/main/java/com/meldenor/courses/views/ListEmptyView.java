package com.meldenor.courses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.meldenor.courses.R;

/**
 * A view to show whenever a list is empty. Has views for when loading and when not loading (default is empty)
 * which can be replaced via {@link #setLoadingView(android.view.View)} and {@link #setEmptyView(android.view.View)}
 *
 * @see {@link #setDefaultViews()}
 */
public class ListEmptyView extends FrameLayout
{
    private View loading_V = null;
    private View empty_V = null;
    private boolean isLoading = false;

    /**
     * Creates a new {@link ListEmptyView}, inflating its base layout into the view.
     */
    public ListEmptyView(Context context)
    {
        this(context, null);
    }

    /**
     * Creates a new {@link ListEmptyView}, inflating its base layout into the view.
     */
    public ListEmptyView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Creates a new {@link ListEmptyView}, inflating its base layout into the view.
     */
    public ListEmptyView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The base layout stays as a child. The loading and empty views start null, so updateViews
        // changes nothing until they are set.
        inflate(context, R.layout.v_list_empty, this);
    }

    /**
     * Sets the loading view to display while loading. This removes the existing loading view and
     * adds the view to this view.
     * @param view the view to display while loading
     */
    public void setLoadingView(View view)
    {
        if (loading_V != null)
        {
            removeView(loading_V);
        }

        // Index 0 keeps the loading view at the back; the empty view is appended and draws on top.
        addView(view, 0);
        loading_V = view;

        updateViews();
    }

    /**
     * Sets the loading view to display while loading. This inflates the layout given, removes the existing
     * loading view and adds it to this view.
     * @param layoutId the layout to display while loading
     */
    public void setLoadingView(int layoutId)
    {
        // Inflating with no parent drops the root's layout_* attributes, so the view gets
        // FrameLayout's default layout params when added.
        setLoadingView(LayoutInflater.from(getContext()).inflate(layoutId, null));
    }

    /**
     * Gets the current loading view displaying while loading.
     * @return a reference to the loading view or null if there is no loading view
     */
    public View getLoadingView()
    {
        return loading_V;
    }

    /**
     * Sets the view to display when not loading. This removes the existing empty view and
     * adds the view to this view.
     * @param view the view to display when not loading
     */
    public void setEmptyView(View view)
    {
        if (empty_V != null)
        {
            removeView(empty_V);
        }

        addView(view);
        empty_V = view;

        updateViews();
    }

    /**
     * Sets the view to display when not loading. This inflates the layout given, removes the existing
     * empty view and adds it to this view.
     * @param layoutId the layout to display when not loading
     */
    public void setEmptyView(int layoutId)
    {
        // Inflating with no parent drops the root's layout_* attributes here as well.
        setEmptyView(LayoutInflater.from(getContext()).inflate(layoutId, null));
    }

    /**
     * Gets the current empty view displaying when not loading.
     * @return a reference to the empty view or null if there is no empty view
     */
    public View getEmptyView()
    {
        return empty_V;
    }

    /**
     * Updates the state of the view
     * @param isLoading whether the view should show the loading view as opposed to the empty view
     */
    public void setIsLoading(boolean isLoading)
    {
        // There is no early return on an unchanged value; repeating the call only reapplies
        // visibility.
        this.isLoading = isLoading;

        updateViews();
    }

    /**
     * Sets the loading and empty views to the default ones, removing existing loading and empty views
     */
    public void setDefaultViews()
    {
        setLoadingView(R.layout.v_list_empty_loading);
        setEmptyView(R.layout.v_list_empty_text);
    }

    /**
     * Shows the appropriate view for the current loading state
     */
    protected void updateViews()
    {
        if (loading_V != null)
        {
            // GONE rather than INVISIBLE, so the hidden view takes no space. With both views set,
            // exactly one is visible.
            loading_V.setVisibility(isLoading ? VISIBLE : GONE);
        }

        if (empty_V != null)
        {
            empty_V.setVisibility(isLoading ? GONE : VISIBLE);
        }
    }
}
