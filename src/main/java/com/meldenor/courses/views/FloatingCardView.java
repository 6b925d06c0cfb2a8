package com.meldenor.courses.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.meldenor.courses.R;

/**
 * A card-like view which supports automatically swiping or flinging with 3 states: hidden, peeking and open.
 * The contents of the card must be the first child view in the layout.
 */
public class FloatingCardView extends FrameLayout
{
    /**
     * State in which the card is moved completely out of view
     */
    public static final int STATE_HIDDEN = 0;

    /**
     * State in which only {@link #peekSize} of the card is visible
     */
    public static final int STATE_PEEKING = 1;

    /**
     * State in which the card is fully shown
     */
    public static final int STATE_OPEN = 2;

    /**
     * State after the card has been flung away
     */
    public static final int STATE_DISMISSED = 3;

    /**
     * Direction of dismissing which dismisses left
     */
    public static final int DIRECTION_LEFT = 1;

    /**
     * Direction of dismissing which dismisses up
     */
    public static final int DIRECTION_UP = 2;

    /**
     * Direction of dismissing which dismisses right
     */
    public static final int DIRECTION_RIGHT = 3;

    /**
     * Direction of dismissing which dismisses down
     */
    public static final int DIRECTION_DOWN = 4;

    protected static final int ANIMATION_DURATION = 400; // duration in milliseconds of the card animations

    /**
     * The scroller only supplies timed positions for the card offsets; it never scrolls this
     * view's content.
     */
    protected final Scroller scroller = new Scroller(getContext(), new CardInterpolator());
    protected final ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
    protected VelocityTracker velocityTracker = null; // used to compute the fling velocity while dragging

    protected int lastTouchX; // used to keep track of touch x location
    protected int lastTouchY; // used to keep track of touch y location
    protected int cardOffsetX; // keeps track of where we are displacing the card from our calculated maximum size
    protected int cardOffsetY; // keeps track of where we are displacing the card from our calculated maximum size
    protected boolean isMoving = false; // flag used to keep track of if we are being tracked manually by the user
    protected boolean isAnimating = false; // flag used to keep track if there is a scroller animation occuring
    protected boolean isDismiss = false; // flag as to keep track if the animating or moving is a dismiss
    protected boolean isTouchingCard = false; // flag set after the touch has started on the card, in contrast to started outside of the card

    protected int currentState = STATE_HIDDEN; // current state flag, used primarily for animations
    protected int destinationState = STATE_HIDDEN; // destination state flag, used primarily for animations before they finish

    protected int cardDirection = DIRECTION_UP; // where the card starts from
    protected int dismissDirection;

    protected int peekSize; // the size in pixels when we peek the card.  Note: the size is based on the card's direction scrolling, not the peek direction
    protected int cardPaddingLeft; // how much space on the left of the card to not cover
    protected int cardPaddingTop; // how much space on the top of the card to not cover
    protected int cardPaddingRight; // how much space on the right of the card to not cover
    protected int cardPaddingBottom; // how much space on the bottom of the card to not cover
    protected Rect cardMaxSizeRect = new Rect(); // the maximum size which the card can measure and layout

    protected Paint fadePaint = new Paint(); // paint to fade the rest of the views on the screen
    protected float maxFadeAplha = 0.9f; // maximum alpha of the background fade

    protected View card_V;
    protected FloatingCardListener listener; // optional listener of events

    /**
     * Animation runnable used each step of the animation to offset the card
     */
    private final Runnable updateOffsetRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Returns false once the duration has elapsed. Stopping with interrupted false is what
            // commits destinationState and notifies the listener.
            if (!scroller.computeScrollOffset()) // get the next offset in the animation
            {
                // the animation is finished
                stopAnimation(false);
            } else
            {
                // the animation hasn't finished
                int offsetX = scroller.getCurrX() - cardOffsetX;
                // The scroller runs in absolute offset coordinates while offsetCard takes deltas,
                // so the current offset is subtracted: scroller at 300 with the card at 250 moves
                // it by 50.
                int offsetY = scroller.getCurrY() - cardOffsetY;

                offsetCard(offsetX, offsetY);

                // continue with the animation
                post(this);
            }
        }
    };

    public FloatingCardView(Context context)
    {
        this(context, null);
    }

    public FloatingCardView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FloatingCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        Resources resources = getResources();
        // peekSize and the card paddings start from dimension resources and can be changed later
        // through the setters.
        peekSize = resources.getDimensionPixelSize(R.dimen.min_touch_size);
        cardPaddingLeft = resources.getDimensionPixelSize(R.dimen.space_large);
        cardPaddingTop = resources.getDimensionPixelSize(R.dimen.space_large);
        cardPaddingRight = resources.getDimensionPixelSize(R.dimen.space_large);
        cardPaddingBottom = resources.getDimensionPixelSize(R.dimen.space_large);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Only the first child is treated as the card; onMeasure and onLayout measure and place no
        // other child.
        if (getChildCount() >= 1)
        {
            card_V = getChildAt(0);

            card_V.setClickable(true); // so that touch events don't use this as the parent view and instead use this view's children
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The spec mode is ignored and the full given size is taken. The max rect insets both the
        // card padding and the view's own padding: width 1080, card paddings 32 and view padding 0
        // give left 32, right 1048 and width 1016.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // determine how big we should measure this view
        cardMaxSizeRect.set(cardPaddingLeft + getPaddingLeft(), cardPaddingTop + getPaddingTop(), width - cardPaddingRight - getPaddingRight(), height - cardPaddingBottom - getPaddingBottom());

        // measure the content view
        int measureWidth = MeasureSpec.makeMeasureSpec(cardMaxSizeRect.width(), MeasureSpec.AT_MOST);
        // AT_MOST lets the card be smaller than the max rect; onLayout anchors it at the rect's
        // top-left.
        int measureHeight = MeasureSpec.makeMeasureSpec(cardMaxSizeRect.height(), MeasureSpec.AT_MOST);
        card_V.measure(measureWidth, measureHeight);

        // The view itself always fills its given size, so the fade can cover everything behind the
        // card.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Any running animation is dropped as interrupted. No listener fires, and currentState
        // stays the last settled state, which then decides where the card goes for the new size.
        stopAnimation(true);

        // we want the view to be positioned appropriately based on its state
        switch (currentState)
        {
            case STATE_PEEKING:
                currentState = STATE_PEEKING;
                switch (cardDirection)
                {
                    case DIRECTION_UP:
                        cardOffsetX = 0;
                        // Worked numbers: view height 1920, card paddings 32 and no view padding
                        // give a max rect with top 32 and height 1856. With peekSize 48 the offset
                        // is 1840, so the card top lands at 1872, 48 pixels above the bottom edge.
                        cardOffsetY = cardMaxSizeRect.height() + cardPaddingBottom - peekSize;
                        break;
                }
                break;
            case STATE_HIDDEN:
            case STATE_DISMISSED:
                currentState = STATE_HIDDEN;
                switch (cardDirection)
                {
                    case DIRECTION_UP:
                        cardOffsetX = 0;
                        // The same numbers give 1888, which places the card top at 1920, just
                        // below the bottom edge. Only DIRECTION_UP positions are computed here;
                        // other directions keep their previous offsets.
                        cardOffsetY = cardMaxSizeRect.height() + cardPaddingBottom;
                        break;
                }
                break;
            default:
                currentState = STATE_OPEN;
                cardOffsetX = 0;
                cardOffsetY = 0;
                break;
        }
    }

    /**
     * layout() puts the card back at its rest position on every pass, so the stored offsets are
     * reapplied afterwards. Without that, a relayout during a drag or animation would snap the
     * card to open.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // position the content view underneath the calculated maximum width and height, which
        // already holds this view's padding
        card_V.layout(cardMaxSizeRect.left, cardMaxSizeRect.top, cardMaxSizeRect.left + card_V.getMeasuredWidth(), cardMaxSizeRect.top + card_V.getMeasuredHeight());

        // offset the content view relative to it's current position
        card_V.offsetLeftAndRight(cardOffsetX);
        card_V.offsetTopAndBottom(cardOffsetY);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // render the fading underneath the views if enabled
        if (fadePaint.getColor() != 0)
        {
            // setAlpha replaces the alpha of the color given to setFadeColor on every draw, so
            // that color's own alpha has no effect. The fade is painted before the children, so it
            // sits under the card.
            fadePaint.setAlpha(getCurrentFade());
            canvas.drawPaint(fadePaint);
        }

        // render all the views
        super.dispatchDraw(canvas);
    }

    public int getCardPaddingLeft()
    {
        return cardPaddingLeft;
    }

    public int getCardPaddingTop()
    {
        return cardPaddingTop;
    }

    public int getCardPaddingRight()
    {
        return cardPaddingRight;
    }

    public int getCardPaddingBottom()
    {
        return cardPaddingBottom;
    }

    public void setCardPadding(int left, int top, int right, int bottom)
    {
        cardPaddingLeft = left;
        cardPaddingTop = top;
        cardPaddingRight = right;
        cardPaddingBottom = bottom;

        requestLayout();
    }

    /**
     * Instructs the view to peek.
     * @param animated whether to animate to this state.
     */
    public void cardPeek(boolean animated)
    {
        if (animated)
        {
            animateToPeek();
        }
    }

    /**
     * Instructs the view to open completely.
     * @param animated whether to animate to this state.
     */
    public void cardOpen(boolean animated)
    {
        if (animated)
        {
            animateToOpen();
        }
    }

    /**
     * Instructs the view to animate to a dismissed state.
     * @param animated whether to animate to this state.
     */
    public void cardDismiss(boolean animated)
    {
        if (animated)
        {
            // Dismissing always runs across the card's axis: a vertical card leaves to the right,
            // a horizontal one upward.
            int direction = (cardDirection == DIRECTION_UP || cardDirection == DIRECTION_DOWN) ? DIRECTION_RIGHT : DIRECTION_UP;
            animateToDismiss(direction);
        }
    }

    public void setFadeColor(int fadeColor)
    {
        fadePaint.setColor(fadeColor);
        invalidate();
    }

    /**
     * Sets the maximum alpha which is used when fading the background. The default is 0.9.
     * @param alpha the maximum alpha from 0 to 1 (0 for transparent and 1 for opaque).
     */
    public void setMaxFadeAlpha(float alpha)
    {
        maxFadeAplha = alpha;
    }

    /**
     * Gets the current maximum alpha of the fade effect.
     * @see #setMaxFadeAlpha(float)
     * @return the maximum alpha from 0 to 1 (0 for transparent and 1 for opaque).
     */
    public float getMaxFadeAplha()
    {
        return maxFadeAplha;
    }

    /**
     * Gets the current state that the card has settled to. If the card is currently moving, this will be the state which
     * the card reached before the user manipulated the view.
     * @return the STATE_* constant indicating which state the card has settled to
     */
    public int getCardState()
    {
        return currentState;
    }

    /**
     * Sets how big the card is when it is peeking.
     * @param peekSize the size in pixels of the card while peeking
     */
    public void setPeekSize(int peekSize)
    {
        this.peekSize = peekSize;
        requestLayout();
    }

    /**
     * Gets how big the card is when it is peeking
     * @see #setPeekSize(int)
     * @return size in pixels of card while peeking
     */
    public int getPeekSize()
    {
        return peekSize;
    }

    /**
     * Sets a listener that will receive notifications of card state changes.
     * @param listener the listener to receive callbacks when card opens, peeks or dismisses, or null if callbacks should not be sent
     */
    public void setListener(FloatingCardListener listener)
    {
        this.listener = listener;
    }

    /**
     * Offsets the card and the fading so that it displays as if the content had been dragged.
     * @param offsetX how much to move the card to the left or right. Positive numbers move right and negative numbers move left.
     * @param offsetY how much to move the card up or down. Positive numbers move down and negative numbers move up.
     */
    protected void offsetCard(int offsetX, int offsetY)
    {
        // Offsets are deltas, and cardOffsetX/Y keep the running total. While animating, the delta
        // is applied as given. While dragging up or down, a move is dropped entirely if it would
        // leave the range 0 to maxOffset, and a downward move stops at the peek offset. For
        // example, with maxOffset 1888 and peekSize 48 the peek offset is 1840: at 1830 a drag of
        // 30 gives newOffsetY 1860, finger_difference 20 and a move of 10, landing exactly on
        // 1840. While dragging to dismiss, only x moves, without bounds; for other card directions
        // nothing moves.
        int newOffsetY = cardOffsetY + offsetY;
        int actualOffsetX = 0;
        int actualOffsetY = 0;

        if (cardDirection == DIRECTION_UP)
        {
            if (isAnimating)
            {
                // just do the offset
                actualOffsetX = offsetX;
                actualOffsetY = offsetY;
            } else if (isMoving)
            {
                // only allow scrolling when a dismiss is not happening
                if (!isDismiss)
                {
                    int maxOffset = cardMaxSizeRect.height() + cardPaddingBottom;

                    if (newOffsetY >= 0 && newOffsetY <= maxOffset)
                    {
                        if (offsetY <= 0)
                        {
                            actualOffsetY = offsetY;
                        } else
                        {
                            maxOffset -= peekSize;

                            if (newOffsetY <= maxOffset)
                            {
                                // we are between 0 and the peek size so let it move right according to the delta
                                actualOffsetY = offsetY;
                            } else
                            {
                                // we have moved further than the peek size so go up to the peek size and take the difference away for finger locking
                                int finger_difference = newOffsetY - maxOffset;
                                // If the card already sits below the peek offset, for example
                                // hidden at 1888, the difference is larger than the delta.
                                // Math.max then stops the card instead of pulling it up.
                                actualOffsetY = Math.max(0, offsetY - finger_difference);
                            }
                        }
                    }
                } else
                {
                    actualOffsetX = offsetX;
                }
            }
        }

        // only offset either and only if their values are not zero
        if (actualOffsetY != 0)
        {
            card_V.offsetTopAndBottom(actualOffsetY);
            cardOffsetY += actualOffsetY;
        }
        if (actualOffsetX != 0)
        {
            card_V.offsetLeftAndRight(actualOffsetX);
            cardOffsetX += actualOffsetX;
        }

        invalidate(); // always call invalidate if offsetting to make sure the view's alpha fades accordingly
    }

    /**
     * Gets the current size and position of the card
     * @return the Rect containing card's size and position
     */
    protected Rect getCardRect()
    {
        // Gets the frame of the card view and returns it as a Rect
        int left = cardMaxSizeRect.left + cardOffsetX;
        int top = cardMaxSizeRect.top + cardOffsetY;

        // Coordinates are in this view's space. onInterceptTouchEvent compares raw touch
        // coordinates against this rect to decide whether a touch starts on the card.
        return new Rect(left, top, left + card_V.getMeasuredWidth(), top + card_V.getMeasuredHeight());
    }

    /**
     * Gets the offset of the card when it is peeking.
     * @return offset of the card from its resting position. Negative values in the Point are not animated.
     */
    protected Point getCardPeekOffset()
    {
        int x = 0;
        int y = 0;

        // For directions other than DIRECTION_UP this stays (0, 0), the open position.
        if (cardDirection == DIRECTION_UP)
        {
            x = 0;
            y = cardMaxSizeRect.height() + cardPaddingBottom - peekSize;
        }

        return new Point(x, y);
    }

    /**
     * Gets the offset of the card when it is open.
     * @return offset of the card from its resting position. Negative values in the Point are not animated.
     */
    @SuppressWarnings("SameReturnValue")
    protected Point getCardOpenOffset()
    {
        int x = 0;
        int y = 0;

        return new Point(x, y);
    }

    /**
     * Gets the offset of the card when it is dismissed.
     * @param direction the DIRECTION_* constant set to describe which way to offset.
     * @return offset of the card from its resting position.
     */
    protected Point getCardDismissOffset(int direction)
    {
        int x = 0;
        int y = 0;

        // RIGHT moves the card by the max width plus the right card padding, which puts its left
        // edge at the view's right edge less the view padding. y keeps the current offset, so the
        // card slides out sideways. UP and DOWN are not handled and yield (0, 0).
        if (direction == DIRECTION_RIGHT)
        {
            x = cardMaxSizeRect.width() + cardPaddingRight;
            y = cardOffsetY;
        } else if (direction == DIRECTION_LEFT)
        {
            x = -cardMaxSizeRect.width() - cardPaddingLeft;
            y = cardOffsetY;
        }

        return new Point(x, y);
    }

    /**
     * Gets how faded the background needs to be according to the current displacement of the card.
     * @return the alpha value 0-255 of the fading according to the current displacement of the card
     */
    protected int getCurrentFade()
    {
        // fadeY runs from 1 at the open offset to 0 at the peek offset, and fadeX runs from 1 at x
        // offset 0 to 0 at either dismiss offset; the smaller one wins. With fadeMaxY 1840,
        // cardOffsetY 920 and cardOffsetX 0 the factor is 0.5, so the alpha is 255 * 0.5 * 0.9 =
        // 114 after truncation. For other card directions both stay 0 and no fade shows.
        float fadeY = 0f;
        float fadeX = 0f;

        if (cardDirection == DIRECTION_UP)
        {
            int fadeMaxY = cardMaxSizeRect.height() + cardPaddingBottom - peekSize;
            int fadeRightX = cardMaxSizeRect.width() + cardPaddingRight;
            int fadeLeftX = -cardMaxSizeRect.width() - cardPaddingLeft;

            if (cardOffsetY < 0)
            {
                fadeY = 1;
            } else if (cardOffsetY > fadeMaxY)
            {
                fadeY = 0;
            } else
            {
                fadeY = 1 - (float) cardOffsetY / (float) fadeMaxY;
            }

            if (cardOffsetX > 0)
            {
                if (cardOffsetX > fadeRightX)
                {
                    fadeX = 0;
                } else
                {
                    fadeX = 1 - (float) cardOffsetX / (float) fadeRightX;
                }
            } else
            {
                if (cardOffsetX < fadeLeftX)
                {
                    fadeX = 0;
                } else
                {
                    // Both values are negative here, so the ratio is positive: an offset of -254
                    // against fadeLeftX -1048 gives a fadeX of about 0.76.
                    fadeX = 1 - (float) cardOffsetX / (float) fadeLeftX;
                }
            }
        }

        return (int) (255f * Math.min(fadeX, fadeY) * maxFadeAplha);
    }

    /**
     * Animates from the current offset position to a specified offset position.
     * @param destination position to move this view to, using the current offset as the origin
     */
    protected void animateCardToOffset(Point destination)
    {
        // Offsets only change while isAnimating is set, so callers must have called
        // onStartAnimating or onStartAnimatingDismiss before this.
        int deltaX = destination.x - cardOffsetX;
        int deltaY = destination.y - cardOffsetY;

        scroller.startScroll(cardOffsetX, cardOffsetY, deltaX, deltaY, ANIMATION_DURATION);
        post(updateOffsetRunnable);
    }

    /**
     * Stops any animation in progress.
     * @param interrupted set to true if the user manipulated the view to interrupt at animation
     */
    protected void stopAnimation(boolean interrupted)
    {
        // Callbacks are removed first so no further step runs after the finish handlers. When
        // nothing is animating this does nothing else, so it may be called at any time.
        removeCallbacks(updateOffsetRunnable);

        // An interrupted finish only clears the flags; currentState and the listener are left
        // alone.
        if (isAnimating)
        {
            if (isDismiss)
            {
                onFinishAnimatingDismiss(interrupted);
            } else
            {
                onFinishAnimating(destinationState, interrupted);
            }
        }
    }

    /**
     * Animates to peeking.
     */
    protected void animateToPeek()
    {
        // This must run before destinationState is overwritten, because stopAnimation reports the
        // old animation's destination.
        stopAnimation(true);

        destinationState = STATE_PEEKING;
        onStartAnimating(currentState, destinationState);
        Point newPosition = getCardPeekOffset();

        if (newPosition.x < 0 || newPosition.y < 0)
        {
            // do nothing as a negative value means the view is animated manually
            currentState = destinationState;
        } else
        {
            animateCardToOffset(newPosition);
        }
    }

    /**
     * Animates to being fully open.
     */
    protected void animateToOpen()
    {
        // This must run before destinationState is overwritten, because stopAnimation reports the
        // old animation's destination.
        stopAnimation(true);

        destinationState = STATE_OPEN;
        onStartAnimating(currentState, destinationState);
        Point newPosition = getCardOpenOffset();

        if (newPosition.x < 0 || newPosition.y < 0)
        {
            // do nothing as a negative value means the view is animated manually
            currentState = destinationState;
        } else
        {
            animateCardToOffset(newPosition);
        }
    }

    /**
     * Animates to being dismissed
     * @param direction the DIRECTION_* constant describing which way to dismiss
     */
    protected void animateToDismiss(int direction)
    {
        // This ends any earlier animation before isDismiss is set, so its finish goes to the
        // matching handler.
        stopAnimation(true);

        onStartAnimatingDismiss(currentState);
        Point newPosition = getCardDismissOffset(direction);

        animateCardToOffset(newPosition);
    }

    protected void animateToHidden()
    {
    }

    /**
     * Called when finishing moving manually with a fling. The concept here is to either go forward or backwards in the hierarchy nothing
     * complicated. If animation is going to occur, it will be true.
     */
    protected boolean animateToFling(boolean isDismiss, float xVelocity, float yVelocity)
    {
        // Velocities are in pixels per second and only count above the system minimum fling
        // velocity. Returning false lets the caller settle by position instead. Dismiss flings use
        // the axis across the card's direction.
        boolean flinged = false;

        if (isDismiss)
        {
            // depending on the direction, we should either animate to peeking, opened or dismissed according to the appropriate velocity
            switch (cardDirection)
            {
                case FloatingCardView.DIRECTION_LEFT:
                case FloatingCardView.DIRECTION_RIGHT:
                    if (Math.abs(yVelocity) > viewConfiguration.getScaledMinimumFlingVelocity())
                    {
                        flinged = true;
                        animateToDismiss(yVelocity > 0 ? FloatingCardView.DIRECTION_DOWN : FloatingCardView.DIRECTION_UP);
                    }
                    break;
                case FloatingCardView.DIRECTION_UP:
                case FloatingCardView.DIRECTION_DOWN:
                    if (Math.abs(xVelocity) > viewConfiguration.getScaledMinimumFlingVelocity())
                    {
                        flinged = true;
                        animateToDismiss(xVelocity > 0 ? FloatingCardView.DIRECTION_RIGHT : FloatingCardView.DIRECTION_LEFT);
                    }
                    break;
            }
        } else
        {
            // depending on the card direction, we should either animate to peeking, opened or dismissed according to the appropriate velocity
            switch (cardDirection)
            {
                case FloatingCardView.DIRECTION_UP:
                    if (Math.abs(yVelocity) > viewConfiguration.getScaledMinimumFlingVelocity())
                    {
                        flinged = true;
                        // Positive y velocity is downward, so for a card coming up a downward
                        // fling peeks and an upward one opens.
                        if (yVelocity > 0)
                        {
                            animateToPeek();
                        } else
                        {
                            animateToOpen();
                        }
                    }
                    break;
                case FloatingCardView.DIRECTION_DOWN:
                    if (Math.abs(yVelocity) > viewConfiguration.getScaledMinimumFlingVelocity())
                    {
                        flinged = true;
                        if (yVelocity > 0)
                        {
                            animateToOpen();
                        } else
                        {
                            animateToPeek();
                        }
                    }
                    break;
                case FloatingCardView.DIRECTION_LEFT:
                    if (Math.abs(xVelocity) > viewConfiguration.getScaledMinimumFlingVelocity())
                    {
                        flinged = true;
                        if (xVelocity > 0)
                        {
                            animateToPeek();
                        } else
                        {
                            animateToOpen();
                        }
                    }
                    break;
                case FloatingCardView.DIRECTION_RIGHT:
                    if (Math.abs(xVelocity) > viewConfiguration.getScaledMinimumFlingVelocity())
                    {
                        flinged = true;
                        if (xVelocity > 0)
                        {
                            animateToOpen();
                        } else
                        {
                            animateToPeek();
                        }
                    }
                    break;
            }
        }

        return flinged;
    }

    /**
     * Called when animation is about to start.
     * @param fromState The STATE_* constant representing where the card is coming from
     * @param toState The STATE_* constant representing where the card is going to
     */
    protected void onStartAnimating(int fromState, int toState)
    {
        isAnimating = true;
        // Callers pass currentState, so this keeps the last settled state while the card is in
        // flight.
        currentState = fromState;
        destinationState = toState;
    }

    /**
     * Called when animation has finished.
     * @param state The STATE_* constant representing where the card has gone to
     * @param interrupted Was the animation completed by the card completing or by interruption.
     */
    protected void onFinishAnimating(int state, boolean interrupted)
    {
        isAnimating = false;

        if (!interrupted)
        {
            currentState = state;

            switch (currentState)
            {
                case STATE_PEEKING:
                    if (listener != null)
                    {
                        listener.onCardPeeked();
                    }
                    break;
                case STATE_OPEN:
                    if (listener != null)
                    {
                        listener.onCardOpened();
                    }
                    break;
                // Any other destination, including hidden or dismissed, is reported as a dismiss.
                default:
                    if (listener != null)
                    {
                        listener.onCardDismissed();
                    }
                    break;
            }
        }
    }

    /**
     * Called when animation is about to start for a dismissing.
     * @param fromState The STATE_* constant representing where the card is coming from
     */
    protected void onStartAnimatingDismiss(int fromState)
    {
        isAnimating = true;
        isDismiss = true;
        currentState = fromState;
        destinationState = STATE_DISMISSED;
    }

    /**
     * Called when dismiss animation is finished.
     * @param interrupted Was the animation completed by the card going away or by interruption.
     */
    protected void onFinishAnimatingDismiss(boolean interrupted)
    {
        isAnimating = false;
        isDismiss = false;

        if (!interrupted)
        {
            currentState = STATE_HIDDEN;

            // The card is first returned to its rest position. For DIRECTION_UP it is then pushed
            // just below the bottom edge, so a later peek or open animates up from there. Other
            // directions are left at the rest position with currentState HIDDEN.
            card_V.offsetLeftAndRight(-cardOffsetX);
            card_V.offsetTopAndBottom(-cardOffsetY);
            cardOffsetX = 0;
            cardOffsetY = 0;

            // keep the view hidden in the correct position
            if (cardDirection == DIRECTION_UP)
            {
                cardOffsetY = cardMaxSizeRect.height() + cardPaddingBottom;
                card_V.offsetTopAndBottom(cardOffsetY);
            }

            if (listener != null)
            {
                listener.onCardDismissed();
            }
        }
    }

    /**
     * Called when the user starts dragging the view manually.
     */
    protected void onStartMoving()
    {
        // Cancels a running animation without callbacks, so a touch can take over the card
        // mid-flight.
        stopAnimation(true);
        isMoving = true;
    }

    /**
     * Called when the user stops dragging the view manually.
     */
    protected void onFinishMoving()
    {
        isMoving = false;
    }

    /**
     * Called when the user starts dragging the view manually for a dismiss.
     */
    protected void onStartMovingDismiss()
    {
        stopAnimation(true);
        isMoving = true;
        isDismiss = true;
    }

    /**
     * Called when the user stops dragging the view manually for a dismiss.
     */
    protected void onFinishMovingDismiss()
    {
        isMoving = false;
        isDismiss = false;
    }

    /**
     * This is where the user first starts to drag the card. If the card is moving enough, events go to onTouchEvent.
     * @see {@link #onTouchEvent(android.view.MotionEvent)}
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        boolean intercept;

        // getAction() is compared unmasked, so secondary-pointer actions fall through to the
        // default branch.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN: // first finger down only:
                // check if the touch is within the bounds of the card
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();

                Rect cardRect = getCardRect();
                if (lastTouchX < cardRect.left || lastTouchX > cardRect.right || lastTouchY < cardRect.top || lastTouchY > cardRect.bottom)
                {
                    // not touching the card
                    intercept = false;
                } else
                {
                    // The parent is asked not to intercept, so a scrolling ancestor cannot take
                    // over a gesture that started on the card.
                    isTouchingCard = true;

                    if (getParent() != null)
                    {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    // if we are animating then we just need to intercept so that we can start moving manually
                    if (isAnimating)
                    {
                        // A card in flight is grabbed straight away. When idle, children receive
                        // the down event, so their clicks still work.
                        if (isDismiss)
                        {
                            onStartMovingDismiss();
                        } else
                        {
                            onStartMoving();
                        }

                        intercept = true;
                    } else
                    {
                        intercept = false;
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE: // first finger moved

                if (isTouchingCard)
                {
                    // lastTouchX/Y still hold the down point here. The slop test therefore
                    // measures total travel, and the first drag step in onTouchEvent includes the
                    // distance moved before interception.
                    float x = event.getX();
                    float y = event.getY();

                    // figure out by how much we moved
                    float deltaX = Math.abs(lastTouchX - x);
                    float deltaY = Math.abs(lastTouchY - y);

                    // test whether we should intercept based on which way we move and which way we can move
                    if (cardDirection == DIRECTION_UP || cardDirection == DIRECTION_DOWN)
                    {
                        // The card's own axis is tested first, so a diagonal move past slop on
                        // both axes counts as a normal drag, not a dismiss.
                        if (deltaY > viewConfiguration.getScaledTouchSlop())
                        {
                            // dragging up/down normally
                            onStartMoving();
                            intercept = true;
                        } else if (deltaX > viewConfiguration.getScaledTouchSlop())
                        {
                            // dragging away side-to-side to dismiss
                            onStartMovingDismiss();
                            intercept = true;
                        } else
                        {
                            // we aren't convinced that we are moving in any direction yet
                            intercept = super.onInterceptTouchEvent(event);
                        }
                    } else // cardDirection == DIRECTION_LEFT || cardDirection == DIRECTION_RIGHT
                    {
                        if (deltaX > viewConfiguration.getScaledTouchSlop())
                        {
                            // dragging left/right normally
                            onStartMoving();
                            intercept = true;
                        } else if (deltaY > viewConfiguration.getScaledTouchSlop())
                        {
                            // dragging away up-to-down to dismiss
                            onStartMovingDismiss();
                            intercept = true;
                        } else
                        {
                            // we aren't convinced that we are moving in any direction yet
                            intercept = super.onInterceptTouchEvent(event);
                        }
                    }
                } else
                {
                    intercept = false;
                }

                break;

            // This is reached when the touch began on the card but was never intercepted, such as
            // a tap; the card is still settled.
            case MotionEvent.ACTION_UP:
                // first finger up only:
                if (isTouchingCard)
                {
                    // turn off the card and be sure to settle it to peek or open
                    if (getParent() != null)
                    {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    // isDismiss is read before the finish handler clears it.
                    boolean wasDismiss = isDismiss;
                    if (isDismiss)
                    {
                        // we have been manually dragging the card to dismiss it but we aren't dismissing yet
                        onFinishMovingDismiss();
                    } else
                    {
                        // we have been manually dragging the card to open or peek it
                        onFinishMoving();
                    }

                    // animate to the appropriate state
                    animateToAppropriateState(wasDismiss);

                    isTouchingCard = false;
                    intercept = super.onInterceptTouchEvent(event);
                } else
                {
                    intercept = false;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                // someone canceled our touch processing elsewhere
                if (isTouchingCard)
                {
                    if (getParent() != null)
                    {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    isTouchingCard = false;
                    intercept = super.onInterceptTouchEvent(event);
                } else
                {
                    intercept = false;
                }

                break;
            default:
                // do nothing
                intercept = super.onInterceptTouchEvent(event);
                break;
        }

        return intercept;
    }

    protected void animateToAppropriateState(boolean wasDismiss)
    {
        // Only DIRECTION_UP settles here. The vertical threshold is centerY() of the max rect, for
        // example 960 for top 32 and bottom 1888, so the card peeks once dragged past that offset
        // and opens otherwise.
        if (cardDirection == DIRECTION_UP)
        {
            if (wasDismiss)
            {
                // we have determined that we were moving left or right in order to dismiss
                if (cardOffsetX > 0) // moving right x-axis and we are currently in the positive x-axis
                {
                    // centerX() is an absolute coordinate of the max rect, not half its width:
                    // with left 32 and right 1048 the card must be dragged more than 540 pixels to
                    // dismiss. Otherwise it returns to the state it held before the drag, since
                    // currentState is not changed while moving.
                    if (cardOffsetX > cardMaxSizeRect.centerX())
                    {
                        // back in the grey area past the mid point
                        animateToDismiss(DIRECTION_RIGHT);
                    } else if (currentState == STATE_PEEKING)
                    {
                        // back in the white area before the mid point but has gone beyond the peek size
                        animateToPeek();
                    } else
                    {
                        // back in the white area before the mid point but has gone beyond the open size
                        animateToOpen();
                    }
                } else
                {
                    // we are moving left any the x-axis and we are currently in the negative x-axis
                    if (-cardOffsetX > cardMaxSizeRect.centerX())
                    {
                        // back in the grey area past the mid point
                        animateToDismiss(DIRECTION_LEFT);
                    } else if (currentState == STATE_PEEKING)
                    {
                        // back in the white area before the mid point but has gone beyond the peek size
                        animateToPeek();
                    } else
                    {
                        // back in the white area before the mid point but has gone beyond the open size
                        animateToOpen();
                    }
                }
            } else
            {
                // we have determined that we were moving up or down in order to pull down (peek) or open the menu
                if (cardOffsetY > cardMaxSizeRect.centerY())
                {
                    // back in the grey area past the peek mid point, so we want to go to a peek
                    animateToPeek();
                } else
                {
                    // back in the white area before the peek mid point, we want to go to an open
                    animateToOpen();
                }
            }
        }
    }

    /**
     * When we have touches, we don't need to check for positioning so we just process them here with the VelocityTracker, allowing less time
     * for drawing after initial move event. This method is assumed to have been called once the drag is already started.
     * @see {@link #onInterceptTouchEvent(android.view.MotionEvent)}.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN: // first finger down only:
                // The down is claimed only when it started on the card, so later events of that
                // gesture keep arriving here.
                handled = isTouchingCard;
                break;
            case MotionEvent.ACTION_MOVE: // first finger moved
                if (isTouchingCard)
                {
                    if (!isMoving)
                    {
                        // not moving yet, so let the default handling process these movements
                        handled = super.onTouchEvent(event);
                    } else
                    {
                        // Moving.  Offset the card here
                        if (velocityTracker == null)
                        {
                            // The tracker is obtained on the first tracked move, so velocity
                            // reflects moves after interception and not the down event.
                            velocityTracker = VelocityTracker.obtain();
                        }
                        velocityTracker.addMovement(event);

                        // offset our view according to the displacement of the touch
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        int changeX = x - lastTouchX;
                        int changeY = y - lastTouchY;

                        offsetCard(changeX, changeY);

                        lastTouchX = x;
                        lastTouchY = y;

                        handled = true;
                    }
                } else
                {
                    handled = false;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: // a drag taken away ends as a release without a fling
                if (isTouchingCard)
                {
                    // compute velocity for flinging
                    float xVelocity;
                    float yVelocity;
                    if (velocityTracker != null)
                    {
                        velocityTracker.addMovement(event);
                        // 1000 gives velocities in pixels per second, matching the units of the
                        // minimum fling velocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        xVelocity = velocityTracker.getXVelocity();
                        yVelocity = velocityTracker.getYVelocity();

                        // The tracker is recycled and nulled so the next drag starts fresh. With
                        // no tracked move, both velocities stay 0, no fling happens and position
                        // decides.
                        velocityTracker.recycle();
                        velocityTracker = null;
                    } else
                    {
                        xVelocity = 0;
                        yVelocity = 0;
                    }

                    // isDismiss is read before the finish handler clears it.
                    boolean wasDismiss = isDismiss;
                    if (isDismiss)
                    {
                        // we have been manually dragging the card to dismiss it but we aren't dismissing yet
                        onFinishMovingDismiss();
                    } else
                    {
                        // we have been manually dragging the card to open or peek it
                        onFinishMoving();
                    }

                    // animate to fling, if needed animate to dismissing, peeking or opening
                    if (event.getAction() == MotionEvent.ACTION_CANCEL || !animateToFling(wasDismiss, xVelocity, yVelocity))
                    {
                        // we aren't flinging so let's figure out where to go from here
                        animateToAppropriateState(wasDismiss);
                    }

                    isTouchingCard = false;
                    handled = true;
                } else
                {
                    handled = false;
                }

                break;
            default: // not a finger event
                // do nothing
                handled = super.onTouchEvent(event);
                break;
        }

        return handled;
    }

    private static class CardInterpolator implements Interpolator
    {
        @Override
        public float getInterpolation(float input)
        {
            // Quintic ease-out: 0 maps to 0, 1 maps to 1, and 0.5 maps to 1 - 1/32 = 0.96875.
            // About 97% of the distance is covered in the first 200 of the 400 ms.
            return (float) (Math.pow(input - 1, 5) + 1);
        }
    }

    /**
     * Callbacks fire only when an animation finishes uninterrupted. A drag, a new animation or a
     * size change mid-animation sends none.
     */
    public interface FloatingCardListener
    {
        void onCardPeeked();

        void onCardOpened();

        void onCardDismissed();
    }
}
