package dialog;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * A string resource with its format arguments, resolved against a context only when it is shown.
 * An argument that is itself a {@link DialogArgs}, a {@link DialogArg}, a {@link DateArg} or a
 * {@link TextProvider} is resolved to its text first; any other argument is passed on as it is.
 */
public class DialogArgs {

    private final int resId;

    private final Object[] args;

    private final String text;

    public DialogArgs(int resId, Object... args) {
        this.resId = resId;
        this.args = args == null ? new Object[0] : args;
        this.text = null;
    }

    /**
     * A text that is shown as given, with no resource lookup.
     */
    public DialogArgs(String text) {
        this.resId = 0;
        this.args = new Object[0];
        this.text = text;
    }

    public String getText(Context context) {
        if (text != null) {
            return text;
        }
        if (args.length == 0) {
            return context.getString(resId);
        }
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = resolveArg(context, args[i]);
        }
        return context.getString(resId, resolved);
    }

    private static Object resolveArg(Context context, Object arg) {
        if (arg instanceof DialogArgs) {
            return ((DialogArgs) arg).getText(context);
        }
        if (arg instanceof DialogArg) {
            return context.getString(((DialogArg) arg).resId);
        }
        if (arg instanceof DateArg) {
            Date date = ((DateArg) arg).date;
            return DateFormat.getDateFormat(context).format(date) + " "
                    + DateFormat.getTimeFormat(context).format(date);
        }
        if (arg instanceof TextProvider) {
            return ((TextProvider) arg).getText(context);
        }
        return arg;
    }

    /**
     * An argument that is the text of a string resource, such as a currency name.
     */
    public static class DialogArg {

        private final int resId;

        public DialogArg(int resId) {
            this.resId = resId;
        }
    }

    /**
     * An argument that is a date, shown with the device's date and time formats.
     */
    public static class DateArg {

        private final Date date;

        public DateArg(Date date) {
            this.date = date;
        }
    }

    /**
     * An argument whose text is only known once a context is at hand, such as a localized name.
     */
    public interface TextProvider {

        String getText(Context context);
    }
}
