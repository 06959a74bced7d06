// Stand-in for org.firezenk.bubbleemitter.BubbleEmitterView (BubbleEmitter, not served here): a view
// that draws bubbles rising from its bottom edge; each emitBubble(strength) adds one bubble whose
// size follows the strength. Only the members the code calls.
package org.firezenk.bubbleemitter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class BubbleEmitterView extends View {
    private static final long RISE_MILLIS = 3000;

    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gloss = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Bubble> bubbles = new ArrayList<>();
    private final Random random = new Random();

    private static final class Bubble {
        final float radius;
        final float xFraction;
        final long start;

        Bubble(float radius, float xFraction, long start) {
            this.radius = radius;
            this.xFraction = xFraction;
            this.start = start;
        }
    }

    public BubbleEmitterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleEmitterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(getResources().getDisplayMetrics().density);
        setColors(Color.argb(0xAA, 0xFF, 0xFF, 0xFF), Color.argb(0x33, 0xFF, 0xFF, 0xFF), Color.WHITE);
    }

    /** Sets the bubble colours: outline, inside and the shine. */
    public void setColors(int strokeColor, int fillColor, int glossColor) {
        stroke.setColor(strokeColor);
        fill.setColor(fillColor);
        gloss.setColor(glossColor);
        invalidate();
    }

    /** As setColors, with colour resource ids. */
    public void setColorResources(int strokeColor, int fillColor, int glossColor) {
        setColors(ContextCompat.getColor(getContext(), strokeColor), ContextCompat.getColor(getContext(), fillColor),
                ContextCompat.getColor(getContext(), glossColor));
    }

    /** Emits one bubble; a greater strength makes a bigger bubble. */
    public void emitBubble(int strength) {
        float density = getResources().getDisplayMetrics().density;
        float radius = Math.max(2, strength) * density / 8;
        bubbles.add(new Bubble(radius, 0.2f + 0.6f * random.nextFloat(), SystemClock.uptimeMillis()));
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        Iterator<Bubble> it = bubbles.iterator();
        while (it.hasNext()) {
            Bubble bubble = it.next();
            float progress = (now - bubble.start) / (float) RISE_MILLIS;
            if (progress >= 1) {
                it.remove();
                continue;
            }
            float x = getWidth() * bubble.xFraction;
            float y = getHeight() + bubble.radius - progress * (getHeight() + 2 * bubble.radius);
            canvas.drawCircle(x, y, bubble.radius, fill);
            canvas.drawCircle(x, y, bubble.radius, stroke);
            canvas.drawCircle(x - bubble.radius * 0.4f, y - bubble.radius * 0.4f, bubble.radius * 0.2f, gloss);
        }
        if (!bubbles.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
