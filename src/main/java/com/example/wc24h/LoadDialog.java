/*
 * Lets the user choose which of four stored settings profiles becomes the active one. The
 * constructor reads the active index from shared preferences and labels each radio button with its
 * 1-based number and, when that profile's file exists, the file's last-modified date and its saved
 * description. Radio clicks change only selectedProfile. Load writes that index back to
 * preferences and then calls the activity's profileChanged(false), while Cancel just dismisses.
 */
package com.example.wc24h;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;

class LoadDialog extends Dialog {
    final private static int profileCount = 4;
    private RadioButton[] profileButtons = new RadioButton[profileCount];
    private MainActivity mContext = null;
    private int selectedProfile=0;
    LoadDialog(final MainActivity context) {
        super(context, R.style.dialog_custom_style);
        mContext = context;
        setContentView(R.layout.load_dialog);
        // With no stored key the first profile, index 0, is preselected.
        selectedProfile = mContext.getSharedPreferences("com.example.wc24h", Context.MODE_PRIVATE).getInt("com.example.wc24h.selected_profile",0);
        profileButtons[0] = (RadioButton)findViewById(R.id.radioButton1);
        profileButtons[1] = (RadioButton)findViewById(R.id.radioButton2);
        profileButtons[2] = (RadioButton)findViewById(R.id.radioButton3);
        profileButtons[3] = (RadioButton)findViewById(R.id.radioButton4);

        ProfileSelected profileSelected = new ProfileSelected();
        File dir = MainActivity.getSettingsDirFile(mContext);
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        // Example: index 2 with no file is labelled "3: ", and with a file it is labelled "3: "
        // followed by the short date, a space and the description.
        for (int i=0; i<profileButtons.length; i++) {
            profileButtons[i].setOnClickListener(profileSelected);
            File file = new File(dir, MainActivity.getProfileFileName(i));
            String str="";
            if (file.exists())
            {
                // java.sql.Date extends java.util.Date, so DateFormat.format accepts it.
                str = df.format(new Date(file.lastModified())) + " ";
                WC24hSettings settings = new WC24hSettings();
                settings.loadData(dir, MainActivity.getProfileFileName(i));
                str += settings.description;
            }
            profileButtons[i].setText((i+1)+": " + str);
        }
        ((Button)findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((Button)findViewById(R.id.load_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, and it runs before profileChanged, so the new index is stored first.
                mContext.getSharedPreferences("com.example.wc24h", Context.MODE_PRIVATE).edit().putInt("com.example.wc24h.selected_profile",selectedProfile).apply();

                mContext.profileChanged(false);
                dismiss();
            }
        });
        // If the stored index is outside 0..3, no button starts checked.
        selectProfile(selectedProfile);
    }

    /**
     * Checks the button at index and unchecks every other one.
     */
    private void selectProfile(int index) {
        for (int i=0; i<profileButtons.length; i++){
            profileButtons[i].setChecked(i==index);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * One listener is shared by all four buttons and finds the clicked one by reference
     * comparison.
     */
    private class ProfileSelected implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int index;
            for (index=0; index<profileButtons.length; index++){
                if (v==profileButtons[index]) {
                    profileButtons[index].setChecked(true);
                    selectedProfile=index;
                    selectProfile(index);
                } else {
                    profileButtons[index].setChecked(false);
                }
            }
        }
    }
}
