/*
 * An ImageView whose onDraw renders its drawable to an off-screen bitmap the size of the view,
 * then paints that bitmap through a shader as a centred circle.
 */
package com.evnedor.tmip.photoutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that draws its image cut to a circle. */
public class CircularImage extends ImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		// Without a drawable or a size there is nothing to clip. createBitmap would also throw for
		// a zero width or height.
		if (drawable == null || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap square = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(square);
		// The drawable is stretched to the full view, so the scale type has no effect on what is
		// drawn.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(c);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLAMP repeats edge pixels, but the circle stays inside the bitmap, so they do not show.
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The radius is half the shorter side. A 200x100 view gets a circle centred at (100,50)
		// with radius 50.
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
	}
}
