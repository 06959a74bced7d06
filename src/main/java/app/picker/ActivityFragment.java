/*
 * Shows a grid of activity choices and returns the tapped one to the host activity. Each entry is
 * a TextView whose tag names a PNG under the Activities asset folder. onCreateView inflates the
 * layout, then for each entry finds the view by id, replaces its text with an icon-prefixed label
 * from getImageFromAssetsFile, and attaches a click listener. A click calls setBack with that
 * entry and a verb suffix. setBack packs the entry's text, tag and suffix into an Intent, sets it
 * as the host's result and finishes the host, so the picker closes after one choice.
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

public class ActivityFragment extends Fragment {
    /**
     * Picker entries, looked up by id in onCreateView; a field stays null until then. The click
     * listeners read the field at click time rather than the clicked view.
     */
    public TextView cake;
    public TextView badminton;
    public TextView baseball;
    public TextView basketball;
    public TextView beermug;
    public TextView books;
    public TextView camel;
    public TextView christmas;
    public TextView claps;
    public TextView calendar;
    public TextView coffee;
    public TextView cricket;
    public TextView doughnut;
    public TextView flag;
    public TextView football;
    public TextView glass;
    public TextView globe;
    public TextView graduation;
    public TextView headphone;
    public TextView heart;
    public TextView hockey;
    public TextView india;
    public TextView magnifyingglass;
    public TextView milk;
    public TextView partying;
    public TextView pingpong;
    public TextView placemarker;
    public TextView plane;
    public TextView playing;
    public TextView popper;
    public TextView rugby;
    public TextView supporting;
    public TextView taco;
    public TextView thinking;
    public TextView wine;
    public TextView winter;

    /**
     * Root inflated from fragment_activityfragment; every findViewById below searches inside it
     * before it is handed back to the framework.
     */
    public View view;
    /**
     * Verb suffixes that setBack sends as the "suffix" extra. The one an entry passes groups it
     * with others: badminton, baseball and cricket all send PLAYING, while beermug, coffee, milk
     * and wine send DRINKING.
     */
    public static final String ENJOYING = "enjoying";
    public static final String LISTENING = "listening";
    public static final String DRINKING = "drinking";
    public static final String TRAVELING = "traveling";
    public static final String PLAYING = "playing";
    public static final String CELEBRATING = "celebrating";
    public static final String RIDING = "riding";
    public static final String FEELING = "feeling";
    public static final String EATING = "eating";
    public static final String IN = "in";
    public static final String READING = "reading";
    public static final String HAVING = "having";

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay
     * even though it does nothing.
     */
    public ActivityFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the label shown on an entry: three spaces followed by the view's current text, with
     * the first space drawn as the bitmap read from Activities/<tag>.png. The view must have a
     * tag, since getTag().toString() throws NullPointerException otherwise. For a view tagged cake
     * with text Cake, this opens Activities/cake.png and returns "   Cake" with the image over
     * index 0, leaving two plain spaces as the gap before the word.
     */
    public static SpannableStringBuilder getImageFromAssetsFile(Context context, TextView textview) {
        String emojis = textview.getTag().toString();
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        Bitmap bmp = null;
        // If the asset cannot be opened or read, the IOException is only printed and bmp stays
        // null; the label and span below are still built.
        try {
            InputStream is =  am.open("Activities/" + emojis + ".png");
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // These spaces reserve room for the icon. The span replaces only the first one, so
        // changing the count changes the gap, not the icon.
        ssb.append("   ");
        ssb.append(textview.getText().toString());
        ImageSpan imageSpan = new ImageSpan(context, bmp);
        // Covering [0, 1) makes the image stand in for exactly the first space.
        // INCLUSIVE_INCLUSIVE means text inserted later at either edge of that range would join
        // the span.
        ssb.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Returns a choice to the host activity and closes it. When a click arrives, the entry's text
     * is the label from getImageFromAssetsFile, so toString() begins with three spaces. Removing
     * every space strips them, and also any inside the label, so "   Ping Pong" would become
     * "PingPong". The tag goes through the same removal.
     */
    private void setBack(TextView tv, String suffix) {
        Intent intent = new Intent();
        // FeelingFragment sends 10111 under this key with the same result code 1011, so this extra
        // is what separates an activity choice from a feeling choice in the returned Intent.
        intent.putExtra("code",10112);
        intent.putExtra("feelingString",tv.getText().toString().replace(" ",""));
        intent.putExtra("feelingImageString",tv.getTag().toString().replace(" ",""));
        intent.putExtra("suffix",suffix);
        // The result is set before finish so it travels back with the closing host. getActivity()
        // is used without a check, so the fragment must still be attached when the click fires.
        getActivity().setResult(1011,intent);
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_activityfragment, container, false);

        // Every entry below follows the same three steps: find the view by id, replace its text
        // with the icon label, then attach a listener that returns it with a fixed suffix.
        // getImageFromAssetsFile reads the view's current text. Calling it twice on the same view
        // would therefore prefix an already prefixed label, adding a second icon and three more
        // spaces.
        badminton =  view.findViewById(R.id.badminton);
        badminton.setText(getImageFromAssetsFile(getActivity(),badminton));
        badminton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(badminton, PLAYING);
            }
        });

        baseball =  view.findViewById(R.id.baseball);
        baseball.setText(getImageFromAssetsFile(getActivity(),baseball));
        baseball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(baseball, PLAYING);
            }
        });

        basketball =  view.findViewById(R.id.basketball);
        basketball.setText(getImageFromAssetsFile(getActivity(),basketball));
        basketball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(basketball, PLAYING);
            }
        });
        // Drinks send DRINKING. Foods are split: cake sends EATING, while doughnut and taco
        // further down send HAVING.
        beermug =  view.findViewById(R.id.beermug);
        beermug.setText(getImageFromAssetsFile(getActivity(),beermug));
        beermug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(beermug, DRINKING);
            }
        });

        books =  view.findViewById(R.id.books);
        books.setText(getImageFromAssetsFile(getActivity(),books));
        books.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(books, READING);
            }
        });
        cake =  view.findViewById(R.id.cake);
        cake.setText(getImageFromAssetsFile(getActivity(),cake));
        cake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(cake, EATING);
            }
        });
        christmas =  view.findViewById(R.id.christmas);
        christmas.setText(getImageFromAssetsFile(getActivity(),christmas));
        christmas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(christmas, CELEBRATING);
            }
        });
        coffee =  view.findViewById(R.id.coffee);
        coffee.setText(getImageFromAssetsFile(getActivity(),coffee));
        coffee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(coffee, DRINKING);
            }
        });
        cricket =  view.findViewById(R.id.cricket);
        cricket.setText(getImageFromAssetsFile(getActivity(),cricket));
        cricket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(cricket, PLAYING);
            }
        });
        doughnut =  view.findViewById(R.id.doughnut);
        doughnut.setText(getImageFromAssetsFile(getActivity(),doughnut));
        doughnut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(doughnut, HAVING);
            }
        });
        // This entry passes the literal four-letter text "null", not a null reference, so the
        // suffix extra still holds a string. supporting, partying and thinking do the same.
        playing =  view.findViewById(R.id.playing);
        playing.setText(getImageFromAssetsFile(getActivity(),playing));
        playing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(playing, "null");
            }
        });
        rugby =  view.findViewById(R.id.rugby);
        rugby.setText(getImageFromAssetsFile(getActivity(),rugby));
        rugby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(rugby, PLAYING);
            }
        });
        supporting =  view.findViewById(R.id.supporting);
        supporting.setText(getImageFromAssetsFile(getActivity(),supporting));
        supporting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(supporting, "null");
            }
        });
        football =  view.findViewById(R.id.football);
        football.setText(getImageFromAssetsFile(getActivity(),football));
        football.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(football, PLAYING);
            }
        });
        graduation =  view.findViewById(R.id.graduation);
        graduation.setText(getImageFromAssetsFile(getActivity(),graduation));
        graduation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(graduation, CELEBRATING);
            }
        });
        headphone =  view.findViewById(R.id.headphone);
        headphone.setText(getImageFromAssetsFile(getActivity(),headphone));
        headphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(headphone, LISTENING);
            }
        });
        heart =  view.findViewById(R.id.heart);
        heart.setText(getImageFromAssetsFile(getActivity(),heart));
        heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(heart, FEELING);
            }
        });
        hockey =  view.findViewById(R.id.hockey);
        hockey.setText(getImageFromAssetsFile(getActivity(),hockey));
        hockey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(hockey, PLAYING);
            }
        });
        // india is the only entry that sends IN, a preposition rather than a verb.
        india =  view.findViewById(R.id.india);
        india.setText(getImageFromAssetsFile(getActivity(),india));
        india.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(india, IN);
            }
        });

        milk =  view.findViewById(R.id.milk);
        milk.setText(getImageFromAssetsFile(getActivity(),milk));
        milk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(milk, DRINKING);
            }
        });
        partying =  view.findViewById(R.id.partying);
        partying.setText(getImageFromAssetsFile(getActivity(),partying));
        partying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(partying, "null");
            }
        });
        pingpong =  view.findViewById(R.id.pingpong);
        pingpong.setText(getImageFromAssetsFile(getActivity(),pingpong));
        pingpong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(pingpong, PLAYING);
            }
        });
        plane =  view.findViewById(R.id.plane);
        plane.setText(getImageFromAssetsFile(getActivity(),plane));
        plane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(plane, TRAVELING);
            }
        });
        taco =  view.findViewById(R.id.taco);
        taco.setText(getImageFromAssetsFile(getActivity(),taco));
        taco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(taco, HAVING);
            }
        });
        thinking =  view.findViewById(R.id.thinking);
        thinking.setText(getImageFromAssetsFile(getActivity(),thinking));
        thinking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(thinking, "null");
            }
        });
        wine =  view.findViewById(R.id.wine);
        wine.setText(getImageFromAssetsFile(getActivity(),wine));
        wine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(wine, DRINKING);
            }
        });
        // winter is the only entry that sends ENJOYING. headphone alone sends LISTENING, and plane
        // alone sends TRAVELING.
        winter =  view.findViewById(R.id.winter);
        winter.setText(getImageFromAssetsFile(getActivity(),winter));
        winter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(winter, ENJOYING);
            }
        });

        // Each listener above captures this fragment, so a click reads the entry field assigned
        // here at the moment it is tapped.
        return view;
    }

}
