/*
 * Acts as a remote game pad for Tetris or Snake. Each button writes its command letter into byte 2
 * of a shared message and sends its first four bytes through the activity's SendMessage: 'g', the
 * game letter 'S' or 'T', the command, and 0. End sends 'q' and then closes the dialog. The centre
 * button is active only for Tetris.
 */
package com.example.wc24h;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

class TetrisDialog extends Dialog {
    private MainActivity mContext = null;
    /**
     * Only the first four bytes of this buffer are sent.
     */
    byte[] msg = new byte[34];
    TetrisDialog(final MainActivity context, String game) {
        super(context, R.style.dialog_custom_style);
        mContext = context;
        setContentView(R.layout.tetris_dialog);
        TextView title = (TextView) findViewById(R.id.title);

        msg[0] = 'g';

        // Any game other than "snake", including null, selects Tetris, because equals is called on
        // the literal.
        if ("snake".equals(game)) {
            msg[1] = 'S';
            title.setText(R.string.Snake);
        } else {
            title.setText(R.string.Tetris);
            msg[1] = 'T';
        }
        // Byte 3 stays 0 in every message.
        msg[3]=0;
        ((Button)findViewById(R.id.start_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click overwrites byte 2 of the same buffer before sending it.
                msg[2] = 's';
                mContext.SendMessage(msg, 4);
            }
        });

        ((Button)findViewById(R.id.end_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg[2] = 'q';
                mContext.SendMessage(msg, 4);
                dismiss();
            }
        });

        ((ImageButton)findViewById(R.id.up_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg[2] = 'u';
                mContext.SendMessage(msg, 4);
            }
        });

        ((ImageButton)findViewById(R.id.left_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg[2] = 'l';
                mContext.SendMessage(msg, 4);
            }
        });

        ((ImageButton)findViewById(R.id.right_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg[2] = 'r';
                mContext.SendMessage(msg, 4);
            }
        });

        ((ImageButton)findViewById(R.id.down_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg[2] = 'd';
                mContext.SendMessage(msg, 4);
            }
        });

        ImageButton center_btn = ((ImageButton)findViewById(R.id.center_btn));
        // INVISIBLE hides the button but keeps its space, so the arrow layout does not shift.
        if ("snake".equals(game)) center_btn.setVisibility(View.INVISIBLE);
        else {
            center_btn.setVisibility(View.VISIBLE);
            center_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msg[2] = 'm';
                    mContext.SendMessage(msg, 4);
                }
            });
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

}
