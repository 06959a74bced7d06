/*
 * Stores one language string in a SharedPreferences file named "lang" and reads it back.
 * createLangSession writes the value and getSelectedLang returns it, so a choice saved once
 * survives app restarts.
 */
package app.hiking.language;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class LanguageManager {
    public SharedPreferences preference;
    public SharedPreferences.Editor editor;
    public Context context;
    public int PRIVATE_MODE = 0;
    public static final String PREF_NAME="lang";
    public static final String LANGUAGE = "Language";
    public LanguageManager(Context context)
    {
        this.context = context;
        // PRIVATE_MODE is 0, the value of Context.MODE_PRIVATE, so only this app can read the
        // file. The editor is created once here and reused by every write.
        preference = context.getSharedPreferences(PREF_NAME,PRIVATE_MODE);
        editor = preference.edit();

    }
    public void createLangSession(String language){
        editor.putString(LANGUAGE,language);
        // commit writes to disk before it returns, so a read made right after this sees the new
        // value.
        editor.commit();
    }
    public HashMap<String,String> getSelectedLang(){
        HashMap<String,String> language = new HashMap<>();
        // The map always holds exactly one entry under LANGUAGE. Its value is null when no
        // language has been saved yet.
        language.put(LANGUAGE,preference.getString(LANGUAGE,null));
        return language;
    }
}
