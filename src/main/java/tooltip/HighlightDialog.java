package tooltip;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltavex.hiking.R;

import java.util.ArrayList;
import java.util.List;

import overlay.SpotlightView;
import unnamed.HighlightStepListener;

/**
 * Walkthrough dialog: shows its steps one by one, each as a spotlight around the step's target
 * with the step's text beside it. "Next" and "Previous" move through the steps
 * (HighlightStepListener), "Skip" and "Done" close the dialog (DismissAction).
 * The colour fields are colour resource ids; set them before show().
 */
public class HighlightDialog extends Dialog {

    /**
     * One step: the view to highlight and its text (a title line, then the description).
     */
    public static final class Step {
        public final View target;
        public final String text;

        public Step(View target, String text) {
            this.target = target;
            this.text = text;
        }
    }

    public final Activity activity;
    public final List<Step> steps = new ArrayList<>();
    public int currentIndex = 0;
    /** Set when the dialog is created; null until then. */
    public View dialogRootView;

    /** Colour of the dimmed overlay around the spotlight. */
    public int overlayColor = android.R.color.transparent;
    /** Colour drawn over the target to cut the spotlight hole. */
    public int spotlightColor = android.R.color.white;
    /** Colour of the step's text and buttons. */
    public int textColor = android.R.color.white;
    /** Background colour of the box holding the step's text. */
    public int tooltipBackgroundColor = android.R.color.darker_gray;

    public HighlightDialog(Activity activity, List<TooltipInfo> tooltips) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        for (TooltipInfo info : tooltips) {
            steps.add(new Step(info.anchorView, info.description));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRootView = LayoutInflater.from(activity).inflate(R.layout.dialog_highlight, null);
        setContentView(dialogRootView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (!steps.isEmpty()) {
            showStep(steps.get(currentIndex).target);
        }
    }

    /**
     * Draws the step at currentIndex, whose target is given, into the highlighter layout. The
     * caller clears the layout first when it moves from one step to another.
     */
    public void showStep(View target) {
        FrameLayout layout = dialogRootView.findViewById(R.id.highLighterLay);
        Step step = steps.get(currentIndex);

        float[] centre = null;
        float radius = 0F;
        // Without a target the whole layout is dimmed; with one the spotlight draws the overlay.
        layout.setBackgroundColor(target == null ? activity.getColor(overlayColor) : 0);
        if (target != null) {
            SpotlightView spotlight = new SpotlightView(activity, target, overlayColor, spotlightColor);
            layout.addView(spotlight, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            centre = spotlight.getCentre();
            radius = spotlight.getRadius();
        }

        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        int textColour = activity.getColor(textColor);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(padding, padding, padding, padding);
        box.setBackgroundColor(activity.getColor(tooltipBackgroundColor));
        // The box takes clicks itself, so a tap on it does not fall through to the overlay.
        box.setClickable(true);

        String text = step.text == null ? "" : step.text;
        int lineEnd = text.indexOf('\n');
        TextView title = new TextView(activity);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(18);
        title.setTextColor(textColour);
        title.setText(lineEnd < 0 ? text : text.substring(0, lineEnd));
        box.addView(title);
        if (lineEnd >= 0) {
            TextView description = new TextView(activity);
            description.setTextSize(14);
            description.setTextColor(textColour);
            description.setText(text.substring(lineEnd + 1).trim());
            box.addView(description);
        }

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        final DismissAction dismissAction = new DismissAction(this);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAction.invoke();
            }
        };
        boolean last = currentIndex >= steps.size() - 1;
        if (!last) {
            buttons.addView(makeButton("Skip", textColour, close));
        }
        if (currentIndex > 0) {
            buttons.addView(makeButton("Previous", textColour, new HighlightStepListener(1, this)));
        }
        if (last) {
            buttons.addView(makeButton("Done", textColour, close));
        } else {
            buttons.addView(makeButton("Next", textColour, new HighlightStepListener(0, this)));
        }
        box.addView(buttons);

        // The box sits below the spotlight when the target is in the upper half of the screen,
        // above it otherwise, and in the middle when there is no target.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) (16 * density);
        params.leftMargin = margin;
        params.rightMargin = margin;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        if (centre == null) {
            params.gravity = Gravity.CENTER_VERTICAL;
        } else if (centre[1] < screenHeight / 2F) {
            params.gravity = Gravity.TOP;
            params.topMargin = (int) (centre[1] + radius) + margin;
        } else {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = Math.max(0, (int) (screenHeight - (centre[1] - radius))) + margin;
        }
        layout.addView(box, params);
    }

    private Button makeButton(String label, int colour, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(label);
        button.setTextColor(colour);
        button.setBackgroundColor(0);
        button.setOnClickListener(listener);
        return button;
    }
}
