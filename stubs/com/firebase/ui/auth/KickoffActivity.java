// Stand-in for com.firebase.ui.auth.KickoffActivity (FirebaseUI Auth, not served here): a small
// sign-in screen built in code. It takes a phone number or an e-mail, refuses an empty or malformed
// one (or one whose way of sign-in is not among the providers asked for), and signs in through the
// FirebaseAuth stand-in a user whose uid is derived from the input (the same input gives the same
// uid). It returns RESULT_OK with the IdpResponse; back returns RESULT_CANCELED with none.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

public class KickoffActivity extends Activity {
    private ArrayList<String> providers;
    private String defaultCountry;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(AuthUI.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        providers = getIntent().getStringArrayListExtra(AuthUI.EXTRA_PROVIDERS);
        if (providers == null) {
            providers = new ArrayList<>();
            providers.add("password");
        }
        defaultCountry = getIntent().getStringExtra(AuthUI.EXTRA_DEFAULT_COUNTRY);

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        int logo = getIntent().getIntExtra(AuthUI.EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView image = new ImageView(this);
            image.setImageResource(logo);
            image.setAdjustViewBounds(true);
            layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (120 * getResources().getDisplayMetrics().density)));
        }
        TextView title = new TextView(this);
        title.setText("Sign in with a phone number or an e-mail");
        layout.addView(title);

        input = new EditText(this);
        input.setHint("Phone number or e-mail");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setSingleLine(true);
        layout.addView(input);

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(this::onSignIn);
        layout.addView(signIn);

        String tos = getIntent().getStringExtra(AuthUI.EXTRA_TOS_URL);
        String privacy = getIntent().getStringExtra(AuthUI.EXTRA_PRIVACY_URL);
        if (tos != null || privacy != null) {
            TextView terms = new TextView(this);
            terms.setText("By signing in you accept the terms: " + tos + " and the privacy policy: " + privacy);
            layout.addView(terms);
        }
        setContentView(layout);
    }

    private void onSignIn(View view) {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            input.setError("Enter a phone number or an e-mail");
            return;
        }
        String providerId;
        String email = null;
        String phone = null;
        String displayName = null;
        String key;
        if (text.contains("@")) {
            if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                input.setError("Enter a valid e-mail");
                return;
            }
            // An e-mail signs in as google.com or facebook.com when one of those is offered,
            // without opening the Google or Facebook sign-in that FirebaseUI opens for those
            // providers.
            providerId = firstOf("google.com", "facebook.com", "password");
            if (providerId == null) {
                input.setError("Sign-in with an e-mail is not offered here");
                return;
            }
            email = text.toLowerCase(Locale.ROOT);
            displayName = text.substring(0, text.indexOf('@'));
            key = "email:" + email;
        } else {
            String number = text.replaceAll("[\\s()\\-.]", "");
            if (!number.matches("\\+?[0-9]{6,15}")) {
                input.setError("Enter a valid phone number");
                return;
            }
            providerId = firstOf("phone");
            if (providerId == null) {
                input.setError("Sign-in with a phone number is not offered here");
                return;
            }
            phone = toE164(number);
            key = "phone:" + phone;
        }
        // The user is signed in with no check that they own the number or address, whereas
        // FirebaseUI verifies a phone number with an SMS code and an e-mail with a password or the
        // provider's own sign-in.
        FirebaseAuth.getInstance().signInForStandIn(providerId, uidOf(key), phone, email, displayName, null);
        setResult(RESULT_OK, new IdpResponse(null).toIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private String firstOf(String... wanted) {
        for (String id : wanted) {
            if (providers.contains(id)) {
                return id;
            }
        }
        return null;
    }

    /** The number in E.164 form, read with the default country when it has no '+'. */
    private String toE164(String number) {
        if (!number.startsWith("+") && defaultCountry != null) {
            try {
                String formatted = PhoneNumberUtils.formatNumberToE164(number, defaultCountry);
                if (formatted != null) {
                    return formatted;
                }
            } catch (RuntimeException | LinkageError e) {
                // no number data here: the number is kept as typed
            }
        }
        return number.startsWith("+") ? number : "+" + number;
    }

    /** A 28-character uid (the length of Firebase's) derived from the normalised input. */
    private static String uidOf(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                uid.append(alphabet.charAt((hash[i] & 0xff) % alphabet.length()));
            }
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
