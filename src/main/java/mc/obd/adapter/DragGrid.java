/*
 * Lets the user long-press a grid item and drag it over another item. The long-click listener
 * marks where the drag starts. onTouchEvent then moves the pressed item with the finger. On
 * release over a different item it reports both positions to the listener. The grid itself never
 * reorders its items, so whoever handles onChange must change the adapter.
 */
package mc.obd.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可拖拽的菜单:长按一项后拖到另一项的位置松开,回调onChange(原位置,新位置);点击仍为点击事件
 */
public class DragGrid extends GridView {

	public interface OnChangeListener {
		void onChange(int from, int to);
	}

	private OnChangeListener onChangeListener;
	//拖拽中的位置及控件
	private int dragPosition = INVALID_POSITION;
	private View dragView;
	//按下的坐标
	private float downX, downY;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				dragView = view;
				// Returning true consumes the long click, so no item click follows the release.
				return true;
			}
		});
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dragPosition == INVALID_POSITION) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Only the down point is kept, and the translations below are measured from it, so
				// the item moves by the finger's offset since it was pressed.
				downX = event.getX();
				downY = event.getY();
			}
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 被拖拽的菜单跟随手指
			dragView.setTranslationX(event.getX() - downX);
			dragView.setTranslationY(event.getY() - downY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragView.setTranslationX(0);
			dragView.setTranslationY(0);
			// Example: pressing item 2 and releasing over item 5 gives onChange(2, 5). Releasing
			// between items, or back on item 2, reports nothing.
			int to = pointToPosition((int) event.getX(), (int) event.getY());
			if (event.getAction() == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != dragPosition
					&& onChangeListener != null) {
				onChangeListener.onChange(dragPosition, to);
			}
			dragPosition = INVALID_POSITION;
			break;
		}
		return true;
	}
}
