package app.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;


/**
 * This class contains utility methods for working with views.
 */
public abstract class ViewUtils {

    /**
     * Hides the keyboard from the view that we are using.
     *
     * @param view The view from which we are hiding input method manager.
     */
    public static void hideKeyboard(View view) {
        // The system service is cast without a check; the view must have a context.
        InputMethodManager imm =
                (InputMethodManager) view.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view that is not attached has a null window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the view and shows the keyboard for it.
     */
    public static void showKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) view.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns null if no view with this id is in the activity layout.
     */
    public static <T extends View> T findActivityView(Activity context, int viewId) {
        return context.findViewById(viewId);
    }

    /**
     * Inflates a layout resource.
     *
     * @param resource the resource which would be inflated
     * @param inflater {@link LayoutInflater}
     * @param parent   the parent of the view that would be created
     * @param attached whether or not the view should be attached to the parent
     * @return the inflated view.
     */
    public static View inflateView(int resource,
                                   LayoutInflater inflater,
                                   ViewGroup parent,
                                   boolean attached) {
        // With attached true the result is the parent, not the inflated view.
        return inflater.inflate(resource, parent, attached);
    }

    /**
     * Returns the given {@link AttachedView} if it is not null.
     *
     * @param attachedView The value to check.
     * @return the attachedView
     * @throws IllegalStateException if attachedView is null
     */
    public static <T> T requireAttached(T attachedView) {
        // A null value means the view has left the window, so callers fail here instead of later.
        if (attachedView == null) {
            throw new IllegalStateException("Detached from window");
        }
        return attachedView;
    }

    public static <T extends View> T findChildView(View root, int id) {
        return root.findViewById(id);
    }

    public static <T extends View> T findDialogView(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }
}
