package com.cysavel.taskmanagement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

// An icon that writes its word, its content description, over its image: the app's icons are not in the
// source, and their stand-ins (res/values/drawables.xml) are plain colours that say nothing by themselves.
public class WordIcon extends ImageView {

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Needs a content description set; without one this throws.
		String word = getContentDescription().toString();
		// a third of the height, less where the word would not fit the width
		paint.setTextSize(getHeight() / 3f);
		// For example, size 30, width 60 and a word 80 wide give 30 × 60 × 0.9 / 80 = 20.25, so
		// the word fills 90% of the width.
		paint.setTextSize(Math.min(paint.getTextSize(), paint.getTextSize() * getWidth() * 0.9f / paint.measureText(word)));
		// ascent is negative, so this baseline centres the glyphs vertically.
		canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
	}
}
