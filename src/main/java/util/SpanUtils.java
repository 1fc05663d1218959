/*
 * Wraps text in a SpannableString with one clickable span covering all of it, which calls the
 * given function on click and draws in the given color.
 */
package util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.function.Function;

import common.ResUtils;

import result.VoidResult;

public final class SpanUtils {
    public static final SpanUtils INSTANCE = new SpanUtils();

    public SpannableString makeClickable(String text, int colorRes, Function<View, VoidResult> onClick) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.apply(widget);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // The base call applies the standard link look, such as the underline; the color
                // set after it replaces the default link color.
                super.updateDrawState(paint);
                paint.setColor(ResUtils.getColor(colorRes));
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
