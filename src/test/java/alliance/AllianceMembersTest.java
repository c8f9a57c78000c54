package alliance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.alliance2.AllianceMembersFragment;
import app.alliance2.AllianceMembersSelectableFragment;
import app.forum.compose.CreateMessageFragment;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.StringIds;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.util.game.AlliancePermission;
import com.dorrefen.bk.view.BkIconsValuesView;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import server.StandInAlliance;
import server.StandInMap;
import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import forum.ForumTest;

/** The member list of the player's alliance (and its mass mail) and the applicants list, opened from the alliance tab. */
@RunWith(RobolectricTestRunner.class)
public class AllianceMembersTest {

    /**
     * Each test assigns this on its first line. openFromTab logs it in, and stop ends it after the
     * test.
     */
    private GameFixture f;

    @After
    public void stop() {
        // This runs after every test, passing or failing. The field is set by then, because each
        // test assigns it before any step that can throw.
        f.stop();
    }

    @Test
    public void membersListShowsTheMembersAndMassMailIsAddressedToTheSelectedOnes() throws Exception {
        f = new GameFixture();
        // Joining the other alliance makes its leader, "Other Leader", a member beside the player,
        // who is listed as "Tester".
        f.server.getWorld().alliance().inviteFromOthers();
        f.server.getWorld().alliance().acceptInvitation(String.valueOf(StandInAlliance.OTHER_ALLIANCE_ID));
        GameActivity game = openFromTab(StringIds.members);

        Fragment members = current(game, AllianceMembersFragment.class);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(members.getView(), "Other Leader") != null);
        assertNotNull(AllianceHomeTest.scrollTo(members.getView(), "Tester"));

        // The FAB (the player may send mass mail) opens the selectable list; the player picks the leader.
        GameFixture.finger(first(members.getView(), FloatingActionButton.class));
        Fragment selectable = current(game, AllianceMembersSelectableFragment.class);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(selectable.getView(), "Other Leader") != null);
        GameFixture.finger(first(AllianceHomeTest.scrollTo(selectable.getView(), "Other Leader"), CompoundButton.class));
        GameFixture.finger(first(selectable.getView(), FloatingActionButton.class));
        // The selectable list's FAB starts the composer as an activity. The recorded intent
        // carries the fragment class to show and its arguments.
        Intent composer = shadowOf(game).getNextStartedActivity();
        assertEquals(CreateMessageFragment.class, composer.getSerializableExtra("fragment-class"));
        // Exactly one target id is expected, because only the leader's row was ticked.
        assertArrayEquals(new int[] {51}, composer.getBundleExtra("fragment-arguments").getIntArray("KEY_TARGET_ID"));
    }

    @Test
    public void applicantsListShowsThePlayerWhoApplied() throws Exception {
        f = new GameFixture();
        f.server.getWorld().alliance().create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        // The neighbour applies but is not accepted, so the neighbour shows on the applicants list
        // rather than among the members.
        f.server.getWorld().alliance().applicationFromNeighbour();
        // The recruiting section's applicants row opens the list of the players who applied.
        GameActivity game = openFromTab(StringIds.applicants);
        // AllianceInvitationsFragment lives in this package, so it needs no import.
        Fragment applicants = current(game, AllianceInvitationsFragment.class);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(applicants.getView(), "Neighbour") != null);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp") // the toolbar's search and sort items side by side (at 320dp the sort goes to the overflow)
    public void theSortItemsChoiceSortsTheMembersByName() throws Exception {
        f = new GameFixture();
        StandInAlliance alliance = f.server.getWorld().alliance();
        alliance.create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        alliance.applicationFromNeighbour();
        alliance.acceptApplication(String.valueOf(StandInMap.NEIGHBOUR_PLAYER_ID));
        GameActivity game = openFromTab(StringIds.members);
        Fragment members = current(game, AllianceMembersFragment.class);
        // The list loads from the server after opening, so the test waits for both names before it
        // checks their order.
        GameFixture.waitFor(() -> names(members).size() == 2);
        assertEquals(List.of("Tester", "Neighbour"), names(members)); // by points (30 for the neighbour)

        // The toolbar's sort item shows the sort choices under it; the player picks the name.
        ForumTest.assertEachItemOnce(game.<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getMenu(), MenuIds.action_sort);
        GameFixture.finger(game.findViewById(MenuIds.action_sort));
        // The title is read from the popup menu's model, so the match does not depend on the
        // locale's wording. The row with that text is then found in the popup window's content and
        // tapped.
        String byName = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_members_sort_by_name).getTitle().toString();
        View choices = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GameFixture.finger(GameFixture.findAll(choices, TextView.class).stream().filter(t -> t.getText().toString().equals(byName)).findFirst().get());
        GameFixture.frames(10); // a list row's tap runs after the tap timeout
        // Sorting by name puts "Neighbour" before "Tester", the reverse of the order by points.
        GameFixture.waitFor(() -> names(members).equals(List.of("Neighbour", "Tester")));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFounderGrantsAMemberTwoRightsAndTakesOneAway() throws Exception {
        f = new GameFixture();
        StandInAlliance alliance = f.server.getWorld().alliance();
        alliance.create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        alliance.applicationFromNeighbour();
        alliance.acceptApplication(String.valueOf(StandInMap.NEIGHBOUR_PLAYER_ID));
        GameActivity game = openFromTab(StringIds.members);
        Fragment members = current(game, AllianceMembersFragment.class);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(members.getView(), "Neighbour") != null);
        GameFixture.finger(AllianceHomeTest.scrollTo(members.getView(), "Neighbour"));
        Fragment profile = current(game, PlayerProfileFragment.class);

        // The profile's rights row, where the member holds no right, opens the member's rights, each to be ticked.
        GameFixture.waitFor(() -> GameFixture.find(profile.getView(), BkIconsValuesView.class) != null);
        GameFixture.frames(30); // the icons load once drawn
        // All eleven rights that the row shows start as denied, because the neighbour was just
        // accepted and holds no right.
        GameFixture.waitFor(() -> rightsShown(profile, DrawableIds.ic_permission_denied).size() == 11);
        GameFixture.finger(GameFixture.find(profile.getView(), BkIconsValuesView.class));
        // The rights screen is started for a result, and Robolectric records the intent instead of
        // launching it. So the test builds the ModalActivity from that intent and finds the screen
        // by its fragment tag.
        Intent opened = shadowOf(game).getNextStartedActivityForResult().intent;
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, opened).setup().get();
        Fragment rights = host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.finger(tick(rights, StringIds.massMailTitle));
        // The mass-mail tick alone sets bit 3, giving a mask of 8.
        GameFixture.waitFor(() -> alliance.permission(StandInMap.NEIGHBOUR_PLAYER_ID) == 1 << 3);
        GameFixture.finger(tick(rights, StringIds.moderateForumTitle));
        // Adding forum moderation sets bit 2 as well: 8 | 4 = 12.
        GameFixture.waitFor(() -> alliance.permission(StandInMap.NEIGHBOUR_PLAYER_ID) == (1 << 3 | 1 << 2));
        GameFixture.finger(tick(rights, StringIds.massMailTitle)); // taken away again
        // Unticking mass mail clears bit 3 and leaves 4, so each tap toggles one bit and keeps the
        // others.
        GameFixture.waitFor(() -> alliance.permission(StandInMap.NEIGHBOUR_PLAYER_ID) == 1 << 2);
        assertFalse(tick(rights, StringIds.massMailTitle).isChecked());
        assertTrue(tick(rights, StringIds.moderateForumTitle).isChecked());
        host.getWindow().getDecorView().jumpDrawablesToCurrentState(); // the ticks drawn as they are, not mid-animation
        GameFixture.save(host.getWindow().getDecorView(), "target/member-rights.png");

        // Back on the profile, its rights row shows each right, granted or not: the member holds the forum's moderation.
        GameFixture.finger(first(host.findViewById(R.id.TOOLBAR), android.widget.ImageButton.class));
        shadowOf(game).receiveResult(opened, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
        GameFixture.frames(30);
        GameFixture.waitFor(() -> List.of(AlliancePermission.PERMISSION_MODERATE_FORUM).equals(rightsShown(profile, DrawableIds.ic_permission_granted)));
        // Together with the one granted right, this again accounts for the eleven rights.
        assertEquals(10, rightsShown(profile, DrawableIds.ic_permission_denied).size());
        GameFixture.save(game.getWindow().getDecorView(), "target/member-profile-rights.png");
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSearchKeepsTheMembersWithTheName() throws Exception {
        f = new GameFixture();
        StandInAlliance alliance = f.server.getWorld().alliance();
        alliance.create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        alliance.applicationFromNeighbour();
        alliance.acceptApplication(String.valueOf(StandInMap.NEIGHBOUR_PLAYER_ID));
        GameActivity game = openFromTab(StringIds.members);
        Fragment members = current(game, AllianceMembersFragment.class);
        GameFixture.waitFor(() -> names(members).size() == 2);
        // The toolbar's search item opens its field: a member's name keeps that member, an unknown name none.
        androidx.appcompat.widget.Toolbar toolbar = game.findViewById(R.id.toolbar);
        // A member's name keeps only that row, so the list shrinks from two names to one.
        GameFixture.search(toolbar, "Neighbour");
        GameFixture.waitFor(() -> names(members).equals(List.of("Neighbour")));
        GameFixture.save(game.getWindow().getDecorView(), "target/members-search.png");
        // A name no member has empties the list, and names then returns an empty list.
        GameFixture.search(toolbar, "Nobody");
        GameFixture.waitFor(() -> names(members).isEmpty());
    }

    /** The tick of the rights screen's row of this right. */
    private static CompoundButton tick(Fragment rights, int right) throws InterruptedException {
        // The rights screen fills its list after it starts, so the test waits until the right's
        // row exists.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(rights.getView(), rights.getString(right)) != null);
        return (CompoundButton) first(AllianceHomeTest.scrollTo(rights.getView(), rights.getString(right)), CompoundButton.class);
    }

    /** The rights that the profile's rights row shows in this state: a value shows the right's icon under the state's (drawn). */
    public static List<AlliancePermission> rightsShown(Fragment profile, int state) {
        // Each shown icons-value view is tested against every permission. A right is added when
        // the view's main icon is that right's label image and its extra icon is the state's
        // image.
        List<AlliancePermission> rights = new ArrayList<>();
        for (BkIconsValuesView value : GameFixture.findAll(profile.getView(), BkIconsValuesView.class)) {
            for (AlliancePermission right : AlliancePermission.values()) {
                // A view that is not shown never counts, so only the rows visible on the profile
                // are collected.
                if (value.isShown() && shows(value.findViewById(R.id.valuesIcon), right.getLabelId())
                        && shows(value.findViewById(R.id.valuesExtraIcon), state)) {
                    rights.add(right);
                }
            }
        }
        return rights;
    }

    /** Whether the image view shows the image (by its colour: the placeholders are of one colour each). */
    private static boolean shows(ImageView view, int image) {
        // A drawable that is not a bitmap gives null, and then the method answers false.
        Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
        Bitmap expected = BitmapFactory.decodeResource(view.getResources(), image);
        // The centre pixel of the shown bitmap is compared with one pixel of the decoded resource.
        // Because each placeholder is a single colour, any pixel inside the image stands for the
        // whole image.
        return shown != null && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == expected.getPixel(12, 12);
    }

    /** Logs in; the game screen (laid out) shows the alliance tab, whose row with that title the player taps. */
    private GameActivity openFromTab(int title) throws Exception {
        // The login comes first, and only then is the game screen built from the fixture's game
        // intent.
        f.login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        // Tab index 2 is the one whose page is the AllianceFragment, as the next wait confirms.
        GameFixture.finger(((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).view);
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        AllianceFragment tab = (AllianceFragment) game.getFragmentPager().getCurrentFragment();
        // The tab's rows come from the server, so the test scrolls and waits until the titled row
        // exists before tapping it.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(tab.getView(), game.getString(title)) != null);
        GameFixture.finger(AllianceHomeTest.scrollTo(tab.getView(), game.getString(title)));
        return game;
    }

    /** The members' names in the order the list shows them. */
    private static List<String> names(Fragment members) {
        List<String> names = new ArrayList<>();
        for (TextView text : GameFixture.findAll(GameFixture.findList(members.getView()), TextView.class)) {
            // Only texts equal to one of the two members' names are kept, so headers and other
            // labels drop out. A name shown twice would be counted twice.
            if (List.of("Tester", "Neighbour").contains(text.getText().toString())) {
                names.add(text.getText().toString());
            }
        }
        return names;
    }

    private static Fragment current(GameActivity game, Class<? extends Fragment> type) throws InterruptedException {
        // A tap swaps the pager's fragment on the main looper, so the test waits until the current
        // page has the requested type before returning it.
        GameFixture.waitFor(() -> type.isInstance(game.getFragmentPager().getCurrentFragment()));
        return game.getFragmentPager().getCurrentFragment();
    }

    static View first(View view, Class<? extends View> type) {
        // The search is depth-first, checks the view itself first and returns the first match.
        // When no view of the type exists, it returns null.
        if (type.isInstance(view)) {
            return view;
        }
        // A view that is not a ViewGroup ends the loop at once, so leaves are checked only against
        // the type.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
