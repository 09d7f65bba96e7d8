/*
 * Draws a 24-by-12 grid with numbered axes, then up to two data series as polylines: blue for the
 * first array and red for the second. The constructor turns the view size into cell sizes. Each
 * onDraw stores the canvas and calls drawGrid before drawLine, so the series sit over the grid.
 * Both helpers share one Paint and reset its color and stroke before each use.
 */
package mc.obd.form;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import mc.obd.tools.LogSwitch;

public class DrawForm extends View{
		
	private final String TAG="DrawForm";
	//画布
	private Canvas canvas;
	//画笔
	private Paint paint;
	//网格每格尺寸
	private int everyWidth;
	private int everyHeight;
	//网格的颜色
	private int colorGrid=Color.GRAY;
	//文字颜色
	private int colorText=Color.BLUE;
	//第一组数据，用于画折线
	private double[] lineOne;
	//第二组数据，用于画折线
	private double[] lineTwo;
	public DrawForm(Context context, int width, int height,double[] lineOne,double[] lineTwo) {
		super(context);
		
		// Integer division gives 25 columns and 13 rows, with the last row holding the X labels; a
		// width of 510 yields everyWidth 20 and leaves 10 px unused.
		everyWidth=width/25;
		everyHeight=height/13;
		
		this.lineOne=lineOne;
		this.lineTwo=lineTwo;
		
		paint=new Paint();
	}
	 
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		// The helpers draw on this field, so call them only from onDraw.
		this.canvas=canvas;
		
		LogSwitch.d(TAG,"onDraw", "...");
		
		setFocusable(true);
		
		drawGrid();
		drawLine();
	}
	private void drawGrid(){
		//画灰色线
		for(int i=1;i<25;i++){
			
			//设置颜色
			paint.setColor(colorGrid);
			//线条大小
			paint.setStrokeWidth(1);
			
			if(i==1){
				//绘制Y轴，注意前两个参数，如果有多块画布，需要在左右顶点坐标中加上画布的位置坐标
				canvas.drawLine(everyWidth, everyHeight*0, everyWidth*i, everyHeight*12, paint);
				//绘制箭头
				canvas.drawLine(everyWidth, everyHeight*0, everyWidth+5, everyHeight*0+5, paint);
			}else{
				
				//绘制网格
				canvas.drawLine(everyWidth*i, everyHeight*1, everyWidth*i, everyHeight*12, paint);
			}
			paint.setColor(colorText);
			paint.setTextSize(10);
			//画坐标值
			if(i<11){
				// Labels 0 to 23 sit half a row under the X axis; labels from 10 up shift 5 px
				// left rather than 2.
				canvas.drawText(""+(i-1), everyWidth*i-2, everyHeight*13-(everyHeight/2), paint);
			}else{
				canvas.drawText(""+(i-1), everyWidth*i-5, everyHeight*13-(everyHeight/2), paint);
			}
		}
		for(int i=0;i<12;i++){
			paint.setColor(colorGrid);
			//线条大小
			paint.setStrokeWidth(1);
			
			if(i==11){
				//绘制X轴，注意前两个参数，如果有多块画布，需要在左右顶点坐标中加上画布的位置坐标
				canvas.drawLine(everyWidth*1,everyHeight*(i+1), everyWidth*25, everyHeight*(i+1), paint);
				//绘制箭头
				canvas.drawLine(everyWidth*25, everyHeight*12, everyWidth*25-5, everyHeight*12-5, paint);
			}else{
				
				//绘制网格
				canvas.drawLine(everyWidth*1, everyHeight*(i+1), everyWidth*24, everyHeight*(i+1), paint);
			}
			
			// Y labels count down from 11 at the top grid row to 0 near the X axis.
			paint.setColor(colorText);
			paint.setTextSize(10);
			//画坐标值
			canvas.drawText(""+(11-i), 0, everyHeight*(i+1)+(everyHeight/2)-5, paint);
		}
	}
	/**
	 * 画折线
	 */
	private void drawLine(){
		
		paint.setAntiAlias(true); 
		
		if(lineOne!=null){
			paint.setStrokeWidth(2);
			for(int i=1;i<lineOne.length;i++){
				
				// Segment i joins value i-1 at x everyWidth*i to value i one column to the right.
				// A value v is drawn v rows above the X axis, so everyHeight 20 and v 3 give y
				// 180.
				paint.setColor(Color.BLUE);
				//绘制直线，（everyWidth*i,everyHeight*12两个顶点坐标始终为X轴上的0点）
				canvas.drawLine(everyWidth*i,everyHeight*12-(float)(everyHeight*lineOne[i-1]),everyWidth*(i+1), everyHeight*12-(float)(everyHeight*lineOne[i]), paint);
				paint.setColor(Color.BLACK);
				//绘制点
				canvas.drawCircle(everyWidth*(i+1), everyHeight*12-(float)(everyHeight*lineOne[i]), 2, paint);
			} 
		}
		if(lineTwo!=null){
			paint.setStrokeWidth(2);
			for(int i=1;i<lineTwo.length;i++){
				
				paint.setColor(Color.RED);
				//绘制直线，（everyWidth*i,everyHeight*12两个顶点坐标始终为X轴上的0点）
				canvas.drawLine(everyWidth*i,everyHeight*12-(float)(everyHeight*lineTwo[i-1]),everyWidth*(i+1), everyHeight*12-(float)(everyHeight*lineTwo[i]), paint);
				paint.setColor(Color.BLACK);
				//绘制点
				canvas.drawCircle(everyWidth*(i+1), everyHeight*12-(float)(everyHeight*lineTwo[i]), 2, paint);
			} 
		}
	}
	
}
