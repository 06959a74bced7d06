/*
 * Handles clicks in a step-by-step highlight dialog, where mode 0 moves to the next step and mode
 * 1 to the previous one. Each click changes the dialog's shared currentIndex, clears the
 * highlighter container in its root view, then shows the step at the new index. The root view must
 * be set before any click.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.caltavex.hiking.R;

import kotlin.jvm.internal.Intrinsics;

import tooltip.HighlightDialog;

public final class HighlightStepListener implements View.OnClickListener {

    public final int mode;
    /**
     * Held as Object and cast to HighlightDialog on each click, so an object of another type fails
     * with ClassCastException.
     */
    public final Object dialog;

    public HighlightStepListener(int mode, Object dialog) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        if (mode==0) {
            HighlightDialog highlightDialog = (HighlightDialog) this.dialog;
            highlightDialog.currentIndex++;
            View rootView = highlightDialog.dialogRootView;
            if (rootView == null) {
                // lateinit property accessed before initialization
                Intrinsics.throwUninitializedPropertyAccessException("dialogRootView");
                throw null;
            }
            FrameLayout frameLayout = rootView.findViewById(R.id.highLighterLay);
            // Cleared first so views from the previous step don't stay in the container when
            // showStep draws the new one.
            frameLayout.removeAllViews();
            highlightDialog = (HighlightDialog) this.dialog;
            highlightDialog.showStep(highlightDialog.steps.get(highlightDialog.currentIndex).target);
        } else if (mode==1) {
            HighlightDialog highlightDialog = (HighlightDialog) this.dialog;
            highlightDialog.currentIndex--;
            View rootView = highlightDialog.dialogRootView;
            if (rootView == null) {
                // lateinit property accessed before initialization
                Intrinsics.throwUninitializedPropertyAccessException("dialogRootView");
                throw null;
            }
            FrameLayout frameLayout = rootView.findViewById(R.id.highLighterLay);
            frameLayout.removeAllViews();
            highlightDialog = (HighlightDialog) this.dialog;
            highlightDialog.showStep(highlightDialog.steps.get(highlightDialog.currentIndex).target);
        } else {
            // Any mode other than 0 or 1 ends here, and throw null raises a NullPointerException.
            throw null;
        }

    }
}
