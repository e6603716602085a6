/*
 * A float rectangle that also carries a string and line, paragraph and word ids, so a rectangle
 * can be tied to a piece of text and its position in that text.
 */
package com.rentalio.database.datamodel;

import android.graphics.Rect;
import android.graphics.RectF;

import com.rentalio.database.interfaces.IDestroyable;

public class AlphabetRect extends RectF implements IDestroyable
{
	private String _char ;
	private int _lineId = 0;
	private int _paraId = 0;
	private int _wordId = 0;
	
	public int getWordId() {
		return _wordId;
	}
	public void setWordId(int _wordId) {
		this._wordId = _wordId;
	}
	public int getParaId() {
		return _paraId;
	}
	public void setParaId(int _paraId) {
		this._paraId = _paraId;
	}
	public int getLineId() {
		return _lineId;
	}
	public void setLineId(int _lineId) {
		this._lineId = _lineId;
	}
	
	public AlphabetRect(){}
	
	@Override
	public void destroy() {
		// Only the string is released; the bounds and the three ids keep their values.
		_char = null;
	}
	
	public AlphabetRect(String c, float left, float top, float right, float bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		_char = c;
	}
	
	public String getString() 
	{
		return _char;
	}
	
	public void setString(String string) 
	{
		this._char = string;
	}
	
	@Override
	public AlphabetRect clone() 
	{
		// The copy carries the string and bounds only, so its line, paragraph and word ids start
		// at 0.
		AlphabetRect rectf = new AlphabetRect(_char, left, top, right, bottom);
		return rectf;
	}
	
	public String flattenToString()
	{
		// Casting truncates toward zero, so a left of 3.9 becomes 3 and -0.5 becomes 0 before Rect
		// builds its flattened string.
		Rect r = new Rect((int)left, (int)top, (int)right, (int)bottom);
		return r.flattenToString();
	}
}
