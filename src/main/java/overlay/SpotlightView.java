/*
 * Draws a tinted overlay across the whole view with a circular hole centred on an anchor view. The
 * constructor sets up both paints and derives the hole's centre and radius from the anchor's size
 * and window position, so the anchor must already be laid out. Each draw fills the overlay, then
 * draws the circle with an XOR paint that erases the overlap with opaque overlay pixels, then
 * requests the next draw.
 */
package overlay;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

public final class SpotlightView extends View {

  public float centreX;
  public float centreY;
  public float radius = 50F;

    public SpotlightView(Activity activity,View anchorView,int overlayColor,int holeColor) {
        super(activity);
        Paint holePaint = this.holePaint;

        holePaint.setColor(activity.getColor(holeColor));
        this.holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        this.holePaint.setAntiAlias(true);

        overlayPaint.setColor(activity.getColor(overlayColor));
        overlayPaint.setAntiAlias(true);

        // Gives the view an offscreen bitmap layer, so the XOR circle combines only with the
        // overlay drawn just before it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Half of the larger side of the anchor view
        int anchorHeight = anchorView.getHeight();
        int anchorWidth = anchorView.getWidth();
        // Example: a 200 by 80 anchor gives radius 100; an anchor not yet laid out gives 0.
        this.radius = (anchorHeight <= anchorWidth ? anchorWidth : anchorHeight) / 2F;

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        // Integer division drops the half pixel: width 101 at x 40 gives 90.
        this.centreX = anchorView.getWidth() / 2 + location[0];

        // Shift the window position by the offset between the visible frame top and the content view top
        Rect rect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int frameTop = rect.top;
        View content = window.findViewById(android.R.id.content);
        // Example: content top 0, frame top 24 and anchor y 300 give 276.
        int top = content.getTop() - frameTop + location[1];
        this.centreY = anchorView.getHeight() / 2 + top;
    }

    public Paint holePaint = new Paint();
    public Paint overlayPaint = new Paint();

    public final float[] getCentre() {
        return new float[]{this.centreX, this.centreY};
    }

    public final float getRadius() {
        return this.radius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();


      if (canvas != null) {
        canvas.drawRect(0F, 0F, (float) width, (float) height,this.overlayPaint);
      }
      if (canvas != null) {
        canvas.drawCircle(this.centreX, this.centreY,this.radius,this.holePaint);
      }


        this.invalidate();
    }

    public final void setRadius(float radius) {
        this.radius = radius;
    }
}
