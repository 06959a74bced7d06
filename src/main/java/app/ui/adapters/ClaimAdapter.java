/*
 * Binds one row per SpendMilestone, each holding three step-count rewards of 30, 50 and 80
 * HiCoins, shown as a progress bar, a check mark and a status text. onBindViewHolder resets the
 * recycled holder's widgets. It then gives each reward one of three states: already claimed;
 * claimable, with red bold text and a bar pulsed by setGlow; or not reached. The choice compares
 * the row's counter with the cumulative limits 3000, 8000 and 15000. Tapping a bar runs a claim:
 * it checks the adapter-wide isEnabled cooldown, the claimed flag, the network and the bar's
 * progress, then updates the row and reports to the hosting Context through ClaimListener. The
 * running pulse animation is shared between setGlow and stopGlow through the bar's tag.
 */
package app.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SpendMilestone;
import app.network.NetworkUtils;

import cdflynn.android.library.checkview.CheckView;

import com.caltavex.hiking.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ClaimAdapter extends RecyclerView.Adapter<ClaimAdapter.ClaimViewHolder> {
    /**
     * Rows read by position on every bind and click; the adapter keeps the caller's list object as
     * given and never changes it.
     */
    public List<SpendMilestone> arrayList;
    public Context context;
    /**
     * Claim cooldown shared by every row and every bar: false for a while after any bind or
     * successful claim, and every click handler refuses to claim while it is false.
     */
    public boolean isEnabled=true;

    /**
     * Clears isEnabled and posts a Runnable that sets it back after milli ms. new Handler() uses
     * the calling thread's Looper, which is the main thread for binds and clicks, so the flag is
     * written on the thread that reads it. Earlier posts are not removed, so when calls overlap
     * the first pending Runnable to fire re-enables claims.
     */
    private void setEnabledFalse(long milli) {

        isEnabled=false;
        Handler handler=new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                isEnabled=true;
            }
        };
        handler.postDelayed(runnable,milli);
    }

    /**
     * Receiver of successful claims, set once in the constructor from the Context.
     */
    public ClaimListener claimAdapterInterface;

    /**
     * The Context must implement ClaimListener, or the cast throws ClassCastException here at
     * construction.
     */
    public ClaimAdapter(ArrayList<SpendMilestone> arrayList, Context context){
        this.arrayList=arrayList;
        this.context=context;
        claimAdapterInterface= (ClaimListener) context;
    }

    /**
     * Fades the bar's alpha from 0.5 to 0.1 and back, 400 ms each way. The end listener restarts
     * the set, so the pulse keeps repeating every 800 ms until stopGlow cancels it.
     */
    private  void setGlow(final ProgressBar progressBar){
        // Captured before the pulse starts so that a cancel restores the bar's own alpha rather
        // than wherever the fade stopped.
        final float startAlpha = progressBar.getAlpha();

        final ObjectAnimator glowDown = ObjectAnimator.ofFloat(progressBar, "alpha",0.5f,0.1f);
        glowDown.setDuration(400);
        final ObjectAnimator glowUp = ObjectAnimator.ofFloat(progressBar, "alpha",0.1f, 0.5f);
        glowUp.setDuration(400);

        final AnimatorSet mAnimationSet = new AnimatorSet();
        // The fade-out runs first, then the fade-in, making one cycle of the pulse.
        mAnimationSet.play(glowUp).after(glowDown);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            // AnimatorSet.cancel() calls onAnimationCancel and then onAnimationEnd; this flag lets
            // onAnimationEnd tell a cancel from a natural end, so a cancelled set is not started
            // again.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
                progressBar.setAlpha(startAlpha);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled)
                    mAnimationSet.start();
            }
        });
        // Kept in the bar's tag so stopGlow can find and cancel this set when the holder is
        // rebound.
        progressBar.setTag(mAnimationSet);
        mAnimationSet.start();
    }

    /**
     * Stops a pulse that setGlow started on this bar, if there is one. The instanceof check makes
     * it a no-op when the tag is null, as on a fresh holder's first bind. Clearing the tag
     * afterwards keeps a later call from cancelling the same set again.
     */
    private void stopGlow(ProgressBar progressBar){
        Object tag = progressBar.getTag();
        if (tag instanceof AnimatorSet)
            ((AnimatorSet) tag).cancel();
        progressBar.setTag(null);
    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    @Override
    public void onBindViewHolder(final ClaimViewHolder holder, final int position) {
        final Calendar cal = Calendar.getInstance();
        // todaysDate equals a row's date string only when that string uses this same pattern: no
        // leading zero on the month, two digits for the day.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        final String todaysDate = sdf.format(cal.getTime());


        SpannableStringBuilder america=new SpannableStringBuilder("Target: 3K Steps\n" +
                "Reward: 30 HiCoins\n"+
                "Status: 30 HiCoins had been claimed. You can check your \"Activity\" page for more details. \n");

        BackgroundColorSpan backgroundColorSpan=new BackgroundColorSpan(Color.GREEN);
        ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.RED);



        final SpannableStringBuilder claim1=new SpannableStringBuilder("Target: 3K Steps\n" +
                "Reward: 30 HiCoins\n" +
                "Status: You can TAP \"3K\" button to claim 30 HiCoins, " +
                "as you have already completed the Target of 3K Steps.\n");

        // Offset 44 is the length of the first two lines (17 + 19) plus "Status: " (8). 143 is the
        // whole text's length (44 + 99). So the red bold style covers the entire status sentence
        // and its newline. The same offsets fit claim2 and claim3 because their numbers have the
        // same digit count.
        claim1.setSpan(new ForegroundColorSpan(Color.RED),44,143,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        claim1.setSpan(new StyleSpan(Typeface.BOLD),44,143,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final SpannableStringBuilder claim2=new SpannableStringBuilder("Target: 5K Steps\n" +
                "Reward: 50 HiCoins\n"+
                "Status: You can TAP \"5K\" button to claim 50 HiCoins, as you have already completed the Target of 5K Steps.\n");


        claim2.setSpan(new ForegroundColorSpan(Color.RED),44,143,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        claim2.setSpan(new StyleSpan(Typeface.BOLD),44,143,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final SpannableStringBuilder claim3= new SpannableStringBuilder("Target: 7K Steps\n" +
                "Reward: 80 HiCoins\n"+
                "Status: You can TAP \"7K\" button to claim 80 HiCoins, as you have already completed the Target of 7K Steps.\n");

        claim3.setSpan(new ForegroundColorSpan(Color.RED),44,143,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        claim3.setSpan(new StyleSpan(Typeface.BOLD),44,143,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // The row's step total; it picks all three states and sets all three bars' progress below.
        final long counter=arrayList.get(position).getCounter();
        holder.Date.setText(arrayList.get(position).getDate());

        final String matchdate=arrayList.get(position).getDate();
        // The claimed flags are read once per bind and captured by the click listeners, which keep
        // these values until the row is bound again.
        final boolean status1 = arrayList.get(position).isStatus3k();
        final boolean status2 = arrayList.get(position).isStatus6k();
        final boolean status3 = arrayList.get(position).isStatus10k();

        // Starts the shared 5 s cooldown on every bind. For 5 s after rows are bound, for example
        // while scrolling, taps on any row get the wait toast.
        setEnabledFalse(5000);

        // Holders are recycled, so the first reward's widgets are reset to the unclaimed look
        // first: glow stopped, bar shown, check cleared and enabled, reward label shown. The
        // branch below then changes only what its state needs. Without the reset, a row could keep
        // the check or the pulse of the row this holder showed before.
        stopGlow(holder.progressBar1);
        holder.progressBar1.setVisibility(View.VISIBLE);
        holder.checkView1.uncheck();
        holder.checkView1.setEnabled(true);
        holder.textViewReward1.setVisibility(View.VISIBLE);
        // Claimed wins over the counter: a claimed reward shows the check and hides the bar and
        // reward label whatever the counter is.
        if (status1){
            holder.progressBar1.setVisibility(View.INVISIBLE);
            holder.checkView1.check();
            holder.checkView1.setEnabled(false);
            holder.textViewReward1.setVisibility(View.GONE);
            holder.textView1.setText("Target: 3K Steps\n" +
                        "Reward: 30 HiCoins\n"+
                        "Status: 30 HiCoins had been claimed. You can check your \"Activity\" page for more details. \n");
        }
        else
        if (counter>=3000) {
            // Claimable: counter is 3000 or more and the reward is not yet claimed; the pulse
            // marks the bar as the thing to tap.
            holder.textView1.setText(claim1);
            setGlow(holder.progressBar1);
        } else {
            holder.textView1.setText("Target: 3K Steps\n" +
                    "Reward: 30 HiCoins\n" +
                    "Status: You cannot receive 30 HiCoins, as you have not completed the Target of 3K Steps.\n");
        }


        // Same reset and three-way choice for the second reward, whose claimable limit is 8000,
        // the top of its band.
        stopGlow(holder.progressBar2);
        holder.progressBar2.setVisibility(View.VISIBLE);
        holder.checkView2.uncheck();
        holder.checkView2.setEnabled(true);
        holder.textViewReward2.setVisibility(View.VISIBLE);
        if (status2){
            holder.progressBar2.setVisibility(View.INVISIBLE);
            holder.checkView2.check();
            holder.checkView2.setEnabled(false);
            holder.textViewReward2.setVisibility(View.GONE);
            holder.textView2.setText("Target: 5K Steps\n" +
                    "Reward: 50 HiCoins\n"+
                    "Status: 50 HiCoins had been claimed. You can check your \"Activity\" page for more details. \n");

        }
        else
        if (counter>=8000) {
            // Reached when counter is 8000 or more and status2 is false.
            holder.textView2.setText(claim2);
            setGlow(holder.progressBar2);
        } else {
            holder.textView2.setText("Target: 5K Steps\n" +
                    "Reward: 50 HiCoins\n" +
                    "Status: You cannot receive 50 HiCoins, as you have not completed the Target of 5K Steps.\n");
        }


        // Same again for the third reward, claimable at 15000 or more.
        stopGlow(holder.progressBar3);
        holder.progressBar3.setVisibility(View.VISIBLE);
        holder.checkView3.uncheck();
        holder.checkView3.setEnabled(true);
        holder.textViewReward3.setVisibility(View.VISIBLE);
        if (status3){
            holder.progressBar3.setVisibility(View.INVISIBLE);
            holder.checkView3.check();
            holder.checkView3.setEnabled(false);
            holder.textViewReward3.setVisibility(View.GONE);
            holder.textView3.setText("Target: 7K Steps\n" +
                    "Reward: 80 HiCoins\n"+
                    "Status: 80 HiCoins had been claimed. You can check your \"Activity\" page for more details. \n");

        }
        else
        if (counter>=15000) {
            holder.textView3.setText(claim3);
            setGlow(holder.progressBar3);
        } else {
            holder.textView3.setText("Target: 7K Steps\n" +
                    "Reward: 80 HiCoins\n" +
                    "Status: You cannot receive 80 HiCoins, as you have not completed the Target of 7K Steps.\n");
        }


        // each bar shows the progress within its own band of steps: 0-3K, 3K-8K and 8K-15K
        int progress_percent=(int)((float)(counter)/(float)(3000)*100+1);
        // Worked numbers: counter 3000 gives 3000/3000*100+1 = 101 on the first bar, while 2999
        // gives about 100.97, truncated to 100. Likewise 8000 gives (8000-3000)/5000*100+1 = 101
        // on the second bar and 15000 gives 101 on the third. The +1 lifts each band's exact end
        // to 101, the value the click handlers require.
        int progress_percent1=(int)(((float)(counter)-3000)/(float)(5000)*100+1);
        int progress_percent2=(int)(((float)(counter)-8000)/(float)(7000)*100+1);


        holder.progressBar1.setProgress(progress_percent);
        // Below its band the formula is negative: counter 0 gives (0-3000)/5000*100+1 = -59. A
        // slightly low counter such as 2990 gives 0.8, truncated to 0. Either way the second and
        // third bars are held at 1.
        if(progress_percent1<=0)
            holder.progressBar2.setProgress(1);
        else
            holder.progressBar2.setProgress(progress_percent1);
        if(progress_percent2<=0)
            holder.progressBar3.setProgress(1);
        else
            holder.progressBar3.setProgress(progress_percent2);


        // Claim flow for the first reward. The checks run in this order: cooldown, claimed flag
        // from bind, network, then progress. Each failing check only shows a toast.
        holder.progressBar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEnabled)
                {
                    Toast.makeText(context,"Please wait for 5 second before you claim HiCoins again",Toast.LENGTH_SHORT).show();
                }
                else
                if (!status1) {

                    if (NetworkUtils.isConnected(context)) {
                        // Uses the value computed at bind time, so the claim is judged on the
                        // counter as of the last bind; 101 or more matches counter >= 3000.
                        if (progress_percent >= 101) {
                            // Restarts the cooldown before reporting, so another tap on any bar
                            // within 5 s is refused.
                            setEnabledFalse(5000);
                            holder.checkView1.check();
                            // Hiding the bar also stops further taps on it, since an invisible
                            // view receives no touch events.
                            holder.progressBar1.setVisibility(View.INVISIBLE);
                            holder.textView1.setText("Target: 3K Steps\n" +
                                    "Reward: 30 HiCoins\n"+
                                    "Status: 30 HiCoins had been claimed. You can check your \"Activity\" page for more details. \n");
                            holder.textViewReward1.setVisibility(View.GONE);

                            long timestamp=System.currentTimeMillis();
                            // Tells the listener whether the claimed row is for the current date,
                            // by the same string comparison the toasts below use.
                            boolean today = todaysDate.equals(matchdate);

                            // Passes the counter and date read again from arrayList at the bound
                            // position, true, 30 points and the claim time in epoch milliseconds.
                            claimAdapterInterface.onFirstItemClicked(arrayList.get(position).getCounter(),arrayList.get(position).getDate(),true,30, timestamp,today);


                        } else {
                            // A row whose date is not today is called yesterday's in this message.
                            if (todaysDate.equals(matchdate))
                                Toast.makeText(context,"You have not completed today's target ",Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context,"You have not completed yesterday's target ",Toast.LENGTH_SHORT).show();
                        }
                    } else
                    {
                        Toast.makeText(context,"No Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context,"You have already collected 30 HiCoins ",Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Second reward: same flow with progress_percent1 (counter >= 8000), status2 and 50
        // points.
        holder.progressBar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEnabled)
                {
                    Toast.makeText(context,"Please wait for 5 second before you claim HiCoins again",Toast.LENGTH_SHORT).show();
                }
                else
                if (!status2) {

                    if (NetworkUtils.isConnected(context)) {
                        if (progress_percent1 >= 101) {
                            setEnabledFalse(5000);
                            holder.checkView2.check();
                            holder.textView2.setText("Target: 5K Steps\n" +
                                    "Reward: 50 HiCoins\n"+
                                    "Status: 50 HiCoins had been claimed. You can check your \"Activity\" page for more details. \n");
                            holder.progressBar2.setVisibility(View.INVISIBLE);
                            holder.textViewReward2.setVisibility(View.GONE);


                            long timestamp=System.currentTimeMillis();
                            boolean today = todaysDate.equals(matchdate);
                            claimAdapterInterface.onSecondItemClicked(arrayList.get(position).getCounter(),arrayList.get(position).getDate(),true,50, timestamp,today);

                        } else {
                            if (todaysDate.equals(matchdate))
                                Toast.makeText(context,"You have not completed today's target",Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context,"You have not completed yesterday's target ",Toast.LENGTH_SHORT).show();
                        }

                    }else
                    {
                        Toast.makeText(context,"No Internet Connection",Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context,"You have already collected 50 HiCoins ",Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Third reward: same flow with progress_percent2 (counter >= 15000), status3 and 80
        // points.
        holder.progressBar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isEnabled)
                {
                    Toast.makeText(context,"Please wait for 5 second before you claim HiCoins again",Toast.LENGTH_SHORT).show();
                }
                else
                if (!status3) {

                    if (NetworkUtils.isConnected(context)) {
                        if (progress_percent2 >= 101) {
                            setEnabledFalse(5000);
                            holder.checkView3.check();
                            holder.textView3.setText("Target: 7K Steps\n" +
                                    "Reward: 80 HiCoins\n"+
                                    "Status: 80 HiCoins had been claimed. You can check your \"Activity\" page for more details. \n");
                            holder.progressBar3.setVisibility(View.INVISIBLE);
                            holder.textViewReward3.setVisibility(View.GONE);


                            long timestamp=System.currentTimeMillis();
                            boolean today = todaysDate.equals(matchdate);
                            claimAdapterInterface.onThirdItemClicked(arrayList.get(position).getCounter(),arrayList.get(position).getDate(),true,80, timestamp,today);

                        } else {
                            if (todaysDate.equals(matchdate))
                                Toast.makeText(context,"You have not completed today's target",Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context,"You have not completed yesterday's target ",Toast.LENGTH_SHORT).show();
                        }
                    } else
                    {
                        Toast.makeText(context,"No Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context,"You have already collected 80 HiCoins ",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public ClaimViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // still passed so the root's layout params are applied.
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_claim_part,parent,false);
        return new ClaimViewHolder(view);
    }


    /**
     * Implemented by the Context passed to the constructor. Each method receives the row's counter
     * and date, and a flag that every shown call sets to true. It also receives the reward points
     * (30, 50 or 80), the claim time from System.currentTimeMillis(), and whether the row's date
     * equals today's formatted date.
     */
    public interface ClaimListener{
        void onFirstItemClicked(long counter, String date, boolean option, long points, long timestamp, boolean today);
        void onSecondItemClicked(long counter, String date, boolean option, long points, long timestamp, boolean today);
        void onThirdItemClicked(long counter, String date, boolean option, long points, long timestamp, boolean today);
    }

    public class ClaimViewHolder extends RecyclerView.ViewHolder{

        public TextView textView1,textView2,textView3,Date,textViewReward1,textViewReward2, textViewReward3;
        public ProgressBar progressBar1,progressBar2,progressBar3;
        public CheckView checkView1,checkView2,checkView3;

        public ClaimViewHolder(View itemView) {
            super(itemView);

            textView1=itemView.findViewById(R.id.button1);
            textView2=itemView.findViewById(R.id.button2);
            textView3=itemView.findViewById(R.id.button3);
            // The numbered fields do not follow the id suffixes. textViewReward1 and progressBar1
            // take the ids ending in 2, and textViewReward2 and progressBar2 take the ids with no
            // number, so id changes in the layout must keep this pairing.
            textViewReward1=itemView.findViewById(R.id.textViewReward2);
            textViewReward2=itemView.findViewById(R.id.textViewReward);
            textViewReward3=itemView.findViewById(R.id.textViewReward3);
            checkView1=itemView.findViewById(R.id.check1);
            checkView2=itemView.findViewById(R.id.check2);
            checkView3=itemView.findViewById(R.id.check3);
            progressBar1=itemView.findViewById(R.id.progressBar2);
            progressBar2=itemView.findViewById(R.id.progressBar);
            progressBar3=itemView.findViewById(R.id.progressBar3);
            Date=itemView.findViewById(R.id.date);
        }

    }
}
