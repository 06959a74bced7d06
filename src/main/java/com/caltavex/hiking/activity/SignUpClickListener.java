/*
 * Handles the sign-up button in MainActivity's sign-up dialog: it checks the form and writes the
 * profile under User/<uid> in Firebase Realtime Database. The branch depends on
 * mainActivity.providerID: phone sign-ups must give an email, and other providers must give a
 * ten-digit phone number and also have their auth email updated. Both branches copy name, dob and
 * status into fields of mainActivity, store a session, log, show ads and dismiss the dialog. A
 * failed check shows a Toast and leaves the dialog open. A non-empty invite code is stored as
 * parentID and starts a lookup of active events that ReferralBonusListener handles.
 */
package com.caltavex.hiking.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import app.network.NetworkUtils;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

/**
 * Holds the activity and dialog it acts on; both are set once in the constructor.
 */
public class SignUpClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;
    public final Dialog dialog;

    @Override
    public void onClick(View v) {
        // Without a connection nothing is checked or written; only a Toast is shown.
        if (NetworkUtils.isConnected(mainActivity)) {
            // status is set to "true" on the shared activity before any check, so it stays set
            // even when a later check fails.
            mainActivity.status = "true";
            // One timestamp taken per click is reused for the first-time notification and the
            // referral lookup.
            long timestamp = System.currentTimeMillis();

            // This branch writes email and emailVerify; the else branch writes phone and
            // phoneVerify instead.
            if (mainActivity.providerID.equalsIgnoreCase("phone")) {
                // Checks run in a fixed order (name, email present, email pattern, date of birth,
                // gender) and only the first failure is reported.
                if (mainActivity.Name.getText().toString().length() != 0) {
                    if (mainActivity.Email.getText().toString().trim().length() == 0) {
                        Toast.makeText(mainActivity, "Please Enter email address", Toast.LENGTH_SHORT).show();
                    } else if (!mainActivity.Email.getText().toString().trim().matches(mainActivity.emailPattern)) {
                        Toast.makeText(mainActivity, "Invalid email address", Toast.LENGTH_SHORT).show();
                    } else {
                        if (mainActivity.DateofBirth.getText().toString().length() != 0) {
                            // TextUtils.isEmpty covers both a null and an empty gender.
                            if (!TextUtils.isEmpty(mainActivity.gender) && !mainActivity.gender.equals(null)) {
                                mainActivity.name = mainActivity.Name.getText().toString().trim();
                                String email = mainActivity.Email.getText().toString().trim();
                                mainActivity.dob = mainActivity.DateofBirth.getText().toString().trim();
                                String parentId = mainActivity.InviteText.getText().toString().trim();
                                DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("User").child(mainActivity.uid);
                                HashMap<String, Object> user = new HashMap<>();
                                user.put("status", mainActivity.status);
                                user.put("name", mainActivity.name);
                                user.put("email", email);
                                // emailVerify starts as false for every sign-up on this branch.
                                user.put("emailVerify", false);
                                user.put("dateofbirth", mainActivity.dob);
                                user.put("gender", mainActivity.gender);

                                try {
                                    // getFirstTimeNotified runs before the invite check; a
                                    // NullPointerException from either is logged and the profile
                                    // is still written below.
                                    mainActivity.getFirstTimeNotified(mainActivity.name, timestamp);
                                    if (mainActivity.InviteText.getText().toString().trim().length() != 0) {
                                        user.put("parentID", parentId);
                                        checkReferEvents(parentId, timestamp);
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                // updateChildren writes only these keys and leaves the other
                                // children of the user node in place.
                                reference.updateChildren(user);


                                // Stores email in the session; the other branch calls
                                // createSomeDetailsSession2 with the phone instead.
                                mainActivity.session.createSomeDetailsSession1(mainActivity.name, email, mainActivity.dob, mainActivity.gender, mainActivity.status, false);
                                mainActivity.createLogs("Sign Up successful", mainActivity.uid);
                                mainActivity.showAds();
                                Toast.makeText(mainActivity, "Congratulations! You have successfully signed up.",
                                        Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                Toast.makeText(mainActivity, "Please select Gender", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mainActivity, "Please select date", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(mainActivity, "Please Enter name", Toast.LENGTH_SHORT).show();
                }
            } else {
                String parentId = mainActivity.InviteText.getText().toString().trim();
                String phone = mainActivity.Phone.getText().toString().trim();
                if (mainActivity.Name.getText().toString().length() != 0) {
                    if (mainActivity.Email.getText().toString().trim().length() == 0) {
                        Toast.makeText(mainActivity, "Please Enter email address", Toast.LENGTH_SHORT).show();
                    } else if (!mainActivity.Email.getText().toString().trim().matches(mainActivity.emailPattern)) {
                        Toast.makeText(mainActivity, "Invalid email address", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(phone) || phone.length() < 10) {
                        Toast.makeText(mainActivity, "Please enter a valid mobile number", Toast.LENGTH_SHORT).show();
                    } else {
                        if (phone.length() > 10) {
                            Toast.makeText(mainActivity, "Please enter a 10 digits mobile number", Toast.LENGTH_SHORT).show();
                        } else {
                            if (mainActivity.DateofBirth.getText().toString().length() != 0) {
                                if (!TextUtils.isEmpty(mainActivity.gender) && !mainActivity.gender.equals(null)) {
                                    mainActivity.name = mainActivity.Name.getText().toString().trim();
                                    final String email = mainActivity.Email.getText().toString().trim();
                                    phone = mainActivity.Phone.getText().toString().trim();
                                    mainActivity.dob = mainActivity.DateofBirth.getText().toString().trim();
                                    // After the checks above this holds, so a number such as
                                    // 0123456789 is stored as +910123456789.
                                    if (phone.length() == 10) {
                                        phone = "+91" + phone;
                                    }
                                    // Declared final because the asynchronous email callback
                                    // writes through it.
                                    final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("User").child(mainActivity.uid);
                                    HashMap<String, Object> user = new HashMap<>();
                                    user.put("status", mainActivity.status);
                                    user.put("name", mainActivity.name);
                                    user.put("phone", phone);
                                    user.put("phoneVerify", false);
                                    user.put("dateofbirth", mainActivity.dob);
                                    user.put("gender", mainActivity.gender);

                                    try {
                                        // The email is stored only while its field is enabled and
                                        // once the FirebaseAuth call below has accepted it.
                                        final boolean storeEmail = mainActivity.Email.isEnabled();

                                        // updateEmail completes asynchronously and the profile
                                        // update below does not wait for it, so the email key may
                                        // be written after the other fields.
                                        FirebaseAuth.
                                                getInstance().getCurrentUser().updateEmail(email)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        if (!task.isSuccessful()) {
                                                            Toast.makeText(mainActivity, "Could not update email address", Toast.LENGTH_SHORT).show();
                                                        } else if (storeEmail) {
                                                            reference.child("email").setValue(email);
                                                        }
                                                    }
                                                });
                                    } catch (NullPointerException e) {
                                        // A NullPointerException, for example when getCurrentUser
                                        // returns null because nobody is signed in, skips the
                                        // email update but does not stop sign-up.
                                        e.printStackTrace();
                                    }
                                    try {
                                        mainActivity.getFirstTimeNotified(mainActivity.name, timestamp);
                                        if (mainActivity.InviteText.getText().toString().trim().length() != 0) {
                                            user.put("parentID", parentId);
                                            checkReferEvents(parentId, timestamp);
                                        }
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                    reference.updateChildren(user);
                                    mainActivity.session.createSomeDetailsSession2(mainActivity.name, phone, mainActivity.dob,
                                            mainActivity.gender, mainActivity.status, false);
                                    mainActivity.createLogs("Sign Up successful", mainActivity.uid);
                                    mainActivity.showAds();
                                    Toast.makeText(mainActivity, "Congratulations! You have successfully signed up.",
                                            Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(mainActivity, "Please select Gender", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mainActivity, "Please select date", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(mainActivity, "Please Enter name", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(mainActivity, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /** Creates the click listener for the sign-up flow. */
    public SignUpClickListener(MainActivity mainActivity, Dialog dialog) {
        this.mainActivity = mainActivity;
        this.dialog = dialog;
    }

    /** Attaches a listener to the "ReferTable" node that handles the referral data. */
    final void addparentId(long userTimestamp, long timestamp,
                           String accountId, long counH, String name, boolean phoneVerify) {
        // Reads the whole ReferTable node once and passes this listener, the reference and all
        // arguments to ParentLinkListener, which does the referral work.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("ReferTable");
        reference.addListenerForSingleValueEvent(new ParentLinkListener(this, userTimestamp, reference, timestamp, counH, name, accountId, phoneVerify));
    }

    // Looks up the events whose "status" is true and hands them to the referral listener.
    private void checkReferEvents(String accountId, long Count_H) {
        // Called with the invite code as accountId and the sign-up time as Count_H; the query
        // reads once only the Events children whose status equals boolean true.
        FirebaseDatabase.getInstance().getReference("EventHiCoins").child("Events").orderByChild("status")
                .equalTo(true).addListenerForSingleValueEvent(new ReferralBonusListener(this, accountId, Count_H));

    }

}
