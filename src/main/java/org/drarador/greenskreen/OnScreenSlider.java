package org.drarador.greenskreen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

/**
 * A custom view that let the user choose a value between two reference values.
 * You should not use it directly, but insert it into your own View and 
 * add that view at your SurfaceView. The view insertion is not automatic.
 * T'is a programmer's responsibility to correctly set the values of x and y plus
 * width and height accordingly to the SurfaceView.
 * The tick is automatically updated accordingly to the correct value that you set.
 */
public class OnScreenSlider
{
	private float value=0;
	private RectF oval=new RectF();
	private float width;
	private float height;
	private float x;
	private float y;
	private String name;
	private Paint paint=new Paint();
	private OnValueChangedListener onValueChangedListener;
	/**
	 * A constructor defining the name that must be displayed on the SurfaceView
	 * @param name The name to be displayed on top of the tick.
	 */
	public OnScreenSlider(String name)
	{
		this.name=name;
		paint.setColor(Color.argb(0xc8,0xff,0x00,0x00));
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setStrokeWidth(height/5);
		paint.setFakeBoldText(true);
	}

	/**
	 * Hit test on the slider's rectangle from x to x+width and from y to y+height. Edges are
	 * excluded.
	 */
	public boolean pickButton(float x, float y)
	{
		float top=this.y;
		float bottom=top+height;
		float left=this.x;
		float right=left+width;

		return x<right && x>left && y<bottom && y>top;
	}

	public void draw(Canvas canvas)
	{
		// The tick is width/5 wide and centred at value*width. For example, x 0, width 300 and
		// value 0.5 give 120 to 180.
		oval.left=x+value*width-width/10F;
		oval.right=oval.left+2F*width/10F;
		oval.top=y;
		oval.bottom=oval.top+height;
		paint.setTextSize(height/2F);
		// Line, tick and label share one paint, so they share its color and stroke.
		canvas.drawLine(x,y+height/2F,x+width,y+height/2F,paint);
		canvas.drawOval(oval,paint);
		canvas.drawText(name,x,y+height/2F-height*0.1F,paint);
	}

	public void setValue(float value)
	{
		// Clamped to the range 0 to 1. For example, 1.3 becomes 1 and -0.2 becomes 0. The listener
		// is called on every set once it is attached.
		this.value=value<0?0:value>1?1:value;
		if(onValueChangedListener!=null)
			onValueChangedListener.valueChanged(this.value);
	}
	
	public float getValue()
	{
		return value;
	}
	
	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public interface OnValueChangedListener
	{
		void valueChanged(float newValue);
	}

	public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener)
	{
		this.onValueChangedListener = onValueChangedListener;
	}
	
}
