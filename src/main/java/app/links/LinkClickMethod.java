package app.links;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Passes a tapped link's URL to onLinkClick. Touch actions other than ACTION_UP, and an ACTION_UP
 * on no link (e.g. a "View More" ClickableSpan), go to LinkMovementMethod.
 */
public abstract class LinkClickMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,MotionEvent event) {

        boolean output;

        // An ACTION_UP on a link is consumed here; any other ACTION_UP goes to super.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Find our URLSpan
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates. Padding is removed first, then
            // scroll is added, so a scrolled TextView still maps to the right line.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();

            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range returns every span covering that offset. When links overlap, only
            // the first one is reported.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                onLinkClick(link[0].getURL());
                output = true;
            } else {
                output = super.onTouchEvent(widget, buffer, event);
            }
        } else {
            output = super.onTouchEvent(widget, buffer, event);
        }

        return output;
    }

    public abstract void onLinkClick(String url);
}
