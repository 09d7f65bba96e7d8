/*
 * Draws the same 24-by-12 numbered grid, then each data array as a bar chart in which value k
 * fills column k+1: the first array in blue on the left half, the second in red on the right half.
 * The constructor derives cell sizes from the view size. onDraw stores the canvas and draws the
 * grid first, so the translucent bars overlay it.
 */
package mc.obd.form;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import mc.obd.tools.LogSwitch;

public class DrawFormRect extends View{
		
	private final String TAG="DrawFormRect";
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
	//第一组数据，用于画柱形图
	private double[] lineOne;
	//第二组数据，用于画柱形图
	private double[] lineTwo;
	public DrawFormRect(Context context, int width, int height,double[] lineOne,double[] lineTwo) {
		super(context);
		
		everyWidth=width/25;
		// The 13 rows leave the bottom row for X labels under the 12 grid rows; a height of 260
		// gives everyHeight 20.
		everyHeight=height/13;
		
		this.lineOne=lineOne;
		this.lineTwo=lineTwo;
		
		paint=new Paint();
	}
	 
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		// drawGrid and drawLine use this field and are only valid during onDraw.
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
			
			// Y labels count down from 11 near the top grid line to 0 near the X axis, drawn at x
			// 0.
			paint.setColor(colorText);
			paint.setTextSize(10);
			//画坐标值
			canvas.drawText(""+(11-i), 0, everyHeight*(i+1)+(everyHeight/2)-5, paint);
		}
	}
	/**
	 * 画柱形图
	 */
	private void drawLine(){
		
		paint.setAntiAlias(true); 
		
		if(lineOne!=null){
			paint.setStrokeWidth(2);
			// Value i-1 goes in column i, so with n values bars cover indices 0 to n-1. Example:
			// everyHeight 20 and value 2 give a bar from y 200 to 240.
			for(int i=1;i<=lineOne.length;i++){
				
				paint.setColor(Color.BLUE);
				// Alpha must follow setColor, which replaces the whole color including its opaque
				// alpha; 125 lets the grid show through.
				paint.setAlpha(125);
				//绘制柱形，占每格的左半边，底边在X轴上
				canvas.drawRect(everyWidth*(i)+1, everyHeight*12-(float)(everyHeight*lineOne[i-1]), everyWidth*(i)+everyWidth/2, everyHeight*12, paint);
			} 
		}
		if(lineTwo!=null){
			paint.setStrokeWidth(2);
			// With everyWidth 20, column 3 gets a blue bar from x 61 to 70 and a red one from 70
			// to 79, keeping a 1 px gap at each column edge.
			for(int i=1;i<=lineTwo.length;i++){
				
				paint.setColor(Color.RED);
				paint.setAlpha(125);
				//绘制柱形，占每格的右半边，底边在X轴上
				canvas.drawRect(everyWidth*(i)+everyWidth/2, everyHeight*12-(float)(everyHeight*lineTwo[i-1]),everyWidth*(i)+everyWidth-1, everyHeight*12, paint);
			} 
		}
	}
	
}
