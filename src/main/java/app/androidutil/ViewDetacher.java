package app.androidutil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import app.support.GameSession;

/**
 * Releases a screen's views when the screen goes away: pending image loads into the image views
 * of the tree are cancelled, so they do not land in views that are no longer shown.
 */
public final class ViewDetacher {

    private ViewDetacher() {
    }

    /**
     * Walks the view tree below root; does nothing without a session or a root view.
     */
    public static void detach(GameSession session, View root) {
        if (session == null || root == null) {
            return;
        }
        if (root instanceof ImageView) {
            Picasso.get().cancelRequest((ImageView) root);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                detach(session, group.getChildAt(i));
            }
        }
    }
}
