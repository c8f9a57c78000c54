/*
 * Holds view ids copied from R.id into static fields of an abstract class, which is never
 * instantiated. Callers name ids through this class instead of through R.
 */
package app;

import com.dorrefen.bk.R;

/**
 * View ids that the code looks up; each is the id of that name in R.
 */
public abstract class ViewIds {
    public static final int amount = R.id.amount;
    public static final int caption = R.id.caption;
    public static final int content = R.id.content;
    public static final int drawerLayout = R.id.drawerLayout;
    public static final int drawerSlider = R.id.drawerSlider;
    /**
     * The input fields come in pairs with their layouts: emailInput with emailInputLayout,
     * repeatEmailInput with repeatEmailLayout, passwordInput with passwordLayout and
     * repeatPasswordInput with repeatPasswordLayout.
     */
    public static final int emailInput = R.id.emailInput;
    public static final int emailInputLayout = R.id.emailInputLayout;
    public static final int emailLayout = R.id.emailLayout;
    public static final int hint = R.id.hint;
    public static final int passwordInput = R.id.passwordInput;
    public static final int passwordLayout = R.id.passwordLayout;
    public static final int repeatEmailInput = R.id.repeatEmailInput;
    public static final int repeatEmailLayout = R.id.repeatEmailLayout;
    public static final int repeatPasswordInput = R.id.repeatPasswordInput;
    public static final int repeatPasswordLayout = R.id.repeatPasswordLayout;
    /**
     * scrollTopItem and scrollView name the scrollable content and its top item.
     */
    public static final int scrollTopItem = R.id.scrollTopItem;
    public static final int scrollView = R.id.scrollView;
    public static final int seekBar = R.id.seekBar;
    public static final int sendButton = R.id.sendButton;
    public static final int submitButton = R.id.submitButton;
    public static final int total = R.id.total;
    public static final int warningText = R.id.warningText;
    public static final int worldName = R.id.worldName;
}
