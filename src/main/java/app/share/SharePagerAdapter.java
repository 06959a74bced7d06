/*
 * Builds one shareable card per ShareImage inside a ViewPager. instantiateItem picks a layout from
 * the item's text code and fills its text with HTML. That HTML mixes the constructor's step, coin
 * and cashback strings with the user's name and account ID from UserSessionPrefs. Glide loads the
 * remote images. The Invite button renders the page to a bitmap, saves it to MediaStore and sends
 * it with ACTION_SEND. The page view itself is the key object, which isViewFromObject and
 * destroyItem rely on. Each page reads the public fields when it is created, so changing them
 * affects only pages created afterward.
 */
package app.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.caltavex.hiking.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.storage.UserSessionPrefs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SharePagerAdapter extends PagerAdapter {
    /**
     * Loaded with Glide into the circular user image on every page, whatever its text code.
     */
    public String ImageUri;
    /**
     * numSteps, coins and cashback are pasted verbatim into the HTML templates, so any markup they
     * contain is parsed along with the rest.
     */
    public String numSteps;
    public String coins;
    public String cashback;
    public int pos = 0;
    /**
     * Fetched again from the context on each instantiateItem call rather than once in the
     * constructor.
     */
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Kept by reference: getCount and every page read this list, so a change to it is seen only
     * after the pager refreshes.
     */
    private ArrayList<ShareImage> shareImageModels;



    public SharePagerAdapter(Context context,String ImageUri,String numSteps,String coins,String cashback, ArrayList<ShareImage> shareImageModels) {
        this.context=context;
        this.ImageUri = ImageUri;
        this.numSteps = numSteps;
        this.coins = coins;
        this.cashback = cashback;
        this.shareImageModels = shareImageModels;
    }



    @Override
    public int getCount() {
        return shareImageModels.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Identity comparison is enough because instantiateItem returns the inflated page view
        // itself as its key.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view ;

        // The three built-in codes use layout_image, and every other code, including the EVENT
        // codes, uses the event layout. The later branches write t1 and t2 only for the built-in
        // codes and ev only for the others, matching this choice.
        switch (shareImageModels.get(position).getTextCode()){
            case "CASHBACK149":
            case "STEP149":
            case "HICOIN149":
                view = layoutInflater.inflate(R.layout.layout_image, null);
                break;
                default:
                    view = layoutInflater.inflate(R.layout.layout_image_event_hicoins, null);
                    break;
        }


        ImageView imageView = view.findViewById(R.id.imageView);
        Button Invite = view.findViewById(R.id.invite);
        CardView cardView = view.findViewById(R.id.cardView14);
        CircleImageView iv = view.findViewById(R.id.userImage);
        final TextView t1 = view.findViewById(R.id.t1);
        final TextView t2 = view.findViewById(R.id.t2);
        final TextView ev = view.findViewById(R.id.ev);

        UserSessionPrefs sessionPrefs = new UserSessionPrefs(context);
        HashMap<String, String> user = sessionPrefs.getUserDetails();
        // Example: "First Last" becomes "First". With no space, indexOf gives -1 and substring
        // throws, so name stays the full string. With a null Name, the NullPointerException is
        // caught and name stays null.
        String Name = user.get("name");
        String name = Name;
        try {
            // first name only
            name = Name.substring(0, Name.indexOf(" "));
        } catch (NullPointerException | StringIndexOutOfBoundsException ignore){}

        // accountId must be final because the click listener below captures it for the share text.
        final String name1 = name;
        final String accountId = user.get("accountID");
        // Shown when the page is built; the click handler hides it only while the bitmap is
        // captured.
        cardView.setVisibility(View.VISIBLE);

        // All five templates are built for every page, but only the one matching the text code
        // below is rendered. Each uses the shortened first name and the account ID.
        String shareTextSteps = "<font color='#f79f19'>"+name1+"</font> took <font color='#f79f19'>" + numSteps + " steps</font> today." + "<br>Come join us on HiKing app <br>and <font color='#f79f19'>start walking</font>!!!" + "<br>" + "<i><font color='#AAAAAA'>Use referral code  \"" + accountId + "\" to<br>get bonus while joining app.</font></i>";

        String shareTextHiCoins = "<font color='#f79f19'>" + name1 + "</font>" + " has earned " + "<br><font color='#f79f19'>" + coins + " HiCoins</font> on HiKing app." + "<br>Join us and <font color='#f79f19'>start earning </font>for<br>every step you walk!!!" + "<br>" + "<i><font color='#AAAAAA'>Use referral code \"" + accountId + "\" to<br>get bonus while joining app.</font></i>";

        String shareTextCashback = "Hey! I got <font color='#f79f19'>INR" + cashback + " of Cashback </font>from HiKing by shopping from my favorite <font color='#f79f19'>brand stores</font>." + "<br>" + "<i><font color='#AAAAAA'>Use referral code \"" + accountId + "\" to<br>get bonus while joining app.</font></i>";

        String shareTextEnergetic = "<font color='#ffffff'>I took </font>" + "<font color='#f79f19'><b>" + numSteps + " steps </b></font> <font color='#ffffff'> today, and earned </font><b><font color='#f79f19'>DOUBLE rewards</font></b><font color='#ffffff'> on HiKing app in Energetic Week!</font><br><br><i><font color='#ffffff'>Use referral code \"" + accountId + "\" to get bonus while joining app.</font></i>";

        String shareTextFriendTime = "<font color='#ffffff'>I took </font>" + "<font color='#f79f19'><b>" + numSteps + " steps </b></font> <font color='#ffffff'> today, and earned </font><b><font color='#f79f19'>rewards</font></b><font color='#ffffff'> on HiKing app!</font> <br><br><i><font color='#ffffff'>Use referral code \"" + accountId + "\" to get </font><font color='#f79f19'><b>DOUBLE bonus</b></font><font color='#ffffff'> for signing up during Friend Time.</font></i>";

        String shareTextEnergetic2 = "<font color='#ffffff'>I took </font>" + "<font color='#f79f19'><b>" + numSteps + " steps </b></font> <font color='#ffffff'> today, and earned </font><b><font color='#f79f19'>DOUBLE rewards</font></b><font color='#ffffff'> on HiKing app in Energetic Week!</font><br><br><i><font color='#ffffff'>Use referral code \"" + accountId + "\" to get bonus while joining app.</font></i>";




        // The built-in codes use bundled backgrounds; any other code loads the item's own imageUri
        // instead.
        if (shareImageModels.get(position).getTextCode().equals("CASHBACK149")){
            imageView.setImageResource(R.drawable.hk_invitebackground3);
        }else if (shareImageModels.get(position).getTextCode().equals("STEP149")){
            imageView.setImageResource(R.drawable.hk_invitebackground1);
        }else if (shareImageModels.get(position).getTextCode().equals("HICOIN149")){
            imageView.setImageResource(R.drawable.hk_invitebackground2);
        }else {
            Glide.with(context).load(shareImageModels.get(position).getImageUri()).into(imageView);
        }

        // The two-argument Html.fromHtml exists only from API 24 (N), so older devices use the
        // one-argument form with the same markup.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (shareImageModels.get(position).getTextCode().equals("CASHBACK149") ||
                    shareImageModels.get(position).getTextCode().equals("STEP149") ||
                    shareImageModels.get(position).getTextCode().equals("HICOIN149")){
                // Cashback and coin pages also get this step-count text in t2, not just the step
                // page.
                Spanned htmlAsSpanned = Html.fromHtml("<font color='#f79f19'>" + name + "</font> <br>took <font color='#f79f19'><br>" + numSteps + " steps</font> today. Come <br> join us<br> on <font color='#f79f19'>HiKing</font> <br>app and <font color='#f79f19'>start walking</font>!! ", Html.FROM_HTML_MODE_LEGACY);
                t2.setText(htmlAsSpanned, TextView.BufferType.SPANNABLE);
            }else if (shareImageModels.get(position).getTextCode().equals("EVENT149")){

            }
        }else{
            if (shareImageModels.get(position).getTextCode().equals("CASHBACK149") ||
                    shareImageModels.get(position).getTextCode().equals("STEP149") ||
                    shareImageModels.get(position).getTextCode().equals("HICOIN149")){
                Spanned htmlAsSpanned = Html.fromHtml("<font color='#f79f19'>" + name + "</font> <br>took <font color='#f79f19'><br>" + numSteps + " steps</font> today. Come <br> join us<br> on <font color='#f79f19'>HiKing</font> <br>app and <font color='#f79f19'>start walking</font>!! ");
                t2.setText(htmlAsSpanned, TextView.BufferType.SPANNABLE);
            }else if (shareImageModels.get(position).getTextCode().equals("EVENT149")){

            }

        }


        // Codes resolve as follows. CASHBACK149, STEP149 and HICOIN149 fill t1 and give it the
        // border background. EVENT151 and EVENT149 get the Energetic Week text in ev. EVENT150
        // gets the Friend Time text. Any unknown code falls back to the Energetic Week text, so ev
        // is never left unset for non-built-in codes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (shareImageModels.get(position).getTextCode().equals("CASHBACK149")){
                t1.setBackgroundResource(R.drawable.invite_boader);
                Spanned htmlAsSpanned = Html.fromHtml(shareTextCashback, Html.FROM_HTML_MODE_LEGACY);
                t1.setText(htmlAsSpanned, TextView.BufferType.SPANNABLE);
            }else if (shareImageModels.get(position).getTextCode().equals("STEP149")){
                t1.setBackgroundResource(R.drawable.invite_boader);
                Spanned htmlAsSpanned = Html.fromHtml(shareTextSteps, Html.FROM_HTML_MODE_LEGACY);
                t1.setText(htmlAsSpanned, TextView.BufferType.SPANNABLE);
            }else if (shareImageModels.get(position).getTextCode().equals("HICOIN149")){
                t1.setBackgroundResource(R.drawable.invite_boader);
                Spanned htmlAsSpanned = Html.fromHtml(shareTextHiCoins, Html.FROM_HTML_MODE_LEGACY);
                t1.setText(htmlAsSpanned, TextView.BufferType.SPANNABLE);
            }else if (shareImageModels.get(position).getTextCode().equals("EVENT149")){
                Spanned htmlAsSpanned = Html.fromHtml(shareTextEnergetic, Html.FROM_HTML_MODE_LEGACY);
                ev.setText(htmlAsSpanned, TextView.BufferType.SPANNABLE);
            }else {
                Spanned htmlAsSpanned;
                if (shareImageModels.get(position).getTextCode().equals("EVENT151")) {
                    htmlAsSpanned = Html.fromHtml(shareTextEnergetic2, Html.FROM_HTML_MODE_LEGACY);
                } else if (shareImageModels.get(position).getTextCode().equals("EVENT150")) {
                    htmlAsSpanned = Html.fromHtml(shareTextFriendTime, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    htmlAsSpanned = Html.fromHtml(shareTextEnergetic, Html.FROM_HTML_MODE_LEGACY);
                }
                ev.setText(htmlAsSpanned, TextView.BufferType.SPANNABLE);
            }

        }else{
            if (shareImageModels.get(position).getTextCode().equals("CASHBACK149")){
                t1.setBackgroundResource(R.drawable.invite_boader);
                Spanned htmlAsSpanned = Html.fromHtml(shareTextCashback);
                t1.setText(htmlAsSpanned, TextView.BufferType.SPANNABLE);
            }else if (shareImageModels.get(position).getTextCode().equals("STEP149")){
                t1.setBackgroundResource(R.drawable.invite_boader);
                Spanned htmlAsSpanned = Html.fromHtml(shareTextSteps);
                t1.setText(htmlAsSpanned, TextView.BufferType.SPANNABLE);
            }else if (shareImageModels.get(position).getTextCode().equals("HICOIN149")){
                t1.setBackgroundResource(R.drawable.invite_boader);
                Spanned htmlAsSpanned = Html.fromHtml(shareTextHiCoins);
                t1.setText(htmlAsSpanned, TextView.BufferType.SPANNABLE);
            }else if (shareImageModels.get(position).getTextCode().equals("EVENT149")){
                Spanned htmlAsSpanned = Html.fromHtml(shareTextEnergetic);
                ev.setText(htmlAsSpanned, TextView.BufferType.SPANNABLE);
            }else {
                Spanned htmlAsSpanned;
                if (shareImageModels.get(position).getTextCode().equals("EVENT151")) {
                    htmlAsSpanned = Html.fromHtml(shareTextEnergetic2);
                } else if (shareImageModels.get(position).getTextCode().equals("EVENT150")) {
                    htmlAsSpanned = Html.fromHtml(shareTextFriendTime);
                } else {
                    htmlAsSpanned = Html.fromHtml(shareTextEnergetic);
                }
                ev.setText(htmlAsSpanned, TextView.BufferType.SPANNABLE);
            }

        }


        // This avatar is the ImageUri field, shared by all pages, not the per-item imageUri.
        Glide.with(context).load(ImageUri).into(iv);

        // Capture needs the page to be laid out with nonzero size, since Bitmap.createBitmap
        // rejects zero width or height.
        Invite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // hide the button and card so they are not part of the shared image
                    Invite.setVisibility(View.INVISIBLE);
                    cardView.setVisibility(View.INVISIBLE);
                    Bitmap bitmap = getBitmapFromView2(view);
                    Uri imageUri = getImageUri(bitmap);
                    // The %s takes the full stored name, not the shortened first name used on the
                    // card, and the account ID is joined into the format string before formatting.
                    String item = String.format("%s invites you to download HiKing app! Use the referral code \"" + accountId + "\" to get bonus 10 HiCoins on successful sign up.\n\nTap here to download HiKing app now ➡ https://play.google.com/store/apps/details?id=com.caltavex.hiking", Name);
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, item);
                    intent.setType("text/plain");
                    // Carries the MediaStore URI from getImageUri, which is null when saving the
                    // image failed.
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.setType("image/jpeg");
                    // startActivity runs only if some app can handle ACTION_SEND. The button and
                    // card are shown again either way.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                    Invite.setVisibility(View.VISIBLE);
                    cardView.setVisibility(View.VISIBLE);
                } catch (ActivityNotFoundException ignore) {

                }
            }
        });

        ((ViewPager) container).addView(view, 0);
        // The same view object is later passed to isViewFromObject and destroyItem, so returning
        // anything else would break page matching.
        return view;
    }

    /**
     * Removes exactly the view that instantiateItem returned for this position.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((View)object);
    }

    /**
     * Saves the bitmap to the shared image store under a title of "IMG" plus the current time in
     * milliseconds, so repeated shares get distinct titles. Returns the URI string from
     * insertImage parsed as a Uri, or null if saving fails.
     */
    private Uri getImageUri(@NonNull Bitmap image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String file = "IMG" + System.currentTimeMillis();
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), image, file, null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size. For example, a 1080×1350
     * view takes 1080 × 1350 × 4 = 5,832,000 bytes.
     */
    public static Bitmap getBitmapFromView2(@NonNull View view) {

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The view's background drawable is painted first when it has one; otherwise the canvas is
        // filled white so transparent areas don't come out clear.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        // Draws the view and its children over that background, using their current visibility, so
        // views hidden beforehand are left out.
        view.draw(canvas);
        return returnedBitmap;
    }
}
