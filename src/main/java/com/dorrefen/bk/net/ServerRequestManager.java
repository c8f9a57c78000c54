/*
 * Creates request handlers for one fragment or one activity, held only through a weak reference,
 * and keeps every handler it made so destroy can stop them all. Each getRequestHandler call builds
 * a new handler. It returns null when the referenced screen is gone or the builder yields no
 * handler.
 */
package com.dorrefen.bk.net;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.net.parse.RxNetHandlerFactory;
import app.support.GameSession;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.ui.main.BkBaseActivity;

/**
 * {@link ServerRequestHandler} manager.
 */
public class ServerRequestManager implements RxNetHandlerFactory {
  /**
   * Grows by one for each handler made and is emptied only by destroy.
   */
  private final List handlers = new ArrayList();
  private WeakReference fragmentRef;
  private WeakReference activityRef;

  public ServerRequestManager(FragmentUtils fragment) {
    // Only one of the two references is set, depending on the constructor; getRequestHandler checks
    // the fragment first.
    fragmentRef = new WeakReference(fragment);
  }

  private ServerRequestHandler createActivityHandler(boolean showDialog) {
    BkBaseActivity activity = (BkBaseActivity) activityRef.get();
    if (activity != null) {
      // The activity's game application supplies both the registry and the host URL provider.
      ServerRequestHandler handler = RxNetworkHandler.RxNetworkHandlerBuilder.create(activity.getGameApplication())
        .forActivity(activity)
        .withLoadingDialog(showDialog)
        .build();
      if (handler != null) {
        handlers.add(handler);
      }
      return handler;
    }
    return null;
  }

  private ServerRequestHandler createFragmentHandler(boolean showDialog) {
    FragmentUtils fragment = ((FragmentUtils) fragmentRef.get());
    ServerRequestHandler handler = null;
    // A collected fragment, or one without a context, yields no handler.
    if (fragment != null && fragment.getContext() != null) {
      handler = RxNetworkHandler.RxNetworkHandlerBuilder.create(GameSession.from(fragment.getContext()))
        .forFragment(fragment)
        .withLoadingDialog(showDialog)
        .build();
      if (handler != null) {
        handlers.add(handler);
      }
    }
    return handler;
  }

  @Override
  public ServerRequestHandler getRequestHandler(boolean showDialog) {
    if (fragmentRef != null) {
      return createFragmentHandler(showDialog);
    } else if (activityRef != null) {
      return createActivityHandler(showDialog);
    }
    return null;
  }

  @Override
  public void destroy() {
    for (ServerRequestHandler handler : (List<ServerRequestHandler>) handlers) {
      // Each handler hides its dialog and disposes its requests; the list is then cleared so no
      // handler is destroyed twice.
      handler.destroy();
    }
    handlers.clear();
  }

  public ServerRequestManager(BkBaseActivity activity) {
    activityRef = new WeakReference(activity);
  }

  @Override
  public ServerRequestHandler getRequestHandler() {
    // Defaults to showing the loading dialog.
    return getRequestHandler(true);
  }
}
