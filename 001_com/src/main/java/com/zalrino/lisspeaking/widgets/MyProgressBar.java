/*
 * Renders a progress fill by drawing a bitmap, scaled to the view, through a rectangle whose width
 * is the progress fraction of the bitmap width, then draws a centred label on top. setBitMap must
 * supply the bitmap before the first draw, since onDraw scales it every time. setProgress triggers
 * a redraw; onDraw recomputes the whole-number percentage, which getProgress returns, and picks
 * the label from it and the pause flag.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

public class MyProgressBar extends View {
	private String TAG = MyProgressBar.class.getSimpleName();
	private int max = 100;
	/**
	 * Starts equal to max, so the bar draws full until setProgress is called.
	 */
	private int progress = 100;
	private ShapeHolder progressBg = null;
	private Bitmap bitmapPro = null;
	/**
	 * Copy of bitmapPro scaled to the view size; cleared when the bitmap changes and rebuilt when
	 * the size differs.
	 */
	private Bitmap newPro = null;
	private int width = 0;
	private int height = 0;
	private boolean ispause = false;
	private float textSize = 50;
	private String test = "点击更新";
	private int percent;
	private Paint paint = new Paint();

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitMap(int res) {
		bitmapPro = BitmapFactory.decodeResource(this.getResources(), res);
		newPro = null;
	}

	/**
	 * The BitmapShader paints the scaled bitmap from the origin and the shape exposes only its
	 * left part; e.g. a 400 px wide bitmap at 0.25 shows the first 100 px.
	 */
	private ShapeHolder addShapeHolder(Bitmap bitmap, float percent) {
		RectShape rect = new RectShape();
		rect.resize(bitmap.getWidth() * percent, bitmap.getHeight());
		Shader mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		ShapeDrawable drawable = new ShapeDrawable(rect);
		ShapeHolder shapeHolder = new ShapeHolder(drawable);
		shapeHolder.setX(0);
		shapeHolder.setY(0);
		Paint paint = drawable.getPaint();
		paint.setShader(mBitmapShader);
		shapeHolder.setPaint(paint);
		return shapeHolder;
	}

	public void Settext(String t) {
		test = t;
	}

	public int getMax() {
		return max;
	}

	public void setpause(boolean pause) {
		ispause = pause;
	}

	public void settextSize(float size) {
		this.textSize = size;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public int getProgress() {
		return percent;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Any size passed to setSize is overwritten with the current view size on every draw.
		setSize(this.getWidth(), this.getHeight());
		int wcentre = this.getWidth() / 2;
		int hcentre = this.getHeight() / 2;
		paint.setStrokeWidth(100);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Truncates toward zero: progress 30 of max 120 gives 25 and the label 25%.
		percent = (int) (((float) progress / (float) max) * 100);
		paint.setColor(Color.parseColor("#31A197"));
		// 画底图
		if (newPro == null || newPro.getWidth() != width || newPro.getHeight() != height) {
			newPro = zoomImg(bitmapPro, width, height);
		}
		progressBg = addShapeHolder(newPro, (float) progress / (float) max);
		if (progressBg != null) {
			canvas.save();
			progressBg.getShape().draw(canvas);
			canvas.restore();
		}

		// Order matters: zero percent shows the set text even when paused, and the pause label
		// wins over completion.
		if (percent == 0) {
			float textwidth = paint.measureText(test);
			// Text is centred horizontally by half its measured width; the baseline sits half a
			// text size below the centre to roughly centre it vertically.
			canvas.drawText(test, wcentre - textwidth / 2, hcentre + textSize / 2, paint);
		} else if (ispause) {
			float textwidth = paint.measureText("继续");
			canvas.drawText("继续", wcentre - textwidth / 2, hcentre + textSize / 2, paint);
		} else if (percent == 100) {
			paint.setColor(Color.WHITE);
			float textwidth = paint.measureText("完成");
			canvas.drawText("完成", wcentre - textwidth / 2, hcentre + textSize / 2, paint);
		} else {
			float textwidth = paint.measureText(percent + "%");
			canvas.drawText(percent + "%", wcentre - textwidth / 2, hcentre + textSize / 2, paint);
		}
	}

	/**
	 * 
	 * @param bm
	 * @param newWidth
	 * @param newHeight
	 * @return 放大或缩小
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}
}
