/*
 * A ViewPager that swallows IllegalArgumentException and ArrayIndexOutOfBoundsException thrown
 * during touch interception, logs each one and reports the event as not intercepted.
 */
package cc.fenvetia.communitydoctor.activity.ShopView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager{
	public HackyViewPager(Context context) {
		super(context);

	}
	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Stays false when the super call throws, so the touch continues to the child views.
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.e("HackyViewPager", "hacky viewpager error1");
		}catch (ArrayIndexOutOfBoundsException e) {
			Log.e("HackyViewPager", "hacky viewpager error2");
		}
		return result;
	}
}
