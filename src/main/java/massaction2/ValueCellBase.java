package massaction2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.callback2.FormattedText;
import app.ui.util.ViewUtils;
import ui.cells.HabitatCell;

/**
 * One habitat row of a mass-action list: the habitat cell with a check box that selects the
 * habitat for the action. A tap on the box hands (habitat, new state) to the selection callback.
 * Screens add their own values with prepare, addFirstValue and addSecondValue.
 */
public class ValueCellBase extends HabitatCell {

    protected final ResourceManager resourceManager = ResourceManager.getInstance();
    protected CheckBox checkBox;
    protected final AtomicBoolean checked = new AtomicBoolean();
    private FormattedText<Object, Object> selectionCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.cell_mass_action_habitat;
    }

    @Override
    protected void findViews(LayoutInflater inflater) {
        super.findViews(inflater);
        checkBox = (CheckBox) ViewUtils.findChildView(container, R.id.habitat_check);
    }

    public void bind(Context context, OwnedHabitat habitat, boolean selected, List primaryValues,
                     List secondaryValues, FormattedText selectionCallback) {
        this.selectionCallback = selectionCallback;
        checked.set(selected);
        if (checkBox != null) {
            checkBox.setChecked(selected);
            checkBox.setOnClickListener(this::onCheckClicked);
        }
        bind(context, habitat, primaryValues, secondaryValues);
    }

    private void onCheckClicked(View view) {
        checked.set(!checked.get());
        if (selectionCallback != null) {
            selectionCallback.accept(habitat, checked.get());
        }
    }

    /**
     * Clears both value rows, so the values added next replace the ones bound before.
     */
    protected void prepare(Context context) {
        primaryFlow.removeAllViews();
        secondaryFlow.removeAllViews();
    }

    protected void addFirstValue(View value) {
        primaryFlow.setVisibility(View.VISIBLE);
        primaryFlow.addView(value);
    }

    protected void addSecondValue(View value) {
        secondaryFlow.setVisibility(View.VISIBLE);
        secondaryFlow.addView(value);
    }
}
