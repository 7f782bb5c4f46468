/*
 * Replaces a text range with the source string drawn in a fixed color, with its braces turned into
 * spaces. getSize reports the width that draw fills.
 */
package span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import kotlin.jvm.internal.Intrinsics;


public final class TemplateLabelSpan extends ReplacementSpan {
    public final String source;
    public final int color;
    /**
     * Same length as source: for example "{name}" becomes " name ", so the brace positions remain
     * as blank width.
     */
    public final String displayText;

    public TemplateLabelSpan(String source, int color) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
        this.color = color;
        // Braces are shown as spaces
        this.displayText = source.replace("{", " ").replace("}", " ");
    }

    /**
     * Sets the given paint's color and draws displayText at x on baseline y. start, end, top and
     * bottom are not used, so the whole label is drawn whatever range the span covers.
     */
    @Override // android.text.style.ReplacementSpan
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(paint, "paint");
        paint.setColor(this.color);
        canvas.drawText(this.displayText, 0, this.displayText.length(), x, y, paint);
    }

    @Override // android.text.style.ReplacementSpan
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Intrinsics.checkNotNullParameter(paint, "paint");
        Intrinsics.checkNotNullParameter(text, "text");
        // The width is truncated to an int, and fontMetricsInt is left untouched.
        return (int) paint.measureText(this.displayText);
    }
}
