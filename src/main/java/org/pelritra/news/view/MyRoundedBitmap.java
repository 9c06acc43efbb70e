/*
 * Draws a Volley network image view with its four corners cut away. Each draw renders the normal
 * view content into a new offscreen bitmap and erases a closed path at each corner with a DST_OUT
 * paint. It then copies the result to the real canvas and recycles the bitmap. Corner sizes start
 * at 100, and init multiplies them by screen density; each constructor calls init after setting
 * the sizes.
 */
package org.pelritra.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class MyRoundedBitmap extends NetworkImageView 
{
	/**
	 * The corner extent in pixels after init. Both are ints, so the density product is cut to a
	 * whole number: 100 at density 1.5 gives 150.
	 */
	private int cornerWidth ;
	private int cornerHeight ;
	private Paint cornerPaint;
	private Paint bitmapPaint;
	
	
	public MyRoundedBitmap(Context context)
	{
		super(context);
		cornerWidth = 100;
		cornerHeight = 100;
		init(context,null);
	}
	
	public MyRoundedBitmap(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		cornerWidth = 100;
		cornerHeight = 100;
		init(context,attrs);
	}
	
	public MyRoundedBitmap(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		cornerWidth = 100;
		cornerHeight = 100;
		init(context,attrs);
	}
	
	private void init(Context context,AttributeSet attrs)
	{
		float density = context.getResources().getDisplayMetrics().density;
		cornerWidth *=density;
		cornerHeight *=density;
		
		// Paints over the corners with DST_OUT, which erases them
		cornerPaint = new Paint();
		cornerPaint.setColor(Color.WHITE);
		cornerPaint.setAntiAlias(true);
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
		bitmapPaint = new Paint();
		// With no transfer mode, the finished bitmap is drawn normally over the parent canvas.
		bitmapPaint.setXfermode(null);
		
	
	}
	
	/**
	 * Each corner path runs along the two view edges, out from the corner by the corner size, then
	 * joins an arc whose rect is one sixth of that size before closing. The enclosed area is
	 * erased by cornerPaint.
	 */
	private void drawTopLeftCorner(Canvas canvas)
	{
		Path pathTopLeftCorner = new Path();
		pathTopLeftCorner.moveTo(0,cornerHeight);
		pathTopLeftCorner.lineTo(0,0);
		pathTopLeftCorner.lineTo(cornerWidth,0);
		pathTopLeftCorner.arcTo(new RectF(0, 0,cornerWidth / 6,cornerHeight / 6),-90, -90);
		pathTopLeftCorner.close(); 
		canvas.drawPath(pathTopLeftCorner, cornerPaint);
	}
	
	private void drawBottomLeftCorner(Canvas canvas)
	{
		Path pathBottomLeftCorner = new Path();
		// Bottom corners measure from getHeight() and right corners from getWidth(), so they
		// follow the current view size on every draw.
		pathBottomLeftCorner.moveTo(0, getHeight() - cornerHeight);
		pathBottomLeftCorner.lineTo(0,getHeight());
		pathBottomLeftCorner.lineTo(cornerWidth, getHeight());
		pathBottomLeftCorner.arcTo(new RectF(0,getHeight() - cornerHeight / 6,cornerWidth / 6,getHeight()),90, 90);
		pathBottomLeftCorner.close();
        canvas.drawPath(pathBottomLeftCorner, cornerPaint);
	}
	
	private void drawBottomRightCorner(Canvas canvas)
	{
		Path pathBottomRightCorner = new Path();
		pathBottomRightCorner.moveTo(getWidth() - cornerWidth, getHeight());
		pathBottomRightCorner.lineTo(getWidth(), getHeight());
		pathBottomRightCorner.lineTo(getWidth(), getHeight() - cornerHeight);
		pathBottomRightCorner.arcTo(new RectF(getWidth() - cornerWidth / 6,getHeight() - cornerHeight / 6,getWidth(), getHeight()), 0, 90);
		pathBottomRightCorner.close();
		canvas.drawPath(pathBottomRightCorner, cornerPaint);
	}
	
	private void drawTopRightCorner(Canvas canvas)
	{
		Path pathTopRightCorner = new Path();
		pathTopRightCorner.moveTo(getWidth(), cornerHeight);
		pathTopRightCorner.lineTo(getWidth(), 0);
		pathTopRightCorner.lineTo(getWidth() - cornerWidth, 0);
		pathTopRightCorner.arcTo(new RectF(getWidth() - cornerWidth / 6,0,getWidth(),cornerHeight / 6), -90, 90);
		pathTopRightCorner.close();
		canvas.drawPath(pathTopRightCorner, cornerPaint);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// An empty view has nothing to draw, and no bitmap can be made for it
		if (getWidth() == 0 || getHeight() == 0)
		{
			return;
		}
		// Draw into an offscreen bitmap so the corner cut-outs only affect this view's content
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(bitmap);
		// super.draw fills the bitmap with the view's normal content first, so the corner calls
		// have something to erase. DST_OUT erasing gives the same result whatever order the
		// corners are drawn in.
		super.draw(bitmapCanvas);
		drawTopLeftCorner(bitmapCanvas);
		drawTopRightCorner(bitmapCanvas);
		drawBottomLeftCorner(bitmapCanvas);
		drawBottomRightCorner(bitmapCanvas);
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		bitmap.recycle();
	}

	
}
