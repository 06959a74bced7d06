/*
 * Opens a web address either in a Custom Tab or in the app's own BrowserActivity. The constructor
 * stores the context and url. openChromeTab reads both fields, colours the tab with the app's
 * primary colours and hides the title. It may also overwrite the url field by adding a scheme.
 * openChromeTab2 ignores both fields, uses its own arguments, and shows a toast once startActivity
 * returns.
 */
package app.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.BrowserActivity;

public class ChromeTabOpener {
    public String url ;
    public Context context ;

    public void openChromeTab() {
        try {
            boolean https = url.startsWith("https://");
            boolean http = url.startsWith( "http://");

            if (!https && !http){
                url = ("https://" + url);
            }

            Uri uri = Uri.parse(url);
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

            builder.setToolbarColor(context.getColor(R.color.colorPrimary));
            builder.enableUrlBarHiding();
            builder.setSecondaryToolbarColor(context.getColor(R.color.colorPrimaryDark));
            builder.setShowTitle(false);

            if (isChromeInstalled()) {
                builder.build().intent.setPackage("com.android.chrome");
            }

            builder.build().launchUrl(context, uri);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public ChromeTabOpener(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Returns true only when the package manager finds the com.android.chrome package. Any
     * exception, including the package not being found, is logged and gives false.
     */
    private boolean isChromeInstalled() {
        try {
            context.getPackageManager().
                    getPackageInfo("com.android.chrome", 0);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public void openChromeTab2(String url, String subId, Context context) {
        try {
            String urlx = url + "?subid=" + subId;
            Intent intent=new Intent(context, BrowserActivity.class);
            // This flag is needed for startActivity to work when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle b = new Bundle();
            b.putString("URL", urlx);
            intent.putExtras(b);
            context.startActivity(intent);
            Toast.makeText(context, "Your HiCoins is successfully redeemed", Toast.LENGTH_SHORT).show();

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
