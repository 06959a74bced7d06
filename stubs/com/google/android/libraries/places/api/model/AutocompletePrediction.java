// Stand-in for com.google.android.libraries.places.api.model.AutocompletePrediction (Places SDK,
// not served here): one place that matches a query. The Places stand-in finds none, so there is
// no implementation.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public abstract class AutocompletePrediction {
    public abstract String getPlaceId();

    public abstract SpannableString getPrimaryText(CharacterStyle matchStyle);

    public abstract SpannableString getFullText(CharacterStyle matchStyle);
}
