/*
 * Holds only constants, with no methods or state: glyph strings and ARGB colour ints that the
 * shelf's views read directly.
 */
package com.rentalio.kitaboo.constants;

/**
 * Look of the bookshelf's icons. Names ending in _TEXT are glyphs, shown as text in the icon font
 * (R.string.kitaboo_font_file_name, a copy of DejaVu Sans, so every glyph is a plain Unicode
 * symbol); the colour names hold ARGB ints.
 */
public class ShelfUIConstants {

	// Book tiles
	public static final String DOWNLOAD_IC_TEXT = "\u21E9"; // ⇩
	/**
	 * Two characters long, unlike the other glyphs, so this icon takes two glyph widths in the
	 * icon font.
	 */
	public static final String DOWNLOAD_PAUSE_IC_TEXT = "\u2759\u2759"; // ❙❙
	/**
	 * The top byte 0xFF makes this and every other colour here fully opaque.
	 */
	public static final int DOWNLOAD_IC_TEXTCOLOR = 0xFFFFFFFF;
	public static final int DOWNLOAD_IC_BG_COLOR = 0xFF1565C0;
	public static final String ONLINE_VIDIEO_PLAY_IC_TEXT = "\u25B6"; // ▶
	/**
	 * Same glyph and colour as SHELF_DELETE_IC_TEXT and SHELF_DELETE_IC_TEXTCOLOR, but held
	 * separately, so changing this pair leaves the category delete icon as it is.
	 */
	public static final String BOOK_DELETE_IC_TEXT = "\u2716"; // ✖
	public static final int BOOK_DELETE_IC_TEXTCOLOR = 0xFFC62828;
	public static final String SHELF_BOOK_UPDATE_IC_TEXT = "\u21BB"; // ↻
	/**
	 * The doubled underscore is part of this name and the next; references must spell it the same
	 * way.
	 */
	public static final int SHELF_BOOK_UPDATE_IC__TEXTCOLOR = 0xFFFFFFFF;
	public static final int SHELF_BOOK_UPDATE_IC__BGCOLOR = 0xFFEF6C00;
	public static final String SHELF_BOOK_COLLECTION_IC_TEXT = "\u2750"; // ❐

	// Header and drawer
	public static final String SHELF_DRAWER_CATEGROY_IC_TEXT = "\u2630"; // ☰
	public static final String SHELF_LOGIN_IC_ENABLE_TEXT = "\u27B2"; // ➲
	public static final String SHELF_ACCESS_CODE_IC_ENABLE_TEXT = "\u26B7"; // ⚷
	public static final int SHELF_ACCESS_CODE_BACKGROUND_COLOR = 0xFFE3F2FD;
	public static final String SHELF_ADD_SEARCH_IC_ENABLE_TEXT = "\u26B2"; // ⚲
	public static final String SHELF_DOWNLOADABLE_IC_ENABLE_TEXT = "\u2601"; // ☁
	public static final String SHELF_GO_IC_ENABLE_TEXT = "\u279C"; // ➜
	/**
	 * A second glyph for the go icon; both exist side by side, and nothing here picks between
	 * them.
	 */
	public static final String SHELF_GO_IC_ENABLE_TEXT_PORTO = "\u276F"; // ❯
	public static final String POWEREDBY_LOGO_IC_TEXT = "\u2726"; // ✦

	// Categories
	public static final String SHELF_ADD_CATEGORY_IC_ENABLE_TEXT = "\u271A"; // ✚
	public static final String SHELF_EDIT_IC_ENABLE_TEXT = "\u270E"; // ✎
	public static final String SHELF_DELETE_IC_TEXT = "\u2716"; // ✖
	public static final int SHELF_DELETE_IC_TEXTCOLOR = 0xFFC62828;
	public static final String SHELF_SHIFT_UP_IC_ENABLE_TEXT = "\u25B2"; // ▲
	public static final String SHELF_SHIFT_DOWN_IC_ENABLE_TEXT = "\u25BC"; // ▼
	/**
	 * Up and down share the same enabled and disabled values, but each arrow has its own constant,
	 * so one can be recoloured without the other.
	 */
	public static final int SHELF_SHIFT_UP_IC_ENABLE_TEXTCOLOR = 0xFF424242;
	public static final int SHELF_SHIFT_UP_IC_DISABLE_TEXTCOLOR = 0xFFBDBDBD;
	public static final int SHELF_SHIFT_DOWN_IC_ENABLE_TEXTCOLOR = 0xFF424242;
	public static final int SHELF_SHIFT_DOWN_IC_DISABLE_TEXTCOLOR = 0xFFBDBDBD;
}
