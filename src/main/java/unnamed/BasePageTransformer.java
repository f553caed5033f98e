/*
 * Works out each ViewPager page's own offset from the pager's visible content area and sends the
 * page to one of three abstract hooks, so a subclass only defines the visual effect for each
 * range. The offset comes from layout and scroll, not from the position argument, which is not
 * used. The static factory maps each PageEffect value to a concrete transformer and falls back to
 * the default transformer for any other value.
 */
package unnamed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer
{
	@Override public void transformPage(View page, float position)
	{
		// Pages not directly inside a ViewPager are left untouched, because the offset needs that
		// pager's width, padding and scroll.
		if (!(page.getParent() instanceof ViewPager))
		{
			return;
		}

		float _Position = getPositionOffset((ViewPager) (page.getParent()), page);
		// Ranges: below -1 and above 1 go to transformOutOfBounds, -1 through 0 (0 included) go to
		// transformLeft, and anything above 0 up to 1 goes to transformRight.
		if (_Position < -1.0f)
		{
			transformOutOfBounds(page, _Position);
		}
		else if (_Position <= 0.0f)
		{
			transformLeft(page, _Position);
		}
		else if (_Position <= 1.0f)
		{
			transformRight(page, _Position);
		}
		else
		{
			transformOutOfBounds(page, _Position);
		}
	}

	public abstract void transformLeft(View page, float position);

	public abstract void transformRight(View page, float position);

	public abstract void transformOutOfBounds(View page, float position);

	public final float getPositionOffset(ViewPager pager, View page)
	{
		// The offset is the page's left edge, measured from the scrolled content start, divided by
		// the content width. Example: width 1000 with no padding, page left 2000, scrollX 1500
		// gives 500 / 1000 = 0.5, which goes to transformRight.
		int ow = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
		int _X = page.getLeft() - pager.getScrollX() - pager.getPaddingLeft();
		float mo = (float) _X / (float) ow;
		return mo;
	}

	public static BasePageTransformer create(PageEffect effect)
	{
		switch (effect)
		{
			case Alpha:
				return new AlphaPageTransformer();
			case Flip:
				return new FlipPageTransformer();
			case Scale:
				return new ScalePageTransformer();
			case Zoom:
				return new ZoomPageTransformer();
			case Depth:
				return new DepthPageTransformer();
			case Rotate:
				return new RotatePageTransformer();
			case Stack:
				return new StackPageTransformer();
			case Cube:
				return new CubePageTransformer();
			case Accordion:
				return new AccordionPageTransformer();
			case ZoomCenter:
				return new ZoomCenterPageTransformer();
			case ZoomFade:
				return new ZoomFadePageTransformer();
			case ZoomStack:
				return new ZoomStackPageTransformer();
			case OverLap:
				return new OverLapPageTransformer();
			default:
				return new DefaultPageTransformer();
		}
	}
}
