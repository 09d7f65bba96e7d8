/*
 * Draws a pointer bitmap turned to a fixed angle and centred in a view whose size is passed in
 * rather than measured. The constructor stores the angle, the size and the bitmap's dimensions.
 * onDraw keeps the canvas in a field, then readyDraw reduces the angle and picks a quadrant.
 * drawPointer outlines a small hub circle, rotates the bitmap and places it so its centre sits on
 * the view centre.
 */
package mc.obd.pointer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import mc.obd.bangtu.R;
import mc.obd.tools.LogSwitch;

/**
 * 仪表指针	
 * */
public class EnginPointer extends View {

	protected final String TAG = "SpeedPointer";
	

	private Canvas canvas;
	private Paint paint = new Paint();
	private Matrix matrix = new Matrix();
	private Bitmap bitmapPointer;
	
	private float angle;
	private int layoutWidth;
	private int layoutHeight;
	private float[] centerXY;
	private float[] pointerSize;
	
		
	public EnginPointer(Context context, int[] size, float angle) {
		super(context);
		
		bitmapPointer = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_pointer_small)).getBitmap();

		this.angle = angle;
		this.layoutWidth = size[0];
		this.layoutHeight = size[1];
		// Integer division runs before widening to float, so an odd size rounds down: width 101
		// gives 50.
		this.centerXY = new float[] { layoutWidth / 2, layoutHeight / 2 };
		
		try {
			this.pointerSize = new float[] { bitmapPointer.getWidth(),
					bitmapPointer.getHeight() };
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// drawPointer draws on this stored canvas, so it must be assigned before readyDraw runs.
		this.canvas = canvas;

		LogSwitch.v(TAG, "onDraw", "...");
		setFocusable(true);
		
		readyDraw();
	}

	private void readyDraw() {
		System.out.println("---angle=" + angle);
		// Java's remainder keeps the sign, so 450 becomes 90 and takes the second branch. A
		// negative angle stays negative, matches no branch, and nothing is drawn.
		angle %= 360;
		if (angle >= 0 && angle < 90) {// 0----90
			drawPointer(4);
		} else if (angle >= 90 && angle < 180) {// 90-----180
			drawPointer(1);
		} else if (angle >= 180 && angle < 270) {// 180----270
			drawPointer(2);
		} else if (angle >= 0 && angle < 360) {// 270-----360
			drawPointer(3);
		}
	}

	private void drawPointer(int quadrant) {
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		paint.setStyle(Style.STROKE);
		canvas.drawCircle((0 + layoutWidth) / 2, (0 + layoutHeight) / 2,
				5, paint);

		matrix.reset();

		float drawAngle = angle + 270;

		// 变换角度
		matrix.setRotate(drawAngle);
		float sinX = (float) (Math.sin(Math.toRadians(drawAngle)));
		float cosX = (float) (Math.cos(Math.toRadians(drawAngle)));

		Bitmap bitmapRotated = null;
		try {
			bitmapRotated = Bitmap.createBitmap(bitmapPointer, 0, 0,
					(int) pointerSize[0], (int) pointerSize[1], matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (bitmapRotated != null) {
			switch (quadrant) {

			case 4:
				// Rotation grows the bitmap to a bounding box about w|cos|+h|sin| wide and
				// w|sin|+h|cos| high. Each case subtracts half of that from the centre, with signs
				// set for its quadrant. For angle 45, drawAngle is 315, so sin is -0.707 and cos
				// is 0.707. A 20x100 bitmap then gives left = cx-7.1-35.4 = cx-42.4, which is half
				// the 84.8 box width.
				canvas.drawBitmap(
						bitmapRotated,
						centerXY[0] - pointerSize[0] / 2f * cosX
								+ pointerSize[1] / 2f * sinX,
						centerXY[1] + pointerSize[0] / 2f * sinX
								- pointerSize[1] / 2f * cosX, null);
				break;
			case 1:
				canvas.drawBitmap(
						bitmapRotated,
						centerXY[0] - pointerSize[0] / 2f * cosX
								- pointerSize[1] / 2f * sinX,
						centerXY[1] - pointerSize[0] / 2f * sinX
								- pointerSize[1] / 2f * cosX, null);
				break;
			case 2:
				canvas.drawBitmap(
						bitmapRotated,
						centerXY[0] + pointerSize[0] / 2f * cosX
								- pointerSize[1] / 2f * sinX,
						centerXY[1] - pointerSize[0] / 2f * sinX
								+ pointerSize[1] / 2f * cosX, null);
				break;
			case 3:
				canvas.drawBitmap(
						bitmapRotated,
						centerXY[0] + pointerSize[0] / 2f * cosX
								+ pointerSize[1] / 2f * sinX,
						centerXY[1] + pointerSize[0] / 2f * sinX
								+ pointerSize[1] / 2f * cosX, null);
				break;
			}
		}

	}

}
