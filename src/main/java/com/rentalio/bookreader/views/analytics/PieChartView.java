/*
 * Draws a circular coverage chart: an outlined circle, a filled wedge for the percentage, and the
 * whole-number percentage centred as text. setData sets the value and asks for a redraw; onDraw
 * reads the colours from the user's reader settings on every pass, so a theme change shows on the
 * next redraw.
 */
package com.rentalio.bookreader.views.analytics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.rentalio.bookreader.R;
import com.rentalio.kitaboocloud.controller.UserController;

public class PieChartView extends View
{
	Paint paint, bgpaint, textPaint,backpaint1;
	/**
	 * Fraction of the circle to fill, e.g. 0.45 for 45%.
	 */
	float percentage=0;
	RectF rect;
	private boolean isParentLevel=false;
	/**
	 * Integer label value; a fractional percentage is truncated, not rounded.
	 */
	private int txtpercentage=0;

	public PieChartView(Context context)
	{
		super(context);
		init();
	}
	public PieChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();

	}
	/**
	 * For example, 45.7 gives percentage 0.457 (a 164.5° wedge) and a "45%" label.
	 */
	public void setData(float frompercentage)
	{
		percentage=frompercentage/100f;

		txtpercentage=(int) frompercentage;
		invalidate();
	}
	private void init()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		bgpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgpaint.setColor(getResources().getColor(R.color.pie_chart_backpaint));
		bgpaint.setAntiAlias(true);
		bgpaint.setStrokeJoin(Paint.Join.ROUND);
		bgpaint.setStrokeMiter(10f);
		bgpaint.setStyle(Paint.Style.STROKE);
		bgpaint.setStrokeWidth(2);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(20);
		textPaint.setFakeBoldText(true);

		backpaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		backpaint1.setColor(getResources().getColor(R.color.pie_chart_backpaint));
		backpaint1.setStyle(Paint.Style.STROKE);
		backpaint1.setStrokeWidth(2);

		rect = new RectF();
	}

	private final int PADDING=2;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setLevel(boolean level){
		isParentLevel=level;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		paint.setColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderPanelSelection()));
		bgpaint.setColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderPanelSelection()));
		textPaint.setColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));

		if(isParentLevel)
			textPaint.setTextSize(20);
		else
			textPaint.setTextSize(18);

		// The rect runs from 1 to size-1 on each axis; for a 100 px wide view, left is 1 and right
		// is 1+100-2 = 99, keeping the stroke inside the view.
		int left=   1;
		int right=  getWidth();
		int top=    1;
		int bottom= getHeight();
		rect.set(left, top, left + right - PADDING , top + bottom - PADDING);

		// The full outline and the wedge both start at -90°, which is 12 o'clock, and the wedge
		// sweeps clockwise.
		canvas.drawArc(rect, -90, 360, true, bgpaint);


		if(percentage!=0){
			canvas.drawArc(rect, -90, percentage * 360, true, paint);


		}			

		// The text size set here (24 or 22) is the one used for drawing. Subtracting half of
		// descent+ascent (ascent is negative) moves the baseline down so the glyphs are vertically
		// centred.
		if(isParentLevel){
			textPaint.setTextSize(24);
			int xPos = (canvas.getWidth() / 2);
			int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) ; 
			canvas.drawText(txtpercentage+"%", xPos, yPos, textPaint);
		}
		else{
			textPaint.setTextSize(22);
			int xPos = (canvas.getWidth() / 2);
			int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) ; 
			canvas.drawText(txtpercentage+"%", xPos, yPos, textPaint);
		}
	}
}
