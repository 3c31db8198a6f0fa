/*
 * Makes six-digit numeric codes and draws a given code as a 160x60 picture. Each character gets a
 * random dark colour, random bold and a random height, and four random lines cross the picture.
 * One shared Random serves both tasks, and getInstance lazily creates the single instance used for
 * getBitmap.
 */
package com.zalrino.lisspeaking.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 验证码：生成短信验证码，把服务端给的验证码画成图片
 */
public class Code {

	private static final char[] CHARS = "0123456789".toCharArray();
	private static final int CODE_LENGTH = 6;

	private static final int WIDTH = 160, HEIGHT = 60, FONT_SIZE = 40, LINES = 4;

	private static Code code;
	private static final Random random = new Random();

	public static Code getInstance() {
		if (code == null)
			code = new Code();
		return code;
	}

	/**
	 * 生成短信验证码
	 */
	public static String createCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return sb.toString();
	}

	/**
	 * 把验证码画成图片（每个字符随机颜色与高低，加干扰线）
	 */
	public Bitmap getBitmap(String text) {
		Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(FONT_SIZE);
		// The characters share the width minus 20 px of margin, so six characters get 23 px each;
		// empty text draws only the lines.
		int step = text.length() == 0 ? 0 : (WIDTH - 20) / text.length();
		for (int i = 0; i < text.length(); i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			c.drawText(String.valueOf(text.charAt(i)), 10 + i * step,
					FONT_SIZE + random.nextInt(HEIGHT - FONT_SIZE), paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINES; i++) {
			paint.setColor(randomColor());
			c.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bp;
	}

	private int randomColor() {
		// Each channel stays below 180, which keeps the colours darker than the white background.
		return Color.rgb(random.nextInt(180), random.nextInt(180), random.nextInt(180));
	}
}
