package cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.callback2.ResultCallback;
import app.support.MenuIds;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

/**
 * The sign-in row of the account screen: buttons for the e-mail login, the registration, the
 * Google sign-in, the account link (Facebook) and the Apple sign-in (ids MenuIds.emailLoginButton,
 * registerButton, signInButton, linkButton, signUpButton, which the account screen's click handler
 * tells apart). A click hands the clicked button to the callback.
 * Option 0 is the Apple sign-in button (shown where the server offers it), option 1 the divider under the row.
 */
public class SignInCell implements ICell {
    private final View[] options = new View[2];
    private ResultCallback callback;

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setOptionVisible(int option, boolean visible) {
        if (options[option] != null) {
            options[option].setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void reset() {
        callback = null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        Context context = inflater.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.addView(createButton(context, MenuIds.emailLoginButton, StringIds.login_email_title));
        row.addView(createButton(context, MenuIds.registerButton, StringIds.registerTitle));
        row.addView(createButton(context, MenuIds.signInButton, StringIds.actionLabelType2));
        row.addView(createButton(context, MenuIds.linkButton, StringIds.actionLabelType3));
        options[0] = createButton(context, MenuIds.signUpButton, StringIds.actionLabelType4);
        row.addView(options[0]);
        View divider = new View(context);
        divider.setBackgroundColor(SUBTITLE_TEXT_COLOR);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            Math.max(1, Math.round(context.getResources().getDisplayMetrics().density))));
        options[1] = divider;
        row.addView(divider);
        return row;
    }

    private Button createButton(Context context, int id, int labelRes) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(labelRes);
        button.setOnClickListener(v -> {
            if (callback != null) {
                callback.onResult(v);
            }
        });
        return button;
    }
}
