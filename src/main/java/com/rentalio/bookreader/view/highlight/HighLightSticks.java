/*
 * An image view used as the start or end handle of a text highlight. Touching it moves the
 * HighlightManager's current highlight selection to the first or last word of that highlight. The
 * stick id must be set before any touch, because onTouch switches on it. Size and position are
 * kept in plain fields and exposed through getData as a transparent drawable value with no link or
 * icon.
 */
package com.rentalio.bookreader.view.highlight;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.interfaces.IDrawableVO;

public class HighLightSticks extends ImageView implements View.OnTouchListener, IAssetView
{

	public enum StickIds
	{
		START,
		END
	}

	/**
	 * Starts true and is set true again on every touch that has a current highlight; setTouched is
	 * the only way to clear it.
	 */
	private boolean _isTouched = true;
	private HighlightManager _highlightManager;
	private boolean isZoomable = true;

	private int _width, _height;
	private StickIds _stickId;
	private int stickX, stickY;

	public HighLightSticks(Context context, HighlightManager highlightManager)
	{
		super(context);
		_highlightManager = highlightManager;
		setOnTouchListener(this);
		setBackgroundColor(Color.TRANSPARENT);
		setScaleType(ScaleType.FIT_XY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		// Every touch first resets all sticks through the manager, even when there is no current
		// highlight.
		HighlightVO tVo = _highlightManager.getCurrentHighlightVO();
		_highlightManager.resetAllSticks();
		if (tVo != null)
		{
			_isTouched = true;
			switch (_stickId)
			{
				case START:
					Log.i("onTouch sticks", "START " + tVo.getWordRectVos().size());
					// START sets the highlight's start index to the word id of its first word rect
					// and makes that the current selection; END does the same with the last rect.
					// For rects with word ids 12 to 20, START selects 12 and END selects 20. An
					// empty rect list leaves the indices unchanged.
					if (tVo.getWordRectVos().size() > 0)
					{
						tVo.setStartIndex(tVo.getWordRectVos().get(0).getWordID());
						tVo.setCurrSelectedIndex(tVo.getStartIndex());
					}
					break;
				case END:
					Log.i("onTouch sticks", "END " + tVo.getWordRectVos().size());
					if (tVo.getWordRectVos().size() > 0)
					{
						tVo.setEndIndex(tVo.getWordRectVos().get(tVo.getWordRectVos().size() - 1).getWordID());
						tVo.setCurrSelectedIndex(tVo.getEndIndex());
					}
					break;
				default:
					break;
			}
		}
		
		// A press dismisses the manager's dialog, so getDialog must return a dialog at this point.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			_highlightManager.getDialog().dismiss();
		}

		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	/**
	 * @return the id of this highlight stick
	 */
	public StickIds getStickId()
	{
		return _stickId;
	}

	/**
	 * Sets the id of this highlight stick.
	 */
	public void setStickId(StickIds stickId)
	{
		this._stickId = stickId;
	}

	public void setTouched(boolean b)
	{
		_isTouched = b;
	}

	public boolean _isTouched()
	{
		return _isTouched;
	}

	/**
	 * Sticks carry no drawable data, so setting it does nothing.
	 */
	@Override
	public void setData(IDrawableVO vo, boolean autoPlay)
	{
	}

	@Override
	public boolean isZoomable()
	{
		return isZoomable;
	}

	@Override
	public void setZoomable(final boolean isZoomable)
	{
		this.isZoomable = isZoomable;
	}

	@Override
	public IDrawableVO getData()
	{
		// Each call returns a fresh anonymous value that reads the stick fields live. Later
		// setStickX or setStickWidth calls therefore show through an object already handed out.
		// All setters on it are ignored.
		IDrawableVO vo = new IDrawableVO()
		{

			@Override
			public void setY(float y)
			{
			}

			@Override
			public void setX(float x)
			{
			}

			@Override
			public void setWidth(int width)
			{
			}

			@Override
			public void setHeight(int height)
			{
			}

			@Override
			public void setColor(String color)
			{
			}

			@Override
			public boolean isInline()
			{
				return false;
			}

			@Override
			public boolean isFlexible()
			{
				return false;
			}

			@Override
			public String getIconUrl()
			{
				return null;
			}

			@Override
			public long getLinkID()
			{
				return 0;
			}

			@Override
			public float getY()
			{
				return stickY;
			}

			@Override
			public float getX()
			{
				return stickX;
			}

			@Override
			public int getWidth()
			{
				return _width;
			}

			@Override
			public LinkVO.LinkType getType()
			{
				return null;
			}

			@Override
			public int getHeight()
			{
				return _height;
			}

			@Override
			public String getColor()
			{
				// Color.TRANSPARENT is 0, so the color string is "0".
				return Integer.toString(Color.TRANSPARENT);
			}

			@Override
			public void setIconUrl(String iconUrl)
			{

			}
		};
		return vo;

	}

	@Override
	public void setZoomScale(float scale)
	{
		isZoomable = isZoomable;
	}

	public int getStickWidth()
	{
		return _width;
	}

	public void setStickWidth(int width)
	{
		this._width = width;
	}

	public int getStickHeight()
	{
		return _height;
	}

	public void setStickHeight(int height)
	{
		this._height = height;
	}

	public int getStickX()
	{
		return stickX;
	}

	public void setStickX(int stickX)
	{
		this.stickX = stickX;
	}

	public int getStickY()
	{
		return stickY;
	}

	public void setStickY(int stickY)
	{
		this.stickY = stickY;
	}

}
