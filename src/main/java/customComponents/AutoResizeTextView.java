/*
 * Shrinks a TextView's text size one pixel at a time until the text, laid out at the content
 * width, fits the content height and the line limit. It starts from the size the view had at
 * construction and stops at 8sp. Text changes request a new layout, and each layout pass runs the
 * fit again.
 */
package customComponents;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down to a minimum, until the text fits its box.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;
	/**
	 * Read once from the inflated attributes; each resize starts again from this size, so text can
	 * grow back after shrinking.
	 */
	private final float maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		resizeText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		requestLayout();
	}

	void resizeText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// Skips the fit before the first layout, when the size is zero, and for empty text.
		if (width <= 0 || height <= 0 || getText().length() == 0)
			return;
		float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
		// A copy, so trial sizes leave the view's own paint alone until setTextSize.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > minTextSize && !fits(paint, width, height)) {
			size -= 1;
			paint.setTextSize(size);
		}
		// setTextSize requests another layout, so skipping an unchanged size is what ends the
		// onLayout/resize cycle.
		if (size != getTextSize())
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private boolean fits(TextPaint paint, int width, int height) {
		StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
		// getMaxLines is -1 when no line limit is set, and then only the height is checked.
		return layout.getHeight() <= height && (getMaxLines() < 0 || layout.getLineCount() <= getMaxLines());
	}
}
