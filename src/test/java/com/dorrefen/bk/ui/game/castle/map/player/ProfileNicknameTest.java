package com.dorrefen.bk.ui.game.castle.map.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import alliance.AllianceFragment;
import app.support.StringIds;
import server.StandInEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/** The own profile's name: its profile action makes the name editable, and a new name is sent and shown. */
@RunWith(RobolectricTestRunner.class)
public class ProfileNicknameTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOwnProfileChangesTheNickname() throws Exception {
        f = new GameFixture().login();
        // The player link opens the own profile.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(2).select();
        GameFixture.waitFor(() -> controller.get().getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        String world = f.game.worlds.getSelectedWorld().id;
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lkclient://player?1&" + world))).pause().resume();
        GameFixture.waitFor(() -> controller.get().getFragmentPager().getCurrentFragment() instanceof PlayerProfileFragment);
        Fragment profile = controller.get().getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> profile.getView() != null && GameFixture.find(profile.getView(), ImageButton.class) != null);
        GameFixture.frames(100); // the list's fast scroller, shown as the list filled, lies over the row's end till it hides
        GameFixture.save(controller.get().getWindow().getDecorView(), "target/own-profile.png");
        RecyclerView rows = GameFixture.findList(profile.getView());
        for (int i = 0; i < rows.getChildCount(); i++) { // each row at the list's width
            assertEquals(GameFixture.texts(rows.getChildAt(i)), rows.getWidth(), rows.getChildAt(i).getWidth());
        }
        // The name row's profile action makes the name editable.
        ImageButton action = GameFixture.findAll(profile.getView(), ImageButton.class).stream()
                .filter(b -> profile.getString(StringIds.profile_action).contentEquals(b.getContentDescription())).findFirst().get();
        GameFixture.finger(action);
        GameFixture.waitFor(() -> GameFixture.find(profile.getView(), EditText.class) != null);
        EditText name = GameFixture.find(profile.getView(), EditText.class);
        // A name shorter than the session's limit is marked; a name within it may be sent.
        TextInputLayout field = GameFixture.find(profile.getView(), TextInputLayout.class);
        name.setText("Si");
        GameFixture.waitFor(() -> field.getError() != null && field.getError().length() > 0);
        name.setText("Sir Tester");
        GameFixture.waitFor(() -> field.getError() == null || field.getError().length() == 0);
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        GameFixture.waitFor(() -> "Sir Tester".equals(StandInEntry.of(f.server.getWorld()).nick));
        // The profile is loaded again and shows the new name; the answer carries the world's default values, so the
        // map's heroes (featureHeroesMap: the own castle's info's hero row) stay on.
        GameFixture.waitFor(() -> GameFixture.find(profile.getView(), EditText.class) == null
                && GameFixture.texts(profile.getView()).contains("|Sir Tester|"));
        assertTrue(GameSession2.getInstance().getDefaultValues().featureHeroesMap);
    }
}
