package com.rentalio.bookreader.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.notifier.GlobalDataManager.PlayerState;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The reader's page pager. User swipes are passed on only while paging is allowed (fling enabled
 * and no pen, highlight, sticky-note or protractor mode), and a swipe between two spreads is drawn
 * with the chosen transition effect.
 */
public class ControlledViewPager extends ViewPager {

	/**
	 * The names must match the items of R.array.jazzy_effects, which are read with valueOf.
	 */
	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private static final float TABLET_ROTATION = 30.0f;
	private static final float CUBE_ROTATION = 90.0f;
	private static final float FLIP_ROTATION = 180.0f;
	private static final float ROTATE_ANGLE = 15.0f;
	private static final float SCALE_MIN = 0.5f;

	private TransitionEffect mEffect = TransitionEffect.Standard;

	/**
	 * The page object the adapter created for each position. Held weakly, so pages the adapter
	 * has destroyed are not kept alive.
	 */
	private HashMap<Integer, WeakReference<Object>> mObjs = new HashMap<Integer, WeakReference<Object>>();

	private View mLeft;
	private View mRight;

	public ControlledViewPager(Context context) {
		super(context);
	}

	public ControlledViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
		resetPage(mLeft);
		resetPage(mRight);
	}

	/**
	 * Called by the adapter from instantiateItem, so the effect can find the view of a position.
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), new WeakReference<Object>(obj));
	}

	private View findViewFromObject(int position) {
		WeakReference<Object> ref = mObjs.get(Integer.valueOf(position));
		PagerAdapter adapter = getAdapter();
		if (ref == null || ref.get() == null || adapter == null) {
			return null;
		}
		Object obj = ref.get();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Swipes move pages only in navigation (or paused pen) mode and while fling is enabled. The
	 * other modes use the touches on the page itself.
	 */
	private boolean isPagingAllowed() {
		GlobalDataManager gdm = GlobalDataManager.getInstance();
		PlayerState mode = gdm.getCurrMode();
		if (mode == PlayerState.PEN_ENABLE || mode == PlayerState.HIGHLIGHT
				|| mode == PlayerState.STICKYNOTE || mode == PlayerState.PROTRACTOR) {
			return false;
		}
		return gdm.isFlingEnabled();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isPagingAllowed()) {
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isPagingAllowed()) {
			return super.onTouchEvent(event);
		}
		return false;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);

		// Views that dropped out of the pair are put back to their plain state.
		if (mLeft != null && mLeft != left && mLeft != right) {
			resetPage(mLeft);
		}
		if (mRight != null && mRight != left && mRight != right) {
			resetPage(mRight);
		}
		mLeft = left;
		mRight = right;

		// A settled page (offset 0) is drawn without any effect.
		if (offset < 0.0001f) {
			resetPage(left);
			resetPage(right);
		} else {
			animatePages(left, right, offset, offsetPixels);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void animatePages(View left, View right, float offset, int offsetPixels) {
		switch (mEffect) {
		case Tablet:
			animateTablet(left, right, offset);
			break;
		case CubeIn:
			animateCube(left, right, offset, true);
			break;
		case CubeOut:
			animateCube(left, right, offset, false);
			break;
		case FlipVertical:
			animateFlip(left, right, offset, offsetPixels, true);
			break;
		case FlipHorizontal:
			animateFlip(left, right, offset, offsetPixels, false);
			break;
		case Stack:
			animateStack(left, right, offset, offsetPixels);
			break;
		case ZoomIn:
			animateZoom(left, right, offset, true);
			break;
		case ZoomOut:
			animateZoom(left, right, offset, false);
			break;
		case RotateUp:
			animateRotate(left, right, offset, true);
			break;
		case RotateDown:
			animateRotate(left, right, offset, false);
			break;
		case Accordion:
			animateAccordion(left, right, offset);
			break;
		default:
			break;
		}
	}

	/**
	 * Both pages turn about their vertical centre line, like a card held at an angle.
	 */
	private void animateTablet(View left, View right, float offset) {
		if (left != null) {
			left.setPivotX(left.getWidth() * 0.5f);
			left.setPivotY(left.getHeight() * 0.5f);
			left.setRotationY(TABLET_ROTATION * offset);
		}
		if (right != null) {
			right.setPivotX(right.getWidth() * 0.5f);
			right.setPivotY(right.getHeight() * 0.5f);
			right.setRotationY(-TABLET_ROTATION * (1 - offset));
		}
	}

	/**
	 * The pages are two faces of a cube that turns about the edge they share. CubeIn shows the
	 * inside of the cube, CubeOut the outside.
	 */
	private void animateCube(View left, View right, float offset, boolean in) {
		float sign = in ? -1 : 1;
		if (left != null) {
			left.setPivotX(left.getWidth());
			left.setPivotY(left.getHeight() * 0.5f);
			left.setRotationY(sign * CUBE_ROTATION * offset);
		}
		if (right != null) {
			right.setPivotX(0);
			right.setPivotY(right.getHeight() * 0.5f);
			right.setRotationY(-sign * CUBE_ROTATION * (1 - offset));
		}
	}

	/**
	 * Both pages stay in place and the spread flips over like a card: the first half shows the
	 * old page turning away, the second half the new page turning in.
	 */
	private void animateFlip(View left, View right, float offset, int offsetPixels, boolean vertical) {
		if (left != null) {
			left.setTranslationX(offsetPixels);
			if (vertical) {
				left.setRotationX(-FLIP_ROTATION * offset);
			} else {
				left.setRotationY(FLIP_ROTATION * offset);
			}
			left.setVisibility(offset < 0.5f ? View.VISIBLE : View.INVISIBLE);
		}
		if (right != null) {
			right.setTranslationX(offsetPixels - right.getWidth() - getPageMargin());
			if (vertical) {
				right.setRotationX(FLIP_ROTATION * (1 - offset));
			} else {
				right.setRotationY(-FLIP_ROTATION * (1 - offset));
			}
			right.setVisibility(offset >= 0.5f ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * The old page stays in place and shrinks while the new page slides over it.
	 */
	private void animateStack(View left, View right, float offset, int offsetPixels) {
		if (left != null) {
			float scale = 1 - (1 - SCALE_MIN) * offset;
			left.setTranslationX(offsetPixels);
			left.setPivotX(left.getWidth() * 0.5f);
			left.setPivotY(left.getHeight() * 0.5f);
			left.setScaleX(scale);
			left.setScaleY(scale);
		}
	}

	/**
	 * ZoomIn grows the new page from half size while the old one grows out of view; ZoomOut
	 * shrinks the old page while the new one shrinks into place.
	 */
	private void animateZoom(View left, View right, float offset, boolean in) {
		float leftScale;
		float rightScale;
		if (in) {
			leftScale = 1 + (1 - SCALE_MIN) * offset;
			rightScale = SCALE_MIN + (1 - SCALE_MIN) * offset;
		} else {
			leftScale = 1 - (1 - SCALE_MIN) * offset;
			rightScale = 1 + (1 - SCALE_MIN) * (1 - offset);
		}
		if (left != null) {
			left.setPivotX(left.getWidth() * 0.5f);
			left.setPivotY(left.getHeight() * 0.5f);
			left.setScaleX(leftScale);
			left.setScaleY(leftScale);
		}
		if (right != null) {
			right.setPivotX(right.getWidth() * 0.5f);
			right.setPivotY(right.getHeight() * 0.5f);
			right.setScaleX(rightScale);
			right.setScaleY(rightScale);
		}
	}

	/**
	 * The pages swing on a pivot below (RotateDown) or above (RotateUp) the screen centre.
	 */
	private void animateRotate(View left, View right, float offset, boolean up) {
		float sign = up ? 1 : -1;
		if (left != null) {
			left.setPivotX(left.getWidth() * 0.5f);
			left.setPivotY(up ? 0 : left.getHeight());
			left.setRotation(sign * ROTATE_ANGLE * offset);
		}
		if (right != null) {
			right.setPivotX(right.getWidth() * 0.5f);
			right.setPivotY(up ? 0 : right.getHeight());
			right.setRotation(-sign * ROTATE_ANGLE * (1 - offset));
		}
	}

	/**
	 * The old page folds together toward the shared edge while the new page unfolds from it.
	 */
	private void animateAccordion(View left, View right, float offset) {
		if (left != null) {
			left.setPivotX(left.getWidth());
			left.setPivotY(0);
			left.setScaleX(1 - offset);
		}
		if (right != null) {
			right.setPivotX(0);
			right.setPivotY(0);
			right.setScaleX(offset);
		}
	}

	private void resetPage(View view) {
		if (view == null) {
			return;
		}
		view.setTranslationX(0);
		view.setRotation(0);
		view.setRotationX(0);
		view.setRotationY(0);
		view.setScaleX(1);
		view.setScaleY(1);
		view.setVisibility(View.VISIBLE);
	}
}
