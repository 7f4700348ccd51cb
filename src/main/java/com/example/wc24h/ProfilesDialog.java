/*
 * Manages the four profile slots: choosing the active one and opening an editor for any slot. Each
 * row is a copy of the same layout holding a radio button and an edit button. configureProfileRow
 * finds both inside the row, labels the radio button with the slot number plus the file date and
 * description, and makes the edit button open a ProfileDialog for that slot. Load stores the
 * chosen index in shared preferences and calls profileChanged(false).
 */
package com.example.wc24h;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;

class ProfilesDialog extends Dialog {
    final private static int profileCount = 4;
    private RadioButton[] profileButtons = new RadioButton[profileCount];
    private MainActivity mContext = null;
    private int selectedProfile=0;
    ProfileSelected profileSelectedListener;
    ProfilesDialog(final MainActivity context) {
        super(context, R.style.dialog_custom_style);
        mContext = context;
        setContentView(R.layout.profiles_dialog);
        // SOFT_INPUT_ADJUST_PAN moves the window up instead of resizing it when the keyboard
        // appears.
        if (getWindow()!=null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        selectedProfile = mContext.getSharedPreferences("com.example.wc24h", Context.MODE_PRIVATE).getInt("com.example.wc24h.selected_profile",0);

        // This must be created before the rows are configured, because each row attaches it to its
        // radio button.
        profileSelectedListener = new ProfileSelected();
        File dir = MainActivity.getSettingsDirFile(mContext);
        // Profile ids are 1-based here, and configureProfileRow turns them into 0-based array
        // indexes.
        configureProfileRow(1, R.id.profile1, dir);
        configureProfileRow(2, R.id.profile2, dir);
        configureProfileRow(3, R.id.profile3, dir);
        configureProfileRow(4, R.id.profile4, dir);

        ((Button)findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((Button)findViewById(R.id.load_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.getSharedPreferences("com.example.wc24h", Context.MODE_PRIVATE).edit().putInt("com.example.wc24h.selected_profile",selectedProfile).apply();

                mContext.profileChanged(false);
                dismiss();
            }
        });
        selectProfile(selectedProfile);
    }

    /**
     * Example: profileId 3 uses array index 2 and file getProfileFileName(2), and is labelled "3:
     * " plus the date and description when the file exists.
     */
    private void configureProfileRow(int profileId, int resourceID, final File dir)
    {
        int i = profileId-1;
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        LinearLayout ll = (LinearLayout) findViewById(resourceID);
        // Every row uses the same child ids, so the lookup is scoped to this row's layout.
        profileButtons[i] = (RadioButton)ll.findViewById(R.id.radioButton);
        profileButtons[i].setOnClickListener(profileSelectedListener);
        File file = new File(dir, MainActivity.getProfileFileName(i));
        String str="";
        if (file.exists())
        {
            str = df.format(new Date(file.lastModified())) + " ";
            WC24hSettings settings = new WC24hSettings();
            settings.loadData(dir, MainActivity.getProfileFileName(i));
            str += settings.description;
        }
        profileButtons[i].setText(String.valueOf(profileId)+": " + str);
        // A final copy lets the anonymous listener capture the index.
        final int index = i;
        ImageButton edit_btn = (ImageButton) ll.findViewById(R.id.edit_btn);
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row labels are built only in the constructor, so a description saved in the
                // editor shows here only when this dialog is created again.
                ProfileDialog profileDialog = new ProfileDialog(mContext, dir, index);
                profileDialog.show();
            }
        });

    }

    private void selectProfile(int index) {
        for (int i=0; i<profileButtons.length; i++){
            profileButtons[i].setChecked(i==index);
            if (i==index){
                File dir = MainActivity.getSettingsDirFile(mContext);
                File file = new File(dir, MainActivity.getProfileFileName(i));
                if (file.exists())
                {
                    WC24hSettings newSettings = new WC24hSettings();
                    newSettings.loadData(dir, MainActivity.getProfileFileName(i));
                }

            }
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
