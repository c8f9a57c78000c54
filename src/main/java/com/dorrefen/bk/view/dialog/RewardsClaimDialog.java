/*
 * Builds a vertical list of reward rows from an event progress and turns the button pressed into
 * one integer result. Both buttons store their value and dismiss; the dismiss listener set in the
 * constructor is the single place that reports, so back or any other dismissal reports the
 * default. setProgress must come before the dialog is first created, since onCreate reads progress
 * once; the listener is read only at dismissal.
 */
package com.dorrefen.bk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback2.ResultCallback;
import app.rewards.EventProgress;
import app.rewards.RewardContainerItem;
import app.support.StringIds;

/**
 * Shows the rewards about to be claimed (the reward items of an event progress: icon and amount)
 * with confirm and cancel. Confirm reports 1 to the result listener; cancel, back and any other
 * dismissal report 0. The result is reported once.
 */
public class RewardsClaimDialog extends Dialog {
    public static final int RESULT_CONFIRMED = 1;
    public static final int RESULT_CANCELLED = 0;

    @Nullable
    private EventProgress progress;
    @Nullable
    private ResultCallback<Integer> resultListener;
    /**
     * Starts as cancelled, so every dismissal not caused by confirm reports 0.
     */
    private int result = RESULT_CANCELLED;

    public RewardsClaimDialog(Activity activity) {
        super(activity);
        setOnDismissListener(dialog -> {
            // The listener is taken and cleared before it is called, so a second dismissal finds
            // null and reports nothing.
            ResultCallback<Integer> listener = resultListener;
            resultListener = null;
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }

    public void setProgress(@Nullable EventProgress progress) {
        this.progress = progress;
    }

    public void setOnResultListener(@Nullable ResultCallback<Integer> listener) {
        this.resultListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringIds.claimAllRewardsHeader);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);

        if (progress != null) {
            for (RewardContainerItem item : progress) {
                // Null and hidden items get no row.
                if (item == null || item.isHidden()) {
                    continue;
                }
                TextView row = new TextView(getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                // The item's icon is drawn left of its amount at the icon's intrinsic size.
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
                row.setText(String.valueOf(item.getAmount()));
                content.addView(row);
            }
        }

        Button confirm = new Button(getContext());
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> finish(RESULT_CONFIRMED));
        content.addView(confirm);

        Button cancel = new Button(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish(RESULT_CANCELLED));
        content.addView(cancel);

        setContentView(content);
    }

    /**
     * result must be set before dismiss, because the dismiss listener reads it.
     */
    private void finish(int value) {
        result = value;
        dismiss();
    }
}
