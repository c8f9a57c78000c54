package com.dorrefen.bk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.callback2.Action;
import app.events3.ServerEvent;
import app.events3.TrackableEventManager;
import app.layout.GaugePanelBinding;
import app.resources4.EventTarget;
import app.support.GameSession;
import app.support.StringIds;

import com.dorrefen.bk.model.server.Product;
import com.dorrefen.bk.view.BkGaugeView;

/**
 * The activity-gauge product dialog: the products to choose from (the source product first), a
 * quantity picker and a secondary (help) button. Its purchase button reports action -2 with the
 * chosen product as payload to the dialog listener, which starts the purchase.
 */
public class ProductDialog extends Dialog implements BkDialog2 {
    /** The action id of the purchase button. */
    public static final int ACTION_PURCHASE = -2;

    private final List<Product> products = new ArrayList<>();
    private final List<BkGaugeView.RewardItem> gaugeItems = new ArrayList<>();
    private final List<DialogInterface.OnDismissListener> dismissListeners = new ArrayList<>();
    @Nullable
    private Action secondaryAction;
    @Nullable
    private TrackableEventManager.DialogListener listener;
    @Nullable
    private ServerEvent event;
    private int minQuantity;
    private int maxQuantity;
    private int selected;
    private NumberPicker quantityPicker;
    private BkGaugeView gauge;

    public ProductDialog(Activity activity, GameSession session, @Nullable Product source) {
        super(activity);
        if (source != null) {
            products.add(source);
        }
        setOnDismissListener(dialog -> {
            for (DialogInterface.OnDismissListener dismissListener : dismissListeners) {
                dismissListener.onDismiss(dialog);
            }
        });
    }

    public void setSecondaryAction(@Nullable Action action) {
        this.secondaryAction = action;
    }

    /**
     * The gauge's reward thresholds (BkGaugeView.RewardItem), shown above the purchase; the
     * source product stays the one product the purchase button reports.
     */
    public void setProducts(@Nullable List<?> rewardItems) {
        gaugeItems.clear();
        if (rewardItems != null) {
            for (Object item : rewardItems) {
                if (item instanceof BkGaugeView.RewardItem) {
                    gaugeItems.add((BkGaugeView.RewardItem) item);
                }
            }
        }
    }

    public void setQuantityRange(int min, int max) {
        this.minQuantity = min;
        this.maxQuantity = Math.max(min, max);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gauge panel: the player's points against the highest threshold as its title, the gauge with its sizes,
        // the choices in its text panel, the purchase as its action button and the help in its button row.
        GaugePanelBinding panel = GaugePanelBinding.inflate(getLayoutInflater());
        int lastStep = gaugeItems.isEmpty() ? 0 : gaugeItems.get(gaugeItems.size() - 1).getValue();
        panel.title.setText(getContext().getString(StringIds.activityPointsProgress, maxQuantity, lastStep));
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        panel.panel.getRoot().addView(content);
        gauge = panel.gauge;
        // The thresholds as the gauge shows them, filled from none up to the player's points.
        gauge.setRewardItems(gaugeItems);
        gauge.setPointsRange(0, maxQuantity);
        gauge.setVisibility(gaugeItems.isEmpty() ? View.GONE : View.VISIBLE);

        RadioGroup choices = new RadioGroup(getContext());
        for (int i = 0; i < products.size(); i++) {
            RadioButton choice = new RadioButton(getContext());
            choice.setId(i + 1);
            choice.setText(products.get(i).getDisplayName());
            choices.addView(choice);
        }
        if (!products.isEmpty()) {
            choices.check(selected + 1);
        }
        choices.setOnCheckedChangeListener((group, checkedId) -> selected = checkedId - 1);
        content.addView(choices);

        quantityPicker = new NumberPicker(getContext());
        quantityPicker.setMinValue(minQuantity);
        quantityPicker.setMaxValue(maxQuantity);
        content.addView(quantityPicker);

        panel.actionButton.setText(android.R.string.ok);
        panel.actionButton.setOnClickListener(v -> onPurchaseClicked());

        if (secondaryAction != null) {
            Button secondary = new Button(getContext());
            secondary.setText(StringIds.help);
            secondary.setOnClickListener(v -> secondaryAction.call());
            panel.buttons.addView(secondary);
        }
        setContentView(panel.getRoot());
    }

    @Override
    protected void onStart() {
        super.onStart();
        gauge.playGaugeAnimation();
    }

    private void onPurchaseClicked() {
        if (listener != null && selected >= 0 && selected < products.size()) {
            listener.onAction(new PurchaseAction(ACTION_PURCHASE, products.get(selected)));
        }
    }

    /** The quantity the player picked, within the range set. */
    public int getQuantity() {
        return quantityPicker != null ? quantityPicker.getValue() : minQuantity;
    }

    @Override
    public void setCancelable2(boolean cancelable) {
        setCancelable(cancelable);
    }

    @Override
    public void setTrackFirst(boolean isFullscreen) {
        // no tracking step before the purchase here
    }

    @Override
    public void runAfter(Action action) {
        action.call();
    }

    @Override
    public void setDialogListener(@Nullable TrackableEventManager.DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnDismissListener2(DialogInterface.OnDismissListener onDismissListener) {
        dismissListeners.add(onDismissListener);
    }

    @Override
    public void setTargetEvent(@NonNull EventTarget eventTarget, @NonNull ServerEvent event) {
        this.event = event;
    }

    /** The purchase action this dialog reports. */
    private final class PurchaseAction implements BkDialog2.DialogAction {
        private final int action;
        private final Product payload;

        PurchaseAction(int action, Product payload) {
            this.action = action;
            this.payload = payload;
        }

        @Override
        public int getFlags() {
            return 0;
        }

        @Override
        public String getScreen() {
            return null;
        }

        @Override
        public String getLink() {
            return null;
        }

        @Override
        public int getAction() {
            return action;
        }

        @Override
        public BkDialog2 getDialog() {
            return ProductDialog.this;
        }

        @Override
        public ServerEvent getEvent() {
            return event;
        }

        @Override
        public Object getPayload() {
            return payload;
        }
    }
}
