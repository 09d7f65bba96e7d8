/*
 * A ViewPager that neither intercepts nor handles touches. Swipes never turn its pages and touches
 * reach the page content, so pages change only when code sets them.
 */
package mc.obd.rewrite;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动翻页的ViewPager,页面只由菜单切换
 */
public class FixedPager extends ViewPager {

	public FixedPager(Context context) {
		super(context);
	}

	public FixedPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
