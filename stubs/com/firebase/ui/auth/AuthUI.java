// Stand-in for com.firebase.ui.auth.AuthUI (FirebaseUI Auth, not served here): the sign-in intent
// builder and sign-out. The intent opens KickoffActivity, this stand-in's small sign-in screen
// (a phone number or an e-mail); it signs the user in through the FirebaseAuth stand-in.
// Only the members the code calls.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.AppContext;

public final class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.providers";
    static final String EXTRA_DEFAULT_COUNTRY = "com.firebase.ui.auth.default_country";
    static final String EXTRA_LOGO = "com.firebase.ui.auth.logo";
    static final String EXTRA_THEME = "com.firebase.ui.auth.theme";
    static final String EXTRA_TOS_URL = "com.firebase.ui.auth.tos_url";
    static final String EXTRA_PRIVACY_URL = "com.firebase.ui.auth.privacy_url";

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Signs the current user out of Firebase Auth, later on the main looper, then completes. */
    public Task<Void> signOut(Context context) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Only Firebase Auth is signed out in this stub, whereas FirebaseUI's signOut also signs
        // out of the Google and Facebook sign-in SDKs and turns off Smart Lock auto sign-in.
        new Handler(Looper.getMainLooper()).post(() -> {
            FirebaseAuth.getInstance().signOut();
            source.setResult(null);
        });
        return source.getTask();
    }

    /** One way of signing in that the screen offers. */
    public static final class IdpConfig {
        private final String providerId;
        private final String defaultCountryIso;

        IdpConfig(String providerId, String defaultCountryIso) {
            this.providerId = providerId;
            this.defaultCountryIso = defaultCountryIso;
        }

        public String getProviderId() {
            return providerId;
        }

        public static final class PhoneBuilder {
            private String defaultCountryIso;

            public PhoneBuilder setDefaultCountryIso(String iso) {
                defaultCountryIso = iso;
                return this;
            }

            /** Accepted but not applied: the stand-in's screen does not look up a number's country. */
            public PhoneBuilder setWhitelistedCountries(List<String> countries) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("phone", defaultCountryIso);
            }
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com", null);
            }
        }

        public static final class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig("facebook.com", null);
            }
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password", null);
            }
        }
    }

    /** Builds the intent of the sign-in screen. */
    public final class SignInIntentBuilder {
        private List<IdpConfig> providers;
        private int logo;
        private int theme;
        private String tosUrl;
        private String privacyUrl;

        SignInIntentBuilder() {
        }

        /**
         * A provider listed twice is kept twice in this stub, whereas FirebaseUI throws
         * IllegalArgumentException because each provider may be set only once.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers = new ArrayList<>(idpConfigs);
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            this.tosUrl = tosUrl;
            this.privacyUrl = privacyPolicyUrl;
            return this;
        }

        /** There are no saved credentials here, so this changes nothing. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public Intent build() {
            List<IdpConfig> configs = providers != null ? providers
                    : Collections.singletonList(new IdpConfig.EmailBuilder().build());
            ArrayList<String> ids = new ArrayList<>();
            String defaultCountry = null;
            for (IdpConfig config : configs) {
                ids.add(config.getProviderId());
                if (config.defaultCountryIso != null) {
                    defaultCountry = config.defaultCountryIso;
                }
            }
            return new Intent(AppContext.get(), KickoffActivity.class)
                    .putStringArrayListExtra(EXTRA_PROVIDERS, ids)
                    .putExtra(EXTRA_DEFAULT_COUNTRY, defaultCountry)
                    .putExtra(EXTRA_LOGO, logo)
                    .putExtra(EXTRA_THEME, theme)
                    .putExtra(EXTRA_TOS_URL, tosUrl)
                    .putExtra(EXTRA_PRIVACY_URL, privacyUrl);
        }
    }
}
