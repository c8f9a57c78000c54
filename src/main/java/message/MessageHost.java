package message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.ResultSink;

/**
 * A popup over the current screen that lists the rows of a {@link ResultSink}. The dialog is made
 * on the first show and kept while hidden; dismiss drops it.
 */
public class MessageHost {

    private final Context context;
    private final ResultSink sink;
    private Dialog dialog;

    private MessageHost(MessageHostBuilder builder) {
        this.context = builder.context;
        this.sink = builder.sink;
    }

    public void show() {
        if (dialog == null) {
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(new LinearLayoutManager(context));
            list.setAdapter(sink);
            dialog = new AlertDialog.Builder(context).setView(list).create();
        }
        dialog.show();
    }

    public void hide() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** Drops the dialog for good when the screen's view is gone. */
    public void release() {
        dismiss();
    }

    public static class MessageHostBuilder {
        private final Context context;
        private ResultSink sink;

        public MessageHostBuilder(Context context) {
            this.context = context;
        }

        public MessageHostBuilder withSink(ResultSink sink) {
            this.sink = sink;
            return this;
        }

        public MessageHost build() {
            return new MessageHost(this);
        }
    }
}
