/*
 * Shows a single-choice list dialog that callers fill and wire up. The caller supplies the items
 * with setSelections, the title with setDialogTitle, an optional preselection with setSelected,
 * and listeners that receive the adapter's selected index, or -1 when nothing has been chosen.
 * Tapping a row only highlights it. The Select button does nothing until setSelectedListener is
 * called, and Cancel dismisses until setCancelListener replaces that handler.
 */
package com.example.wc24h;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

class SelectionDialog extends Dialog {
    private MainActivity mContext = null;
    private ListView list;
    SelectionListAdapter listAdapter;
    TextView title;
    Button select_btn, cancel_btn;

    /**
     * Receives the highlighted position, or -1 if no row has been chosen.
     */
    interface SelectionDialogListener {
        void buttonPressed(int selected);
    }
    SelectionDialog(final MainActivity context) {
        super(context, R.style.dialog_custom_style);
        mContext = context;
        setContentView(R.layout.selection_list_dialog);
        title = (TextView) findViewById(R.id.title);
        select_btn = ((Button)findViewById(R.id.select_button));
        cancel_btn = ((Button)findViewById(R.id.cancel_button));
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        list = (ListView) findViewById(R.id.list);
        listAdapter = new SelectionListAdapter(mContext);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.w("WC24h", listAdapter.getItem(position));
                listAdapter.selected = position;
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    void setCancelListener(final SelectionDialogListener listener)
    {
        // A null listener leaves the current handler in place. A non-null one replaces the default
        // dismiss, so the dialog then stays open unless the listener closes it.
        if (listener!=null) {
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.buttonPressed(listAdapter.selected);
                }
            });
        }
    }

    void setSelectedListener(final SelectionDialogListener listener)
    {
        if (listener!=null) {
            select_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.buttonPressed(listAdapter.selected);
                }
            });
        }
    }

    void setDialogTitle(int titleId)
    {
        // The string for titleId is inserted into the select_animation format string.
        title.setText(mContext.getString(R.string.select_animation, mContext.getString(titleId)));
    }

    void setSelections(ArrayList<String> selections)
    {
        // Clearing first means repeated calls replace the items instead of appending to them.
        listAdapter.clear();
        for (String s : selections) listAdapter.add(s);
        listAdapter.notifyDataSetInvalidated();
    }

    void setSelected(int position)
    {
        listAdapter.selected=position;
        listAdapter.notifyDataSetChanged();
        // Scrolls the list so the preselected row is visible.
        list.setSelection(position);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
