/*
 * Draws a four-digit verification code on a random light background and returns the digits through
 * getVertyStr so they can be compared with what the user enters. generateCode picks the digits and
 * the background, and onDraw renders them once into a cached bitmap the size of the canvas clip.
 * invalidate and postInvalidate drop that bitmap and pick a new code, so every redraw request
 * changes the code.
 */
package com.wellebex.trade.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.wellebex.trade.R;

import java.security.SecureRandom;
import java.util.Random;

public class ImageAffix extends View {
	private String verifyStr = null;
	private int backgroundColor;
	private char[] codeChars;
	private Random random = new SecureRandom();
	private Bitmap bitmap;
	private boolean drawn = false;
	private Canvas bitmapCanvas;
	private Paint paint;
	private Rect bounds;

	public ImageAffix(Context cxt, AttributeSet attrs) {
		super(cxt, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		bitmapCanvas = new Canvas();
		generateCode();
	}

	private void generateCode() {
		bounds = new Rect();
		verifyStr = "";
		codeChars = new char[4];
		backgroundColor = randomColor(200, 250);
		char tempChar;
		for (int i = 0; i < codeChars.length; i++) {

			// Adds 48, the character code of '0', to a number from 0 to 9 to get a digit
			// character.
			tempChar = (char) (48 + random.nextInt(10));
			codeChars[i] = tempChar;
			verifyStr += tempChar;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Later draws reuse the bitmap, so the code and its colours stay fixed until the view is
		// invalidated.
		if (drawn) {
			canvas.drawBitmap(bitmap, 0, 0, paint);
			return;
		}
		canvas.getClipBounds(bounds);

		int xoffset = bounds.width() / codeChars.length;
		int xcenter = xoffset / 2;

		int height = bounds.height();
		int width = bounds.width();
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		bitmapCanvas.setBitmap(bitmap);
		bitmapCanvas.drawColor(backgroundColor);
		paint.setTextSize(getResources().getDimension(R.dimen.affix_textSize));
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.create("Times New Roman", Typeface.BOLD));
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fontHeight = fm.bottom - fm.top;
		// Centres the font box vertically: for height 100, font height 40 and bottom 8 the
		// baseline is 100 - 30 - 8 = 62.
		float textBaseY = height - (height - fontHeight) / 2 - fm.bottom;
		for (int i = 0; i < codeChars.length; i++) {
			// Each digit gets its own dark colour, 20 to 129 per channel, which stands out against
			// the 200 to 249 background.
			paint.setColor(Color.argb(255,
					20 + random.nextInt(110),
					20 + random.nextInt(110),
					20 + random.nextInt(110))
					);

			// Centres each digit in its quarter of the width: for width 200 the x positions are
			// 25, 75, 125 and 175.
			bitmapCanvas.drawText(String.valueOf(codeChars[i]),
					i * width / codeChars.length + xcenter,
					textBaseY,
					paint
			);
		}
		drawn = true;
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	/**
	 * Each channel is base plus 0 to (random - base - 1); both bounds are capped at 255, and
	 * random must be greater than base or nextInt throws.
	 */
	private int randomColor(int baseint, int randomint) {
		Random rand = new Random();
		baseint = baseint > 255 ? 255 : baseint;
		randomint = randomint > 255 ? 255 : randomint;
		return Color.argb(255, baseint + rand.nextInt(randomint - baseint),
				baseint + rand.nextInt(randomint - baseint), baseint
						+ rand.nextInt(randomint - baseint));
	}


	@Override
	public void postInvalidate() {
		drawn = false;
		generateCode();
		super.postInvalidate();
	}

	public String getVertyStr() {
		return verifyStr;
	}

	@Override
	public void invalidate() {
		drawn = false;
		generateCode();

		super.invalidate();
	}

}
