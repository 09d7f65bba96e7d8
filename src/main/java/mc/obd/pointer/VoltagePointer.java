/*
 * Paints a voltage-gauge needle from the small pointer drawable at an angle fixed when the view is
 * built. The caller supplies the layout width and height, and every position is derived from them
 * and the bitmap's own size. onDraw stores the canvas and delegates to readyDraw, which reduces
 * the angle to one of four quadrants. drawPointer applies the matching centring formula.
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
public class VoltagePointer extends View {
	protected final String TAG = "VoltagePointer";

	private Canvas canvas;
	private Paint paint = new Paint();
	private Matrix matrix = new Matrix();
	private Bitmap bitmapPointer;// 绘制指针的图片
	
	private float angle;
	private int layoutWidth;
	private int layoutHeight;
	private float[] centerXY;
	private float[] pointerSize;
	
		
	public VoltagePointer(Context context, int[] size, float angle) {
		super(context);
		
		bitmapPointer = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_pointer_small)).getBitmap();

		this.angle = angle;
		this.layoutWidth = size[0];
		this.layoutHeight = size[1];
		// size must hold at least two entries, width then height, or the constructor throws.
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

		this.canvas = canvas;

		LogSwitch.v(TAG, "onDraw", "...");
		// This runs on every draw, before any pointer drawing happens.
		setFocusable(true);

		readyDraw();
	}

	private void readyDraw() {
		System.out.println("---angle=" + angle);
		// An angle of 360 or 720 reduces to 0 and is drawn with the first quadrant's formula.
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
				5f, paint);

		matrix.reset();

		// For angle 0 the bitmap turns 270 degrees. The same sum feeds both the matrix and the sin
		// and cos used for placement.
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
				// Angle 270 to 360 gives a drawAngle of 180 to 270 past a full turn, where sin and
				// cos are both non-positive, so adding them subtracts their magnitudes. For angle
				// 300, drawAngle is 570, so sin is -0.5 and cos is -0.866. A 20x100 bitmap then
				// gives left = cx-8.66-25 = cx-33.66.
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
