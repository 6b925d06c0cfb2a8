/*
 * Draws a progress chart for a list of Session objects: a line through each session's percent,
 * with boxed labels for the best percent, the lowest percent before it, the time taken to reach
 * the best, the total time and the attempts needed. bind copies the sessions and calls
 * prepareViews, which first scans them for these statistics and then places the label boxes,
 * leader lines and graph points. onMeasure sizes the view from its width and the isSmallHeight
 * flag that prepareViews sets. onSizeChanged rebuilds the fixed label paths and then runs
 * prepareViews again. onDraw only paints the paths, rectangles, strings and circles stored in
 * fields, so all of the geometry must be computed before it runs.
 */
package com.meldenor.courses.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.anddev.utils.APIUtils;
import com.meldenor.courses.R;
import com.meldenor.courses.db.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours and sizes come from resources in the three-argument constructor, and the content comes
 * only through bind.
 */
public class TopicGraphView extends View {

	/**
	 * Graph height as a share of graphWidth when the graph is not collapsed; a graphWidth of 880
	 * px gives a 176 px graph.
	 */
	private static final float GRAPH_HEIGHT_RATIO = 0.2F;
	/**
	 * Share of graphWidth used by the sessions up to and including the best one; 880 px gives 580
	 * px after the int cast, which leaves 300 px for the sessions after it.
	 */
	private static final float GRAPH_BEST_ATTEMPTS_WIDTH_RATIO = 0.66F;

	private final Paint textPaint = new Paint();
	/**
	 * Each label has a text path, which is a horizontal segment the string is drawn along, a line
	 * path, which is the leader line from the box to the graph, and a RectF for the box.
	 */
	private final Path percentTextPath = new Path();
	private final Path percentLinePath = new Path();
	private final Paint percentTextPaint = new Paint();
	private final RectF percentRect = new RectF();
	private final Paint percentBackgroundPaint = new Paint();
	private final Paint percentBorderPaint = new Paint();
	private String percentText = "";

	/**
	 * The worst label's geometry is set in prepareViews rather than onSizeChanged, because its
	 * height depends on the data.
	 */
	private final Path percentWorstTextPath = new Path();
	private final Path percentWorstLinePath = new Path();
	private final RectF percentWorstRect = new RectF();
	private String percentWorstText = "";

	private final Path timeTextPath = new Path();
	private final Path timeLinePath = new Path();
	private final RectF timeRect = new RectF();
	private String timeText = "";

	/**
	 * The line path and box for the total-time label are set in prepareViews, and only when time
	 * was recorded after the best session.
	 */
	private final Path timeTotalTextPath = new Path();
	private final Path timeTotalLinePath = new Path();
	private final RectF timeTotalRect = new RectF();
	private String timeTotalText = "";

	private final Path attemptsTextPath = new Path();
	private final Path attemptsLinePath = new Path();
	private final RectF attemptsRect = new RectF();
	/**
	 * Lowercased resource string with a leading space, so it reads after the count, as in "5
	 * attempts".
	 */
	private final String attemptsStr;
	private String attemptsText = "";

	private final Paint graphPaint = new Paint();
	private final Path graphPath = new Path();
	/**
	 * Set in onMeasure and read by onSizeChanged and prepareViews; these hold zero until the first
	 * measure.
	 */
	private int graphHeight = 0;
	private int graphWidth = 0;
	private int graphFirstPartWidth = 0;

	private final Paint bigInnerCirclePaint = new Paint();
	private final Paint smallCirclePaint = new Paint();
	private final Paint linePaint = new Paint();

	/**
	 * A private copy of the bound sessions; when it is empty, the view measures 0x0 and
	 * prepareViews returns at once.
	 */
	private final List<Session> sessionList = new ArrayList<Session>();
	/**
	 * Cleared and refilled by each prepareViews, with one entry per session in list order.
	 */
	private final List<GraphCircle> circleList = new ArrayList<GraphCircle>();

	private final float BIG_CIRCLE_RADIUS;
	private final float BIG_CIRCLE_LINE_WIDTH;
	private final float SMALL_CIRCLE_RADIUS;

	/**
	 * Set by prepareViews when there is one session or every percent is equal; onMeasure then
	 * shrinks the graph to the height of one ring.
	 */
	private boolean isSmallHeight = false;

	/**
	 * Pixel bounds of "100%" in the percent paint, used as the fixed text size for every percent
	 * box so the boxes line up whatever the value.
	 */
	private final int TEXT_HEIGHT;
	private final int TEXT_100_WIDTH;

	private final int TEXT_GRAPH_PADDING;
	private final int TEXT_TIME_GRAPH_PADDING;
	private final float TEXT_BORDER_WIDTH;
	private final float TEXT_BORDER_CORNER_RADIUS;

	private final int TEXT_VERTICAL_PADDING;
	private final int TEXT_HORIZONTAL_PADDING;
	/**
	 * Full box size is the text plus padding and border on both sides; with a border of 1, padding
	 * of 6 and text 40 wide, this is 1+6+40+6+1 = 54.
	 */
	private final int TEXT_100_TOTAL_WIDTH;
	private final int TEXT_TOTAL_HEIGHT;

	public TopicGraphView(Context context) {
		this(context, null);
	}

	public TopicGraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TopicGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Makes onDraw, including its drawTextOnPath calls, render into a software layer when the
		// check passes.
		if (APIUtils.SUPPORTS_HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		Resources res = getResources();

		textPaint.setAntiAlias(true);
		textPaint.setColor(res.getColor(R.color.text_secondary));
		textPaint.setTextSize(res.getDimension(R.dimen.text_small));
		textPaint.setTextAlign(Paint.Align.CENTER);

		percentTextPaint.setAntiAlias(true);
		percentTextPaint.setColor(res.getColor(R.color.text_secondary));
		percentTextPaint.setTextSize(res.getDimension(R.dimen.text_small));
		percentTextPaint.setTextAlign(Paint.Align.RIGHT);

		final Rect rect = new Rect();
		percentTextPaint.getTextBounds("100%", 0, 4, rect);

		attemptsStr = " " + res.getString(R.string.attempts).toLowerCase();

		TEXT_HEIGHT = rect.height();
		TEXT_100_WIDTH = rect.width();
		TEXT_GRAPH_PADDING = res.getDimensionPixelSize(R.dimen.space_normal);
		TEXT_TIME_GRAPH_PADDING = TEXT_GRAPH_PADDING;
		TEXT_BORDER_WIDTH = res.getDimension(R.dimen.tg_text_border_width);

		TEXT_VERTICAL_PADDING = res.getDimensionPixelSize(R.dimen.tg_text_vertical_padding);
		TEXT_HORIZONTAL_PADDING = res.getDimensionPixelSize(R.dimen.tg_text_horizontal_padding);
		// The cast truncates the float border width, so the box size can be a fraction of a pixel
		// smaller than the drawn parts.
		TEXT_TOTAL_HEIGHT = (int) (TEXT_BORDER_WIDTH + TEXT_VERTICAL_PADDING + TEXT_HEIGHT + TEXT_VERTICAL_PADDING + TEXT_BORDER_WIDTH);
		TEXT_100_TOTAL_WIDTH = (int) (TEXT_BORDER_WIDTH + TEXT_HORIZONTAL_PADDING + TEXT_100_WIDTH + TEXT_HORIZONTAL_PADDING + TEXT_BORDER_WIDTH);
		TEXT_BORDER_CORNER_RADIUS = res.getDimension(R.dimen.tg_text_corner_radius);

		// Marker sizes are given in dp and converted to pixels once, here.
		BIG_CIRCLE_RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, res.getDisplayMetrics());
		BIG_CIRCLE_LINE_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, res.getDisplayMetrics());
		SMALL_CIRCLE_RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, res.getDisplayMetrics());

		bigInnerCirclePaint.setAntiAlias(true);
		bigInnerCirclePaint.setColor(res.getColor(R.color.bg_primary));

		smallCirclePaint.setAntiAlias(true);
		smallCirclePaint.setColor(res.getColor(R.color.q_accent));

		graphPaint.setAntiAlias(true);
		graphPaint.setColor(res.getColor(R.color.q_accent));
		graphPaint.setStyle(Paint.Style.STROKE);
		graphPaint.setStrokeWidth(BIG_CIRCLE_LINE_WIDTH);

		linePaint.setAntiAlias(true);
		linePaint.setColor(res.getColor(R.color.q_dark_secondary_4));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.33F, res.getDisplayMetrics()));

		percentBackgroundPaint.setAntiAlias(true);
		percentBackgroundPaint.setColor(res.getColor(R.color.q_dark_secondary_5));

		percentBorderPaint.setAntiAlias(true);
		percentBorderPaint.setColor(res.getColor(R.color.q_dark_secondary_3));
		percentBorderPaint.setStyle(Paint.Style.STROKE);
		percentBorderPaint.setStrokeWidth(TEXT_BORDER_WIDTH);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the size part of the width spec is used; the height is always computed from it.
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

		// With no sessions the view takes no space, which hides the empty labels.
		if (sessionList.size() == 0) {
			setMeasuredDimension(0, 0);
			return;
		}

		// The left column holds the percent boxes plus a gap; for example, 1000 - 100 - 20 = 880.
		graphWidth = measuredWidth - TEXT_100_TOTAL_WIDTH - TEXT_GRAPH_PADDING;
		// When collapsed, the graph is exactly the outer diameter of one ring.
		graphHeight = (int) (isSmallHeight ? BIG_CIRCLE_RADIUS * 2.0F + BIG_CIRCLE_LINE_WIDTH : graphWidth * GRAPH_HEIGHT_RATIO);
		graphFirstPartWidth = (int) (graphWidth * GRAPH_BEST_ATTEMPTS_WIDTH_RATIO);

		// Rows stack from top to bottom: the time labels, a gap, the graph, a gap, then the
		// attempts label. With 40 px label rows, 20 px gaps and a 176 px graph, the height is 296
		// px.
		int height = TEXT_TOTAL_HEIGHT + TEXT_TIME_GRAPH_PADDING + graphHeight + TEXT_GRAPH_PADDING + TEXT_TOTAL_HEIGHT;
		setMeasuredDimension(measuredWidth, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int sessionRectY;
		int sessionRectStartX;
		int line1Y;
		int line1StartX;
		int line2EndX;
		int line2StartX;

		// The top row of points sits at TEXT_TOTAL_HEIGHT plus the gap, half the stroke and the
		// radius; adding half the text height makes this the baseline that centres the best
		// percent on that row.
		sessionRectY = (int) (TEXT_TOTAL_HEIGHT + TEXT_TIME_GRAPH_PADDING + BIG_CIRCLE_RADIUS + BIG_CIRCLE_LINE_WIDTH / 2.0F + TEXT_HEIGHT / 2);
		sessionRectStartX = (int) (TEXT_BORDER_WIDTH + TEXT_HORIZONTAL_PADDING);
		line1Y = sessionRectY - TEXT_HEIGHT / 2;
		line1StartX = sessionRectStartX + TEXT_100_WIDTH + TEXT_HORIZONTAL_PADDING;
		// line2StartX and line2EndX span twice the second-part width, centred on the best point's
		// x. With a graph left edge of 120, a first part of 580 and a second part of 300, they run
		// from 400 to 1000 with the centre at 700, and the end equals the measured right edge.
		line2StartX = TEXT_100_TOTAL_WIDTH + TEXT_GRAPH_PADDING + graphFirstPartWidth - (graphWidth - graphFirstPartWidth);
		line2EndX = (graphWidth - graphFirstPartWidth) * 2 + line2StartX;

		percentTextPath.reset();
		percentTextPath.moveTo(sessionRectStartX, sessionRectY);
		percentTextPath.lineTo(sessionRectStartX + TEXT_100_WIDTH, sessionRectY);

		// Each edge is inset by half the border, because the stroke is centred on the rect edge;
		// this keeps the whole border inside the view.
		percentRect.set(
				TEXT_BORDER_WIDTH / 2.0F,
				sessionRectY - TEXT_HEIGHT - TEXT_VERTICAL_PADDING - TEXT_BORDER_WIDTH / 2.0F,
				sessionRectStartX + TEXT_100_WIDTH + TEXT_HORIZONTAL_PADDING + TEXT_BORDER_WIDTH / 2.0F,
				sessionRectY + TEXT_VERTICAL_PADDING + TEXT_BORDER_WIDTH / 2.0F);

		percentLinePath.reset();
		percentLinePath.moveTo(line1StartX, line1Y);
		// The leader runs from the box to the graph's left edge plus graphFirstPartWidth, which is
		// about the best point's x, where the ring drawn later covers its end.
		percentLinePath.lineTo(line1StartX + TEXT_BORDER_WIDTH + TEXT_GRAPH_PADDING + graphFirstPartWidth, line1Y);

		// Baseline of the top label row: border plus padding plus text height.
		int line2Y = (int) (TEXT_BORDER_WIDTH + TEXT_VERTICAL_PADDING + TEXT_HEIGHT);
		timeTextPath.reset();
		timeTextPath.moveTo(line2StartX, line2Y);
		timeTextPath.lineTo(line2EndX, line2Y);

		// This equals line2StartX plus the second-part width, the midpoint of the time path, so
		// the vertical line joins the time box to the best point.
		int line3X = graphWidth + line2StartX - graphFirstPartWidth;
		int line3Y = (int) (TEXT_TOTAL_HEIGHT - TEXT_BORDER_WIDTH);
		int line3Y2 = (int) (line3Y + TEXT_TIME_GRAPH_PADDING + BIG_CIRCLE_LINE_WIDTH + BIG_CIRCLE_RADIUS);

		timeLinePath.reset();
		timeLinePath.moveTo(line3X, line3Y);
		timeLinePath.lineTo(line3X, line3Y2);

		timeTotalTextPath.reset();
		timeTotalTextPath.moveTo(line2StartX, line2Y);
		// percentTextPaint aligns right, so the total time ends half a border plus the padding in
		// from the right edge, inside timeTotalRect.
		timeTotalTextPath.lineTo(line2EndX - TEXT_BORDER_WIDTH / 2.0F - TEXT_HORIZONTAL_PADDING, line2Y);

		// Baseline of the bottom label row, measured from the top of that row through the border,
		// padding and text height.
		int line5Y = (int) (TEXT_TOTAL_HEIGHT + TEXT_TIME_GRAPH_PADDING + graphHeight + TEXT_GRAPH_PADDING + TEXT_BORDER_WIDTH + TEXT_VERTICAL_PADDING + TEXT_HEIGHT);
		attemptsTextPath.reset();
		attemptsTextPath.moveTo(line2StartX, line5Y);
		attemptsTextPath.lineTo(line2EndX, line5Y);

		// The attempts leader runs from the top of the attempts text up through the graph to the
		// top row at the best point's x.
		int line6Y = line5Y - TEXT_HEIGHT - TEXT_VERTICAL_PADDING;
		attemptsLinePath.reset();
		attemptsLinePath.moveTo(line3X, line6Y);
		attemptsLinePath.lineTo(line3X, line3Y2);

		// The data geometry depends on graphWidth, graphHeight and the measured size, so it is
		// recomputed for the new size.
		prepareViews();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// best percent
		canvas.drawPath(percentLinePath, linePaint);
		// Each label draws its leader first, then the fill, the border and the text, so the box
		// hides the leader's start and the text sits on top.
		canvas.drawRoundRect(percentRect, TEXT_BORDER_CORNER_RADIUS, TEXT_BORDER_CORNER_RADIUS, percentBackgroundPaint);
		canvas.drawRoundRect(percentRect, TEXT_BORDER_CORNER_RADIUS, TEXT_BORDER_CORNER_RADIUS, percentBorderPaint);
		canvas.drawTextOnPath(percentText, percentTextPath, 0.0F, 0F, percentTextPaint);

		// worst percent
		if (!TextUtils.isEmpty(percentWorstText)) {
			canvas.drawPath(percentWorstLinePath, linePaint);
			canvas.drawRoundRect(percentWorstRect, TEXT_BORDER_CORNER_RADIUS, TEXT_BORDER_CORNER_RADIUS, percentBackgroundPaint);
			canvas.drawRoundRect(percentWorstRect, TEXT_BORDER_CORNER_RADIUS, TEXT_BORDER_CORNER_RADIUS, percentBorderPaint);
			canvas.drawTextOnPath(percentWorstText, percentWorstTextPath, 0.0F, 0F, percentTextPaint);
		}

		// best percent time
		canvas.drawPath(timeLinePath, linePaint);
		canvas.drawRoundRect(timeRect, TEXT_BORDER_CORNER_RADIUS, TEXT_BORDER_CORNER_RADIUS, percentBackgroundPaint);
		canvas.drawRoundRect(timeRect, TEXT_BORDER_CORNER_RADIUS, TEXT_BORDER_CORNER_RADIUS, percentBorderPaint);
		// Time and attempts use the centre-aligned textPaint, so each string is centred on its
		// path's midpoint.
		canvas.drawTextOnPath(timeText, timeTextPath, 0, 0, textPaint);

		// total time
		if (!TextUtils.isEmpty(timeTotalText)) {
			canvas.drawPath(timeTotalLinePath, linePaint);
			canvas.drawRoundRect(timeTotalRect, TEXT_BORDER_CORNER_RADIUS, TEXT_BORDER_CORNER_RADIUS, percentBackgroundPaint);
			canvas.drawRoundRect(timeTotalRect, TEXT_BORDER_CORNER_RADIUS, TEXT_BORDER_CORNER_RADIUS, percentBorderPaint);
			canvas.drawTextOnPath(timeTotalText, timeTotalTextPath, 0, 0, percentTextPaint);
		}

		// total attempts
		canvas.drawPath(attemptsLinePath, linePaint);
		canvas.drawRoundRect(attemptsRect, TEXT_BORDER_CORNER_RADIUS, TEXT_BORDER_CORNER_RADIUS, percentBackgroundPaint);
		canvas.drawRoundRect(attemptsRect, TEXT_BORDER_CORNER_RADIUS, TEXT_BORDER_CORNER_RADIUS, percentBorderPaint);
		canvas.drawTextOnPath(attemptsText, attemptsTextPath, 0, 0, textPaint);

		// draw graph
		canvas.drawPath(graphPath, graphPaint);

		final List<GraphCircle> circleList = this.circleList;
		final float bigCircleRadius = BIG_CIRCLE_RADIUS;
		final float smallCircleRadius = SMALL_CIRCLE_RADIUS;
		for (GraphCircle circle : circleList) {
			// Points up to the best are filled with the background colour and then stroked in the
			// accent colour, which makes a ring that hides the graph line inside it. Later points
			// are solid dots. Drawing them after the path keeps the markers on top.
			if (circle.isMain) {
				canvas.drawCircle(circle.x, circle.y, bigCircleRadius, bigInnerCirclePaint);
				canvas.drawCircle(circle.x, circle.y, bigCircleRadius, graphPaint);
			} else {
				canvas.drawCircle(circle.x, circle.y, smallCircleRadius, smallCirclePaint);
			}
		}
	}

	/**
	 * Replaces any earlier sessions. requestLayout is needed because the height depends on whether
	 * the list is empty and on isSmallHeight, and invalidate repaints with the new labels.
	 */
	public void bind(List<Session> sessionList) {
		this.sessionList.clear();
		this.sessionList.addAll(sessionList);

		// This run uses the current measured size; onSizeChanged repeats it if the layout changes
		// the size.
		prepareViews();
		requestLayout();
		invalidate();
	}

	/**
	 * Works in two passes, statistics and then geometry. With no sessions it returns early and
	 * leaves the earlier geometry, but the view then measures 0x0.
	 */
	private void prepareViews() {
		if (sessionList.size() == 0) {
			return;
		}

		// The index == 0 test forces the first session to become the best; the worst trackers
		// start at 100 with index 0.
		int bestPercent = 0;
		int worstPercent = 100;
		int worstFirstPercent = 100;
		int bestFirstIndex = 0;
		int worstFirstIndex = 0;
		int worstSoFarPercent = 100;
		int worstSoFarIndex = 0;
		long totalFirstTiming = 0;
		long totalTiming = 0;

		for (int index = 0; index < sessionList.size(); index++) {
			Session session = sessionList.get(index);

			// Once the best reaches 100, later sessions no longer change the best, the time to it
			// or the worst before it; they still count toward the overall worst and the total
			// time.
			if (bestPercent < 100) {
				// Using >= lets a later equal session take over. For percents 40, 70, 30, 70, 100,
				// 20 the best moves to indexes 0, 1, 3 and 4, and the worst before the best ends
				// as 30 at index 2.
				if (session.percent >= bestPercent || index == 0) {
					// The time to the best is that of every session up to and including it.
					totalFirstTiming = totalTiming + session.time;
					bestFirstIndex = index;
					bestPercent = session.percent;
				}

				if (session.percent < worstSoFarPercent) {
					worstSoFarPercent = session.percent;
					worstSoFarIndex = index;
				}

				// The worst label only looks at the sessions up to the best, so it takes the
				// lowest so far each time the best moves.
				if (bestFirstIndex == index) {
					worstFirstPercent = worstSoFarPercent;
					worstFirstIndex = worstSoFarIndex;
				}
			}

			// The minimum over every session, including those after the best.
			if (session.percent < worstPercent) {
				worstPercent = session.percent;
			}

			totalTiming += session.time;
		}

		// With one session the best always equals the worst, so both cases mean a flat graph.
		isSmallHeight = sessionList.size() == 1 || bestPercent == worstPercent;

		final Session lastSession = sessionList.get(sessionList.size() - 1);
		final int lastPercent = lastSession.percent;

		percentText = bestPercent + "%";

		// For a flat graph the worst label is hidden and worstPercent becomes 0, so range equals
		// best and every point maps to the top row: with all percents at 60, cY = StartY + H -
		// 60*H/60 = StartY.
		if (bestPercent == worstPercent) {
			worstPercent = 0;
			percentWorstText = null;
		} else {
			percentWorstText = worstFirstPercent + "%";
		}

		final Rect rect = new Rect();
		// The range is zero only if the best is 0; each y formula below checks for range > 0.
		final int range = bestPercent - worstPercent;

		// The point area is inset by half the stroke plus the ring radius, so the first and
		// top-row rings fit entirely inside the graph.
		final int graphArea_StartX = (int) (TEXT_100_TOTAL_WIDTH + TEXT_GRAPH_PADDING + BIG_CIRCLE_LINE_WIDTH / 2.0F + BIG_CIRCLE_RADIUS);
		final int graphArea_StartY = (int) (TEXT_TOTAL_HEIGHT + TEXT_TIME_GRAPH_PADDING + BIG_CIRCLE_LINE_WIDTH / 2.0F + BIG_CIRCLE_RADIUS);
		final int graphArea_EndY = (int) (graphHeight + graphArea_StartY - BIG_CIRCLE_LINE_WIDTH / 2.0F - BIG_CIRCLE_RADIUS);
		final int graphArea_Height = graphArea_EndY - graphArea_StartY;
		final int graphArea_FirstWidth = (int) (graphFirstPartWidth - BIG_CIRCLE_LINE_WIDTH / 2.0F - BIG_CIRCLE_RADIUS);
		// The second part ends one small radius before the right edge, so the last dot's centre is
		// at about measuredWidth minus SMALL_CIRCLE_RADIUS.
		final int graphArea_SecondWidth = (int) (graphWidth - graphFirstPartWidth - SMALL_CIRCLE_RADIUS);
		final int graphArea_SecondStartX = graphArea_StartX + graphArea_FirstWidth;
		// The number of sessions after the best. It is zero only when the best is the last
		// session, and then the loop's second branch never runs, so there is no division by zero.
		final int graphArea_SecondCount = sessionList.size() - bestFirstIndex - 1;

		// worst percent X, Y
		final int worstPercent_X;
		final int worstPercent_Y;
		// How far the worst-before-best point sits above the bottom; it is zero when that point is
		// also the overall worst. With H 100, worst 20, worstFirst 30 and range 80, this gives
		// 10*100/80 = 12 px.
		final int worstPercent_Y_Delta = (worstPercent < worstFirstPercent && range > 0) ? (worstFirstPercent - worstPercent) * graphArea_Height / range : 0;
		worstPercent_Y = TEXT_HEIGHT / 2 + graphArea_EndY - worstPercent_Y_Delta;
		worstPercent_X = (int) (TEXT_BORDER_WIDTH + TEXT_HORIZONTAL_PADDING);
		percentWorstTextPath.reset();
		percentWorstTextPath.moveTo(worstPercent_X, worstPercent_Y);
		percentWorstTextPath.lineTo(worstPercent_X + TEXT_100_WIDTH, worstPercent_Y);

		final int worstPercent_LineX1 = worstPercent_X + TEXT_100_WIDTH + TEXT_HORIZONTAL_PADDING;
		// The leader ends at the worst point's x minus the ring inset, roughly the ring's left
		// edge; when bestFirstIndex is 0 it stops at the graph's left edge.
		final float worstPercent_LineX2 = worstPercent_LineX1 + TEXT_BORDER_WIDTH + TEXT_GRAPH_PADDING + (bestFirstIndex > 0 ? graphArea_FirstWidth * worstFirstIndex / bestFirstIndex : 0);
		final int worstPercent_LineY = worstPercent_Y - TEXT_HEIGHT / 2;
		percentWorstLinePath.reset();
		percentWorstLinePath.moveTo(worstPercent_LineX1, worstPercent_LineY);
		percentWorstLinePath.lineTo(worstPercent_LineX2, worstPercent_LineY);
		// Keeps the best box's width and column, then moves the box so it is centred on
		// worstPercent_Y.
		percentWorstRect.set(percentRect);
		percentWorstRect.top = worstPercent_Y - TEXT_HEIGHT - TEXT_VERTICAL_PADDING - TEXT_BORDER_WIDTH / 2.0F;
		percentWorstRect.bottom = percentWorstRect.top + percentRect.height();

		// formatElapsedTime takes seconds, so the summed session times are divided by 1000; 300000
		// becomes 300, shown as "05:00".
		timeText = DateUtils.formatElapsedTime(totalFirstTiming / 1000L);
		textPaint.getTextBounds(timeText, 0, timeText.length(), rect);
		// The box is sized to the measured text and centred on the best point's x in the top row.
		timeRect.left = graphArea_StartX + graphArea_FirstWidth - rect.width() / 2 - TEXT_HORIZONTAL_PADDING - TEXT_BORDER_WIDTH / 2.0F;
		timeRect.right = timeRect.left + rect.width() + TEXT_HORIZONTAL_PADDING * 2 + TEXT_BORDER_WIDTH;
		timeRect.top = TEXT_BORDER_WIDTH / 2.0F;
		timeRect.bottom = timeRect.top + rect.height() + TEXT_VERTICAL_PADDING * 2 + TEXT_BORDER_WIDTH;

		// True only when time was recorded after the best session; otherwise the label is hidden.
		if (totalTiming > totalFirstTiming) {
			// total time
			timeTotalText = DateUtils.formatElapsedTime(totalTiming / 1000L);
			// This x matches the last dot's centre, SecondStartX plus SecondWidth.
			final int totalTime_LineX = (int) (getMeasuredWidth() - SMALL_CIRCLE_RADIUS);

			final int totalTime_LineY = (int) (TEXT_TOTAL_HEIGHT - TEXT_BORDER_WIDTH);
			// totalTime_LineY2 comes out at graphArea_StartY, the top of the range; adding (best -
			// last)*H/range reaches the last point. With best 100, last 20, range 80 and H 100,
			// that is 100 px lower.
			final float totalTime_LineY2 = totalTime_LineY + TEXT_BORDER_WIDTH + TEXT_TIME_GRAPH_PADDING + BIG_CIRCLE_LINE_WIDTH / 2.0F + BIG_CIRCLE_RADIUS;
			// line ends at the height of the last session's point
			final float totalTimePoint_Y = totalTime_LineY2 + (range > 0 ? (bestPercent - lastPercent) * graphArea_Height / range : 0);
			timeTotalLinePath.reset();
			timeTotalLinePath.moveTo(totalTime_LineX, totalTime_LineY);
			timeTotalLinePath.lineTo(totalTime_LineX, totalTimePoint_Y);

			textPaint.getTextBounds(timeTotalText, 0, timeTotalText.length(), rect);
			// Same row and height as the time box, but right-aligned to the view's edge and as
			// wide as its own text.
			timeTotalRect.set(timeRect);
			timeTotalRect.right = getMeasuredWidth() - TEXT_BORDER_WIDTH / 2.0F;
			timeTotalRect.left = timeTotalRect.right - rect.width() - TEXT_HORIZONTAL_PADDING * 2 - TEXT_BORDER_WIDTH;
		} else {
			timeTotalText = null;
		}

		// The count runs through the best session, so a bestFirstIndex of 4 shows "5 attempts".
		attemptsText = (bestFirstIndex + 1) + attemptsStr;
		textPaint.getTextBounds(attemptsText, 0, attemptsText.length(), rect);
		// The bottom label row fills the last TEXT_TOTAL_HEIGHT of the view and is centred under
		// the time box.
		final int attemtpsRectTop = (int) (getMeasuredHeight() - TEXT_TOTAL_HEIGHT + TEXT_BORDER_WIDTH / 2.0F);
		attemptsRect.set(
				timeRect.centerX() - rect.width() / 2 - TEXT_HORIZONTAL_PADDING - TEXT_BORDER_WIDTH / 2.0F,
				attemtpsRectTop,
				timeRect.centerX() + rect.width() / 2 + TEXT_HORIZONTAL_PADDING + TEXT_BORDER_WIDTH / 2.0F,
				getMeasuredHeight() - TEXT_BORDER_WIDTH / 2.0F);

		graphPath.reset();
		circleList.clear();
		for (int index = 0; index < sessionList.size(); index++) {
			int cX, cY;

			Session session = sessionList.get(index);

			if (index <= bestFirstIndex) {
				// A lone ring point sits at the right end of the first part on the top row, under
				// the time label and at the end of the best percent leader.
				if (bestFirstIndex == 0) {
					cX = graphArea_StartX + graphArea_FirstWidth;
					cY = graphArea_StartY;
					graphPath.moveTo(cX, cY);
				} else {
					// Ring points are spaced evenly; with a FirstWidth of 560 and a best at index
					// 4, index 1 lands 140 px from the start.
					cX = graphArea_StartX + graphArea_FirstWidth * index / bestFirstIndex;
					// Maps each percent so the best reaches the top and the worst the bottom. With
					// H 100, worst 20, range 80 and a percent of 30, the offset is 100 - 10*100/80
					// = 88.
					cY = graphArea_StartY + (range > 0 ? graphArea_Height - ((session.percent - worstPercent) * graphArea_Height / range) : 0);

					if (index == 0) {
						graphPath.moveTo(cX, cY);
					}
				}

				circleList.add(new GraphCircle(cX, cY, true));
			} else {
				// index - bestFirstIndex runs from 1 to SecondCount, so the last dot lands at
				// SecondStartX + SecondWidth; with one later session and a width of 290, it lands
				// at +290.
				cX = graphArea_SecondStartX + (index - bestFirstIndex) * graphArea_SecondWidth / graphArea_SecondCount;
				cY = graphArea_StartY + (range > 0 ? graphArea_Height - ((session.percent - worstPercent) * graphArea_Height / range) : 0);
				circleList.add(new GraphCircle(cX, cY, false));
			}

			// After a moveTo to the same point this adds a zero-length segment; each later point
			// extends the line.
			graphPath.lineTo(cX, cY);
		}
	}

	/**
	 * A marker centre in view pixels; isMain picks a ring for points up to the best and a dot for
	 * those after it.
	 */
	private static class GraphCircle {

		public final float x;
		public final float y;
		public final boolean isMain;

		public GraphCircle(float x, float y, boolean isMain) {
			this.x = x;
			this.y = y;
			this.isMain = isMain;
		}
	}
}
