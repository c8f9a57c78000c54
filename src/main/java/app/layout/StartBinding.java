package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrefen.bk.R;

/** Views of the start screen's layout (layout/start.xml). */
public final class StartBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final ImageView background;

  @NonNull
  public final LinearLayout worldContainer;

  @NonNull
  public final ImageView worldFlag;

  @NonNull
  public final TextView worldName;

  @NonNull
  public final TextView worldSubtitle;

  @NonNull
  public final Button playButton;

  @NonNull
  public final Button accountButton;

  @NonNull
  public final Button changeWorldButton;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final Button infoButton;

  @NonNull
  public final Button supportButton;

  private StartBinding(@NonNull FrameLayout root, @NonNull ImageView background,
      @NonNull LinearLayout worldContainer, @NonNull ImageView worldFlag,
      @NonNull TextView worldName, @NonNull TextView worldSubtitle, @NonNull Button playButton,
      @NonNull Button accountButton, @NonNull Button changeWorldButton,
      @NonNull Button logoutButton, @NonNull Button infoButton, @NonNull Button supportButton) {
    this.root = root;
    this.rootLayout = root;
    this.background = background;
    this.worldContainer = worldContainer;
    this.worldFlag = worldFlag;
    this.worldName = worldName;
    this.worldSubtitle = worldSubtitle;
    this.playButton = playButton;
    this.accountButton = accountButton;
    this.changeWorldButton = changeWorldButton;
    this.logoutButton = logoutButton;
    this.infoButton = infoButton;
    this.supportButton = supportButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static StartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.background;
      ImageView background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.world_container;
      LinearLayout worldContainer = rootView.findViewById(id);
      if (worldContainer == null) {
        break missingId;
      }

      id = R.id.world_flag;
      ImageView worldFlag = rootView.findViewById(id);
      if (worldFlag == null) {
        break missingId;
      }

      id = R.id.world_name;
      TextView worldName = rootView.findViewById(id);
      if (worldName == null) {
        break missingId;
      }

      id = R.id.world_subtitle;
      TextView worldSubtitle = rootView.findViewById(id);
      if (worldSubtitle == null) {
        break missingId;
      }

      id = R.id.play_button;
      Button playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.account_button;
      Button accountButton = rootView.findViewById(id);
      if (accountButton == null) {
        break missingId;
      }

      id = R.id.change_world_button;
      Button changeWorldButton = rootView.findViewById(id);
      if (changeWorldButton == null) {
        break missingId;
      }

      id = R.id.logout_button;
      Button logoutButton = rootView.findViewById(id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.info_button;
      Button infoButton = rootView.findViewById(id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.support_button;
      Button supportButton = rootView.findViewById(id);
      if (supportButton == null) {
        break missingId;
      }

      return new StartBinding((FrameLayout) rootView, background, worldContainer, worldFlag,
          worldName, worldSubtitle, playButton, accountButton, changeWorldButton, logoutButton,
          infoButton, supportButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
