/*
 * Renders a view that was never attached to a window into a bitmap.
 */
package mc.obd.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 地图工具
 */
public class BMapUtil {

	/**
	 * 将未显示的View绘制成图片
	 */
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED lets the view take its natural size. The max with 1 below keeps createBitmap
		// from getting a zero width or height, which it rejects.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1), Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
