/*
 * Walks the user through turning off battery optimisation with two nested dialogs.
 * openPhoneSettings shows a chooser of six buttons; each button refills one shared list with its
 * own captioned steps and hands it to openSettingImages. That method shows a second dialog whose
 * RecyclerView lists the steps through SettingsImageAdapter. The chooser is kept in dialogMain so
 * the second dialog's action button can close both dialogs before opening the system settings for
 * this app. openPhoneSettings therefore has to run first, or dialogMain is null when the action
 * button is tapped.
 */
package app.hiking.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.caltavex.hiking.R;

import app.model.SettingStep;

import java.util.ArrayList;

public class BatterySettingsDialog {

    public Context context;
    /**
     * Set only by openPhoneSettings, and read by the action button in openSettingImages to close
     * the chooser along with the step dialog.
     */
    public AlertDialog dialogMain;

    public void openSettingImages(ArrayList<SettingStep> settingSteps, Context ctx) {

        // Inflated with a null parent because AlertDialog supplies the container once setView is
        // called.
        View mView = LayoutInflater.from(ctx).inflate(R.layout.layout_dialog_box2, null);
        AlertDialog.Builder mDialog = new AlertDialog.Builder(ctx);

        TextView textView = mView.findViewById(R.id.textView);
        TextView close = mView.findViewById(R.id.close);
        final RecyclerView recyclerView = mView.findViewById(R.id.recyclerView);
        final ExtendedFloatingActionButton actionButton = mView.findViewById(R.id.actionButton);

        String text = "Tap \"Enable\" button in the top right corner, and follow the instructions step by step given below:";
        textView.setText(text);

        mDialog.setView(mView);
        // The dialog is created before the listeners so they can capture it and dismiss it.
        final AlertDialog dialog = mDialog.create();

        recyclerView.setHasFixedSize(true);
        // Orientation 1 is LinearLayoutManager.VERTICAL, so steps are stacked top to bottom in
        // list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps the caller's list object itself, so the rows shown are whatever that
        // list holds when the adapter binds.
        SettingsImageAdapter settingsImageAdapter = new SettingsImageAdapter(settingSteps, ctx);
        recyclerView.setAdapter(settingsImageAdapter);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // Catches the NullPointerException thrown when this dialog was opened without
                    // openPhoneSettings having set dialogMain.
                    if (dialogMain.isShowing()) {
                        dialogMain.dismiss();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Open the app's details page; fall back to the battery optimisation list
                try {
                    // The package: URI targets this app's own details page; FLAG_ACTIVITY_NEW_TASK
                    // lets the start succeed when ctx is not an Activity.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
                    intent.setData(uri);
                    ctx.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Used only if no activity handles the details page; it opens the system-wide
                    // battery optimisation list instead of this app's page.
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dismisses only the step dialog, leaving the chooser open so another set of
                // steps can be picked.
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    public void openPhoneSettings(final Context context) {
        // One list is shared by all six buttons. Each tap clears it before adding steps, so
        // earlier steps never carry over into the next dialog.
        final ArrayList<SettingStep> settingsArrayList = new ArrayList<>();

        View mView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_box1, null);
        AlertDialog.Builder mDialog = new AlertDialog.Builder(context);

        Button samsung = mView.findViewById(R.id.button1);
        Button redmi = mView.findViewById(R.id.button2);
        Button oneplus = mView.findViewById(R.id.button3);
        Button realme = mView.findViewById(R.id.button4);
        Button oppo = mView.findViewById(R.id.button5);
        Button vivo = mView.findViewById(R.id.button6);
        ImageButton imageButton = mView.findViewById(R.id.close);

        mDialog.setView(mView);

        // Stored in the field rather than a local so openSettingImages can dismiss it later.
        dialogMain = mDialog.create();

        samsung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                settingsArrayList.clear();
                // Each step pairs a caption with an asset path that has no extension.
                // SettingsImageAdapter appends ".jpg" and loads the image from assets, and shows
                // the caption's text before the colon in bold.
                SettingStep settingStep = new SettingStep("Step 1: Tap \"Battery\" ", "Samsung/sam1");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 2: Tap \"Optimise battery usage\"", "Samsung/sam2");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 3: Tap on the dropdown menu as shown in the picture", "Samsung/sam3");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 4: Tap and select the option \"All\"", "Samsung/sam4");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 5: Scroll down or search HiKing", "Samsung/sam5");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 6: Tap \"Toggle button\" to turn off the battery optimisation", "Samsung/sam6");
                settingsArrayList.add(settingStep);

                // Opens a new step dialog on top of the chooser, which stays showing.
                openSettingImages(settingsArrayList, context);

            }
        });

        redmi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                settingsArrayList.clear();
                // Three steps for this button; the last row in the step list is the one that gets
                // the adapter's enable button.
                SettingStep settingStep = new SettingStep("Step 1: Scroll down and Go to \"Battery saver\"", "Redmi/redmi1");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 2: Tap \"Batter saver\"", "Redmi/redmi2");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 3: Select \"No restrictions\"", "Redmi/redmi3");
                settingsArrayList.add(settingStep);

                openSettingImages(settingsArrayList, context);

            }
        });

        oneplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                settingsArrayList.clear();
                // Only two steps here: with size 2, the row at position 1 is the last and shows
                // the enable button, while position 0 hides it.
                SettingStep settingStep = new SettingStep("Step 1: Search and Tap \"Battery\"", "OnePlus/one1");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 2: Select \"Don't optimize\"", "OnePlus/one2");
                settingsArrayList.add(settingStep);

                openSettingImages(settingsArrayList, context);

            }
        });

        realme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsArrayList.clear();
                SettingStep settingStep = new SettingStep("Step 1: Tap \"Battery usage\"", "Realme/realme1");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 2: Tap \"Allow Background Activity\"", "Realme/realme2");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 3: Tap \"Allow\" button", "Realme/realme3");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 4: Make sure that \"Allow Background Activity\" is turned on", "Realme/realme4");
                settingsArrayList.add(settingStep);

                openSettingImages(settingsArrayList, context);
            }
        });

        oppo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsArrayList.clear();
                SettingStep settingStep = new SettingStep("Step 1: Tap \"Battery usage\"", "Oppo/oppo1");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 2: Tap \"Allow background activity\"", "Oppo/oppo2");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 3: Tap \"Allow\" button", "Oppo/oppo3");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 4: Make sure that \"Allow background activity\" is turned on", "Oppo/oppo4");
                settingsArrayList.add(settingStep);
                openSettingImages(settingsArrayList, context);

            }
        });

        vivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                settingsArrayList.clear();
                // Seven steps, the longest list; position 6 is the only row that shows the enable
                // button.
                SettingStep settingStep = new SettingStep("Step 1: Tap \"Battery\"", "Vivo/vivo1");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 2: Tap \"Battery optimization\"", "Vivo/vivo2");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 3: Tap on the dropdown menu as shown in the picture", "Vivo/vivo3");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 4: Tap and select the option \"All apps\"", "Vivo/vivo4");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 5: Scroll down or search HiKing", "Vivo/vivo5");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 6: Dialog box will appear and tap \"Don't optimize\"", "Vivo/vivo6");
                settingsArrayList.add(settingStep);
                settingStep = new SettingStep("Step 7: Tap \"Done\" button", "Vivo/vivo7");
                settingsArrayList.add(settingStep);

                openSettingImages(settingsArrayList, context);

            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon dismisses the chooser without opening any settings.
                dialogMain.dismiss();
            }
        });

        // The chooser is shown only after all six handlers and the close icon are wired.
        dialogMain.show();

    }


}
