package app.ui.util;

import android.app.Activity;

import com.dorrefen.bk.view.dialog.DialogView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This is a class that contains a queue of dialog views. Only one dialog is shown at a time.
 * <p>
 * If a dialog is already present, further ones will simply be added to the queue and shown
 * when the current one is dismissed.
 */

public class DialogQueue {

    /**
     * The head of the queue is the dialog on screen; the rest wait behind it.
     */
    private final Queue queue = new ConcurrentLinkedQueue();
    private final WeakReference activityRef;

    public DialogQueue(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }

    public void enqueue(DialogView player) {
        // The queue is copied first because removeFrom changes it while it is iterated.
        if (player.clearsQueue()) {
            Iterator iterator = (new ArrayList(this.queue)).iterator();

            while (iterator.hasNext()) {
                DialogView dialogPlayer = (DialogView) iterator.next();
                dialogPlayer.removeFrom(this);
            }
        }

        if (this.queue.isEmpty()) {
            Activity activity = (Activity) this.activityRef.get();
            // Nothing is shown or queued while the activity is gone or finishing, so the dialog is
            // dropped.
            if (activity != null && !activity.isFinishing()) {
                player.present();
                this.queue.add(player);
            }
        } else if (!this.queue.contains(player)) {
            this.queue.add(player);
        }

    }

    public void dismissCurrent(DialogView player) {
        this.queue.remove(player);
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            player.dismiss();
            // The next dialog is presented only if it is not already showing, so it never opens
            // twice.
            if (!this.queue.isEmpty() && !((DialogView) this.queue.element()).isShowing()) {
                ((DialogView) this.queue.element()).present();
            }

        }
    }

    /**
     * Hides the dialog on screen (the head of the queue), if any; the next one is then shown.
     */
    public void hideDialog() {
        DialogView current = (DialogView) this.queue.peek();
        if (current != null) {
            dismissCurrent(current);
        }
    }
}
