/*
 * Shows a grid of feeling choices and returns the tapped one to the host activity, with icons read
 * from the Feelings asset folder. onCreateView inflates fragment_feelingfragment, then for each
 * entry finds its TextView, sets a label whose first character is drawn as the entry's icon, and
 * registers a click listener. A click calls setBack, which places the entry's text, tag, a suffix
 * and the code 10111 in an Intent. setBack then sets that Intent as the host's result with code
 * 1011 and finishes the host, so one tap ends the picker.
 */
package app.picker;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltavex.hiking.R;

import java.io.IOException;
import java.io.InputStream;

public class FeelingFragment extends Fragment {
    /**
     * Picker entries; onCreateView assigns each one by id. The click listeners read these fields
     * at click time, not the view passed to onClick.
     */
    public TextView alone;
    public TextView amused;
    public TextView angry;
    public TextView beautiful;
    public TextView blessed;
    public TextView cold;
    public TextView confused;
    public TextView cool;
    public TextView disappointed;
    public TextView fantastic;
    public TextView flushed;
    public TextView furious;
    public TextView goofy;
    public TextView grinning;
    public TextView happy;
    public TextView hopeful;
    public TextView horrible;
    public TextView hungry;
    public TextView loved;
    public TextView partying;
    public TextView relieved;
    public TextView sad;
    public TextView sarcastic;
    public TextView sick;
    public TextView silly;
    public TextView sleepy;
    public TextView thoughtful;
    public TextView worried;


    /**
     * Root inflated from fragment_feelingfragment; all the lookups below search inside it before
     * it is returned.
     */
    public View view;
    /**
     * The only suffix constant here. Most entries send it, while a few send the text "null"
     * instead.
     */
    public static final String FEELING = "feeling";

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * remain.
     */
    public FeelingFragment() {
        // Required empty public constructor
    }

    /**
     * Produces the label for an entry: three spaces plus the view's current text, with an
     * ImageSpan over the first space showing Feelings/<tag>.png. A view tagged sad with text Sad
     * yields "   Sad" with the icon at index 0 and two spaces before the word. A view without a
     * tag makes getTag().toString() throw NullPointerException.
     */
    public static SpannableStringBuilder getImageFromAssetsFile(Context context, TextView textview) {
        String emojis = textview.getTag().toString();
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        Bitmap bmp = null;
        // A missing or unreadable asset is only logged through printStackTrace; bmp stays null and
        // the label is still returned.
        try {
            InputStream is =  am.open("Feelings/" + emojis + ".png");
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Only the first of these three spaces is covered by the image; the other two remain as
        // visible padding before the text.
        ssb.append("   ");
        ssb.append(textview.getText().toString());
        ImageSpan imageSpan = new ImageSpan(context, bmp);
        ssb.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Sends the tapped entry back and closes the host. The entry's text is the spanned label by
     * then, so every space is removed to drop the three leading ones; spaces inside the label go
     * too. The tag is stripped the same way before being sent as feelingImageString.
     */
    private void setBack(TextView tv, String suffix) {
        Intent intent = new Intent();
        // ActivityFragment sends 10112 here with the same result code, so this value is what marks
        // the result as a feeling choice.
        intent.putExtra("code",10111);
        intent.putExtra("feelingString",tv.getText().toString().replace(" ",""));
        intent.putExtra("feelingImageString",tv.getTag().toString().replace(" ",""));
        intent.putExtra("suffix",suffix);
        // The result is set before finish so it is the one delivered when the host closes.
        // getActivity() is called without a check, so the fragment must be attached when clicked.
        getActivity().setResult(1011,intent);
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_feelingfragment, container, false);

        // Each entry repeats the same steps: find the view by id, replace its text with the icon
        // label, then attach a listener. The label is built from the text as it comes from the
        // layout, so it must be set only once per view, or a second icon and three more spaces
        // would be prefixed.
        alone =  view.findViewById(R.id.alone);
        alone.setText(getImageFromAssetsFile(getActivity(),alone));
        alone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(alone, FEELING);
            }
        });

        amused =  view.findViewById(R.id.amused);
        amused.setText(getImageFromAssetsFile(getActivity(),amused));
        amused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(amused, FEELING);
            }
        });

        angry =  view.findViewById(R.id.angry);
        angry.setText(getImageFromAssetsFile(getActivity(),angry));
        angry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // angry sends the text "null", a real string rather than a null reference, as its
                // suffix instead of FEELING. confused, disappointed, grinning and partying do the
                // same.
                setBack(angry, "null");
            }
        });
        beautiful =  view.findViewById(R.id.beautiful);
        beautiful.setText(getImageFromAssetsFile(getActivity(),beautiful));
        beautiful.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(beautiful, FEELING);
            }
        });
        blessed =  view.findViewById(R.id.blessed);
        blessed.setText(getImageFromAssetsFile(getActivity(),blessed));
        blessed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(blessed, FEELING);
            }
        });
        cold =  view.findViewById(R.id.cold);
        cold.setText(getImageFromAssetsFile(getActivity(), cold));
        cold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(cold, FEELING);
            }
        });
        confused =  view.findViewById(R.id.confused);
        confused.setText(getImageFromAssetsFile(getActivity(), confused));
        confused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(confused, "null");
            }
        });
        cool =  view.findViewById(R.id.cool);
        cool.setText(getImageFromAssetsFile(getActivity(), cool));
        cool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(cool, FEELING);
            }
        });
        disappointed =  view.findViewById(R.id.disappointed);
        disappointed.setText(getImageFromAssetsFile(getActivity(), disappointed));
        disappointed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(disappointed, "null");
            }
        });
        fantastic =  view.findViewById(R.id.fantastic);
        fantastic.setText(getImageFromAssetsFile(getActivity(), fantastic));
        fantastic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(fantastic, FEELING);
            }
        });
        flushed =  view.findViewById(R.id.flushed);
        flushed.setText(getImageFromAssetsFile(getActivity(), flushed));
        flushed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(flushed, FEELING);
            }
        });
        furious =  view.findViewById(R.id.furious);
        furious.setText(getImageFromAssetsFile(getActivity(), furious));
        furious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(furious, FEELING);
            }
        });
        goofy =  view.findViewById(R.id.goofy);
        goofy.setText(getImageFromAssetsFile(getActivity(), goofy));
        goofy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(goofy, FEELING);
            }
        });
        grinning =  view.findViewById(R.id.grinning);
        grinning.setText(getImageFromAssetsFile(getActivity(), grinning));
        grinning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(grinning, "null");
            }
        });
        happy =  view.findViewById(R.id.happy);
        happy.setText(getImageFromAssetsFile(getActivity(), happy));
        happy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(happy, FEELING);
            }
        });
        hopeful =  view.findViewById(R.id.hopeful);
        hopeful.setText(getImageFromAssetsFile(getActivity(), hopeful));
        hopeful.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(hopeful, FEELING);
            }
        });
        horrible =  view.findViewById(R.id.horrible);
        horrible.setText(getImageFromAssetsFile(getActivity(), horrible));
        horrible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(horrible, FEELING);
            }
        });
        hungry =  view.findViewById(R.id.hungry);
        hungry.setText(getImageFromAssetsFile(getActivity(), hungry));
        hungry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(hungry, FEELING);
            }
        });
        loved =  view.findViewById(R.id.loved);
        loved.setText(getImageFromAssetsFile(getActivity(), loved));
        loved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(loved, FEELING);
            }
        });
        // partying also appears in ActivityFragment, where its icon comes from the Activities
        // folder. Here the icon is read from Feelings and the result carries code 10111.
        partying =  view.findViewById(R.id.partying);
        partying.setText(getImageFromAssetsFile(getActivity(), partying));
        partying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(partying, "null");
            }
        });
        relieved =  view.findViewById(R.id.relieved);
        relieved.setText(getImageFromAssetsFile(getActivity(), relieved));
        relieved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(relieved, FEELING);
            }
        });
        sad =  view.findViewById(R.id.sad);
        sad.setText(getImageFromAssetsFile(getActivity(), sad));
        sad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(sad, FEELING);
            }
        });
        sarcastic =  view.findViewById(R.id.sarcastic);
        sarcastic.setText(getImageFromAssetsFile(getActivity(), sarcastic));
        sarcastic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(sarcastic, FEELING);
            }
        });
        sick =  view.findViewById(R.id.sick);
        sick.setText(getImageFromAssetsFile(getActivity(), sick));
        sick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(sick, FEELING);
            }
        });
        silly =  view.findViewById(R.id.silly);
        silly.setText(getImageFromAssetsFile(getActivity(), silly));
        silly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(silly, FEELING);
            }
        });
        sleepy =  view.findViewById(R.id.sleepy);
        sleepy.setText(getImageFromAssetsFile(getActivity(), sleepy));
        sleepy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(sleepy, FEELING);
            }
        });
        thoughtful =  view.findViewById(R.id.thoughtful);
        thoughtful.setText(getImageFromAssetsFile(getActivity(), thoughtful));
        thoughtful.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(thoughtful, FEELING);
            }
        });
        // This is the last entry wired up; any entry added to the layout needs its own lookup,
        // label and listener here, or it shows its plain text and ignores clicks.
        worried =  view.findViewById(R.id.worried);
        worried.setText(getImageFromAssetsFile(getActivity(), worried));
        worried.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(worried, FEELING);
            }
        });
        // The listeners capture this fragment, so a later click reads the entry fields assigned
        // above.
        return view;
    }

}
