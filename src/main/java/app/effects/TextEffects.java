/*
 * Decorates a TextView in two ways: a looping alpha pulse, and a multi-stop linear gradient
 * painted through the text's shader. The pulse chains two ObjectAnimators in one AnimatorSet that
 * restarts itself from its end callback. A view attach listener cancels the set on detach and
 * starts it again on attach. Each gradient method repeats the same steps with a different colour
 * list: it turns on all caps, sizes a diagonal gradient from a fixed sample string and the text
 * size, and installs the gradient on the view's paint, replacing any shader set before.
 */
package app.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

public class TextEffects {
    /**
     * Fades alpha from 0.8 to 0.1 and back, 400 ms each way, so one cycle takes 800 ms. Nothing is
     * returned; the set is cancelled when the view leaves its window and started again on return.
     */
    public static void setGlow(TextView textView) {

        ObjectAnimator valueAnimator1 = ObjectAnimator.ofFloat(textView, "alpha", 0.8f, 0.1f);
        valueAnimator1.setDuration(400);
        ObjectAnimator valueAnimator2 = ObjectAnimator.ofFloat(textView, "alpha", 0.1f, 0.8f);
        valueAnimator2.setDuration(400);

        final AnimatorSet animatorSet = new AnimatorSet();

        // Fade-out runs first and fade-in second, so the view ends each cycle back at 0.8 alpha
        // before the listener starts the next cycle.
        animatorSet.play(valueAnimator2).after(valueAnimator1);
        // Restart the fade sequence whenever it ends, unless it was cancelled
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // This flag is needed because cancelling an AnimatorSet also delivers onAnimationEnd;
            // without it, the cancel in onViewDetachedFromWindow would start the loop again on a
            // detached view.
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                // The flag is cleared on every start, so a set restarted after reattachment loops
                // again instead of staying stopped from the last cancel.
                canceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!canceled) {
                    animatorSet.start();
                }
            }
        });
        textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The guard keeps a set that is already running, such as one started at the end of
                // setGlow while the view was attached, from being restarted mid-cycle.
                if (!animatorSet.isStarted()) {
                    animatorSet.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animatorSet.cancel();
            }
        });

        // The set starts at once whether or not the view is attached yet; a later attach is then
        // skipped by the isStarted check.
        animatorSet.start();



    }

    public static void setGradients(TextView textView){

        textView.setAllCaps(true);
        TextPaint paint = textView.getPaint();
        // Width comes from a fixed sample string, not the view's current text, so text wider than
        // that string shows the last colour past the gradient's end.
        float width = paint.measureText("Tianjin, China");
        float height = textView.getTextSize();

        // With a null positions array the colours are spread evenly: these five stops sit at 0,
        // 0.25, 0.5, 0.75 and 1 along the line from (0,0) to (width, text size), and CLAMP repeats
        // the edge colours outside that line.
        Shader textShader = new LinearGradient(0, 0, width, height,
                new int[]{
                        Color.parseColor("#F97C3C"),
                        Color.parseColor("#FDB54E"),
                        Color.parseColor("#64B678"),
                        Color.parseColor("#478AEA"),
                        Color.parseColor("#8446CC")},
                null, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(textShader);

    }


    public static void setGradientsDefault(TextView textView){

        TextPaint paint = textView.getPaint();
        textView.setAllCaps(true);
        float width = paint.measureText("Tianjin, China");
        float height = textView.getTextSize();

        // The three evenly spaced stops here fall at 0, 0.5 and 1 of the same diagonal.
        Shader textShader = new LinearGradient(0, 0, width, height,
                new int[]{
                        Color.parseColor("#00B4D8"),
                        Color.parseColor("#F765A3"),
                        Color.parseColor("#FFCEE6")},
                null, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(textShader);

    }

    public static void setGradientsTrending(TextView textView){

        textView.setAllCaps(true);
        TextPaint paint = textView.getPaint();
        float width = paint.measureText("Tianjin, China");
        float height = textView.getTextSize();

        // The four stops here fall at 0, 1/3, 2/3 and 1 of the diagonal.
        Shader textShader = new LinearGradient(0, 0, width, height,
                new int[]{
                        Color.parseColor("#4C9A2A"),
                        Color.parseColor("#B6EE56"),
                        Color.parseColor("#FFC65C"),
                        Color.parseColor("#FFA500")},
                null, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(textShader);

    }

    public static void setGradientsNew(TextView textView){

        textView.setAllCaps(true);
        TextPaint paint = textView.getPaint();
        float width = paint.measureText("Tianjin, China");
        float height = textView.getTextSize();

        Shader textShader = new LinearGradient(0, 0, width, height,
                new int[]{
                        Color.parseColor("#408EC6"),
                        Color.parseColor("#7A2048"),
                        Color.parseColor("#1E2761")},
                null, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(textShader);

    }

    public static void setGradientsReddish(TextView textView){

        TextPaint paint = textView.getPaint();
        textView.setAllCaps(true);
        float width = paint.measureText("Tianjin, China");
        float height = textView.getTextSize();

        Shader textShader = new LinearGradient(0, 0, width, height,
                new int[]{
                        Color.parseColor("#F32727"),
                        Color.parseColor("#F7B42C"),
                        Color.parseColor("#FC575E")},
                null, Shader.TileMode.CLAMP);

        textView.getPaint().setShader(textShader);

    }

}
