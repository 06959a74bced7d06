// Stand-in for cdflynn.android.library.checkview.CheckView (CheckView, not served here): a view
// that draws a circle, and a check mark in it while check() holds. Only the members the code calls.
package cdflynn.android.library.checkview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CheckView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mark = new Path();
    private boolean checked;

    public CheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** Shows the check mark. */
    public void check() {
        // In this stub the mark appears on the next draw with no animation, whereas the library's
        // CheckView animates it in.
        checked = true;
        invalidate();
    }

    /** Hides the check mark. */
    public void uncheck() {
        checked = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height) - paint.getStrokeWidth();
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        float r = size / 2;
        canvas.drawCircle(cx, cy, r, paint);
        if (checked) {
            mark.reset();
            mark.moveTo(cx - r * 0.45f, cy + r * 0.02f);
            mark.lineTo(cx - r * 0.12f, cy + r * 0.35f);
            mark.lineTo(cx + r * 0.48f, cy - r * 0.30f);
            canvas.drawPath(mark, paint);
        }
    }
}
