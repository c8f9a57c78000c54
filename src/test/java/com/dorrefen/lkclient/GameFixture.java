package com.dorrefen.lkclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.R;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestManager;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import account.AccountFragment;
import app.errors.CryptoUtils;
import app.section.Section;
import app.support.GameSession;
import app.ui.base.FragmentUtils;
import app.ui.base.ResultSink;
import app.ui.base.SectionList;
import events.RefreshEvent;
import massaction2.MassActionFragment;
import server.StandInServer;
import server.StandInWorld;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Test helper: the stand-in server on a free loopback port, the client's server setting pointed at it, and
 * the program's own login (start screen, Play) into its world. Call {@link #stop()} after the test.
 */
public final class GameFixture {

    public final StandInServer server;
    public final GameSession game;
    /** The intent with which the start screen opened the game after the login. */
    public Intent gameIntent;
    /** The game activity that {@link #open} hosts screens in. */
    public GameActivity activity;
    /** The start screen that logged in (an activity host for the program's request handlers). */
    public LkActivity start;

    public GameFixture() throws Exception {
        server = new StandInServer(0);
        server.start();
        System.setProperty(GameSession.SERVER_URL_SETTING, server.loginUrl());
        // Android's runtime sets http.agent (the map and region data clients send it as User-Agent); the JVM does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Robolectric)");
        game = (GameSession) RuntimeEnvironment.getApplication();
        gameScreens.set(0);
        refreshes.set(0);
        EventBus.getDefault().register(new Refreshes());
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new GameScreens());
    }

    static {
        // RxJava times a main-thread schedule's repeats (the session timer's ticks) by the wall clock, and the main looper
        // runs them by Robolectric's clock, which the tests move on: once that ran ahead of the wall clock, a tick came
        // later than a second after the one before. On a device both are one clock; here the main thread's schedules
        // take the looper's.
        io.reactivex.android.plugins.RxAndroidPlugins.setMainThreadSchedulerHandler(LooperClock::new);
    }

    /** The main thread's scheduler, timed by the main looper's clock. */
    private static final class LooperClock extends io.reactivex.Scheduler {
        private final io.reactivex.Scheduler main;

        LooperClock(io.reactivex.Scheduler main) {
            this.main = main;
        }

        @Override
        public long now(java.util.concurrent.TimeUnit unit) {
            return unit.convert(android.os.SystemClock.uptimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        }

        @Override
        public Worker createWorker() {
            Worker worker = main.createWorker();
            return new Worker() {
                @Override
                public io.reactivex.disposables.Disposable schedule(Runnable run, long delay, java.util.concurrent.TimeUnit unit) {
                    return worker.schedule(run, delay, unit);
                }

                @Override
                public long now(java.util.concurrent.TimeUnit unit) {
                    return LooperClock.this.now(unit);
                }

                @Override
                public void dispose() {
                    worker.dispose();
                }

                @Override
                public boolean isDisposed() {
                    return worker.isDisposed();
                }
            };
        }
    }

    /**
     * Game screens created on a connected session, and their start-up updates answered (GameDataRefresher's RefreshEvent,
     * posted once the answer is applied): see {@link #settle()}.
     */
    private static final AtomicInteger gameScreens = new AtomicInteger();
    private static final AtomicInteger refreshes = new AtomicInteger();

    public static final class Refreshes {
        @Subscribe
        public void onRefresh(RefreshEvent event) {
            refreshes.incrementAndGet();
        }
    }

    private final class GameScreens implements android.app.Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(android.app.Activity activity, android.os.Bundle state) {
            if (activity instanceof GameActivity && game.session != null && game.session.isConnected()) {
                gameScreens.incrementAndGet();
            }
        }

        @Override
        public void onActivityStarted(android.app.Activity activity) {
        }

        @Override
        public void onActivityResumed(android.app.Activity activity) {
        }

        @Override
        public void onActivityPaused(android.app.Activity activity) {
        }

        @Override
        public void onActivityStopped(android.app.Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle state) {
        }

        @Override
        public void onActivityDestroyed(android.app.Activity activity) {
        }
    }

    /**
     * Waits (at most 20 s) until each game screen's start-up update (SessionAction/update, a whole session) is answered
     * and applied: answers are applied in the order they come, so one still under way when a tap's request goes would
     * undo the tap's answer.
     */
    public static void settle() {
        for (int i = 0; i < 400 && refreshes.get() < gameScreens.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        refreshes.set(Math.max(refreshes.get(), gameScreens.get())); // an update never answered is waited for once
    }

    /** Starts the program and waits until the start screen lists the world (its Play button enabled). */
    public LkActivity startScreen() throws InterruptedException {
        start = Robolectric.buildActivity(LkActivity.class).setup().get();
        waitFor(start.findViewById(R.id.play_button)::isEnabled);
        return start;
    }

    /** Starts the program, taps Play by a finger once the world is listed and waits until the session is connected. */
    public GameFixture login() throws InterruptedException {
        finger(startScreen().findViewById(R.id.play_button));
        waitFor(() -> game.session.isConnected());
        gameIntent = shadowOf(start).getNextStartedActivity();
        return this;
    }

    /** The modal screen an intent of ModalActivity.IntentBuilder opens, with its activity set up (laid out). */
    public static <T> T modal(Intent intent, Class<T> screen) {
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        return screen.cast(host.getSupportFragmentManager().findFragmentByTag("modal_fragment"));
    }

    /** Starts the program and taps the start screen's info button by a finger: the account screen, once it shows its rows. */
    public AccountFragment accountScreen() throws InterruptedException {
        finger(startScreen().findViewById(R.id.info_button));
        AccountFragment screen = modal(shadowOf(start).getNextStartedActivity(), AccountFragment.class);
        waitFor(() -> findList(screen.getView()).getChildCount() > 0);
        return screen;
    }

    /** Taps a button of the account screen and returns the screen it opens (for a result), laid out. */
    public static <T> T openFromAccountScreen(AccountFragment account, int button, Class<T> screen) {
        account.getView().findViewById(button).performClick();
        return modal(shadowOf(account.getActivity()).getNextStartedActivityForResult().intent, screen);
    }

    /** Whether the newest dialog shows, with this text. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text + "|");
    }

    /** Adds the screen to the game activity (created, not laid out) and waits until its presenter exists. */
    public <T extends FragmentUtils<?, ?>> T open(T screen) throws InterruptedException {
        if (activity == null) {
            activity = Robolectric.buildActivity(GameActivity.class, gameIntent).create().start().resume().get();
        }
        activity.getSupportFragmentManager().beginTransaction().add(screen, null).commitNow();
        waitFor(() -> screen.presenter != null);
        settle();
        return screen;
    }

    /** One field of each entry of a list in the server's session data (e.g. HabitatUnitOrder), as "key=value" (none without the list). */
    public List<String> serverData(String list, String key) {
        NSDictionary data = (NSDictionary) server.getWorld().session().get("Data");
        List<String> values = new ArrayList<>();
        for (NSObject o : data.get(list) == null ? new NSObject[0] : ((NSArray) data.get(list)).getArray()) {
            values.add(key + "=" + ((NSDictionary) o).get(key));
        }
        return values;
    }

    /** The stand-in's building upgrades, each as the name and level of the building it builds (e.g. "Keep 2"). */
    public List<String> serverBuildingOrders() {
        List<String> orders = new ArrayList<>();
        for (String target : serverData("HabitatBuildingUpgrade", "buildingTargetID")) {
            com.dorrefen.bk.model.server.Building building = (com.dorrefen.bk.model.server.Building) com.dorrefen.bk.model.GameSession2
                    .getInstance().getGameState().buildingList.findById(Integer.parseInt(target.substring(target.indexOf('=') + 1)));
            orders.add(building.computeBaseIdentifier() + " " + building.getLevel());
        }
        return orders;
    }

    public void stop() {
        System.clearProperty(GameSession.SERVER_URL_SETTING);
        server.stop();
        // Frames and posts still queued, and answers still on their way, run now, while this test's application
        // exists, not in the next test's set-up (a paused choreographer draws a frame only as the clock moves on).
        for (int i = 0; i < 5; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A device starts each process with a fresh default bus; the test JVM keeps it, with the screens of the
        // test before still registered on it.
        try {
            Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
            defaultBus.setAccessible(true);
            defaultBus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (requests run on background threads), at most 20 s. A condition
     * once seen to hold is not asked again: answers are applied on background threads in the order they come, so a
     * state can hold and then give way to an answer of a request sent before it (the gold shop's purchase-start
     * tracking, answered with the gold before the purchase, against the purchase's verification).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            boolean holds = condition.getAsBoolean();
            shadowOf(Looper.getMainLooper()).idle();
            if (holds) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The first list (RecyclerView) in a screen's view tree, or null. */
    public static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type in the view tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        List<T> found = findAll(view, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every view of the type in the view tree, in layout order. */
    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /**
     * Brings up the game screen (laid out), taps the alliance tab by a finger and opens the screen from the tab's
     * root as the alliance screen does (attachChild, not by taps: each screen lies behind its own rows and buttons,
     * which the tests that need that way tap themselves); waits until it is the tab's shown screen.
     */
    public <T extends app.ui.base.FragmentRequest<?, ?>> T openFromAllianceTab(T screen) throws InterruptedException {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, gameIntent).setup().get();
        activity = game;
        settle();
        finger(((com.google.android.material.tabs.TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).view);
        waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof alliance.AllianceFragment);
        game.getFragmentPager().getCurrentFragment().attachChild(screen);
        waitFor(() -> screen.getView() != null);
        return screen;
    }

    /** Brings up the game screen (laid out), taps the castle's buildings button and waits until the building list shows. */
    public GameActivity openBuildingList() throws InterruptedException {
        activity = Robolectric.buildActivity(GameActivity.class, gameIntent).setup().get();
        waitFor(() -> activity.findViewById(R.id.button_buildings_events) != null && activity.findViewById(R.id.button_buildings_events).isShown());
        finger(activity.findViewById(R.id.button_buildings_events));
        shown(com.dorrefen.bk.ui.game.castle.BuildingListFragment.class);
        return activity;
    }

    /**
     * From the building list: the keep's row, then the recruit button of this unit's row (scrolled up as a finger does, the
     * screen's buttons over it faded out); the recruiting screen's view once its amount row is bound.
     */
    public View openRecruiting(int unitId) throws InterruptedException {
        finger(buildingRow("Keep"));
        com.dorrefen.bk.model.server.Unit unit = (com.dorrefen.bk.model.server.Unit) com.dorrefen.bk.model.GameSession2.getInstance().getGameState().units.findById(unitId);
        RecyclerView keepList = findList(shown(com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment.class).getView());
        String tag = tutorial.TutorialTag.ofUnit(unit, false).tagName();
        tagged(keepList, tag);
        keepList.scrollBy(0, 200);
        frames(30);
        finger(keepList.findViewWithTag(tag));
        View recruiting = shown(app.unit.UnitRecruitingFragment.class).getView();
        waitFor(() -> section(findList(recruiting), "UnitRecruitingSection") != null);
        return recruiting;
    }

    /** The row of the shown screen's list that passes the test (each row scrolled into view in turn), or null. */
    public View row(java.util.function.Predicate<View> test) {
        RecyclerView list = findList(activity.getFragmentPager().getCurrentFragment().getView());
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && test.test(row.itemView)) {
                return row.itemView;
            }
        }
        return null;
    }

    /** The shown list's row of the item at this index of the section with this name (scrolled into view). */
    public View sectionRow(String name, int index) {
        RecyclerView list = findList(activity.getFragmentPager().getCurrentFragment().getView());
        Section section = section(list, name);
        SectionList sections = ((ResultSink) list.getAdapter()).getSections();
        int position = index + section.itemCount() - section.itemCount2() - 1; // after its header row, if any
        for (int i = 0; sections.getSection(i) != section; i++) {
            position += sections.getSection(i).itemCount();
        }
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown list's row of the habitat's building with this identifier (its button carries the building's tag). */
    public View buildingRow(String identifier) throws InterruptedException {
        String tag = tutorial.TutorialTag.ofBuilding(tutorial2.TutorialUtils.INSTANCE.findBuilding(identifier, game.session)).tagName();
        waitFor(() -> row(view -> view.findViewWithTag(tag) != null) != null);
        return row(view -> view.findViewWithTag(tag) != null);
    }

    /** Founds the player's alliance "The Testers" in the stand-in world, then logs in as its founder. */
    public GameFixture loginAsAllianceFounder() throws InterruptedException {
        server.getWorld().alliance().create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        return login();
    }

    /** Registers an e-mail account for the logged-in guest (the request the account screen sends) and waits for the answer. */
    public void registerEmail(String address, String password) throws InterruptedException {
        boolean[] registered = {false};
        new ServerRequestManager(start).getRequestHandler().requestWithClass(RequestResponse.class,
                NetworkApi.registerEmail(game.accountManager, address, CryptoUtils.sha1(password),
                        NetworkApi.EmailRegisterType.FROM_ANONYMOUS), response -> registered[0] = true, null);
        waitFor(() -> registered[0]);
    }

    /**
     * Waits until the mass-action screen shows its rows (the habitats and what they may order), then selects the
     * player's habitat as its row's check box does; returns that habitat.
     */
    public OwnedHabitat selectHabitat(MassActionFragment<?, ?> screen) throws InterruptedException {
        waitFor(() -> rows(screen.getView()) > 0);
        OwnedHabitat habitat = game.session.getHabitatList();
        screen.presenter.onHabitatSelected(habitat, true);
        return habitat;
    }

    private static int rows(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int n = rows(((ViewGroup) view).getChildAt(i));
            if (n > 0) {
                return n;
            }
        }
        return 0;
    }

    /**
     * Taps by a finger the list's row that shows this text (its first line) and takes taps there, on that text (scrolled
     * into view first).
     */
    public static void clickRow(RecyclerView list, String text) {
        try {
            settle();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                frames(2);
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                TextView shown = row == null ? null : findAll(row.itemView, TextView.class).stream()
                        .filter(t -> (t.getText() + "\n").startsWith(text + "\n") && takesTaps(t)).findFirst().orElse(null);
                if (shown != null) {
                    finger(shown);
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
        throw new AssertionError("No row shows " + text);
    }

    /** Whether the view or one of its ancestors takes taps. */
    private static boolean takesTaps(View view) {
        return view.hasOnClickListeners() || view.getParent() instanceof View && takesTaps((View) view.getParent());
    }

    /** Taps the list's row that shows this text by a finger, on that text (its row scrolled into view first). */
    public static void fingerRow(RecyclerView list, String text) throws InterruptedException {
        settle();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            frames(2);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            for (TextView shown : row == null ? List.<TextView>of() : findAll(row.itemView, TextView.class)) {
                if (shown.getText().toString().equals(text)) {
                    finger(shown);
                    return;
                }
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    /** Opens the game screen's drawer by a finger on its button and taps its entry with this title (its first line), scrolled into view. */
    public void fingerDrawer(String title) throws InterruptedException {
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getNavigationIcon() != null);
        finger(toolbar.getChildAt(0)); // the drawer button
        View window = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) { // the drawer slides open as the window is drawn, frame by frame
            frames(1);
            window.draw(new Canvas(frame));
        }
        settle(); // the start-up update answered: it lists the drawer's entries again
        TextView entry = findAll(activity.findViewById(R.id.drawerSlider), TextView.class).stream() // the last: the header shows the world's name too
                .filter(text -> (text.getText() + "\n").startsWith(title + "\n")).reduce((first, last) -> last).orElseThrow();
        entry.requestRectangleOnScreen(new Rect(0, 0, entry.getWidth(), entry.getHeight()), true);
        finger(entry);
    }

    /** Taps the view that shows this text (or its nearest ancestor that takes taps). */
    public static boolean click(View view, String text) {
        if (view instanceof TextView && (((TextView) view).getText().toString() + "\n").startsWith(text + "\n")) {
            View tapped = view;
            while (!tapped.hasOnClickListeners() && tapped.getParent() instanceof View) {
                tapped = (View) tapped.getParent();
            }
            return tapped.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    /** The list's shown section with this name, or null. */
    public static Section section(RecyclerView list, String name) {
        SectionList sections = list == null ? null : ((ResultSink) list.getAdapter()).getSections();
        for (int i = 0; sections != null && i < sections.size(); i++) {
            if (sections.getSection(i).sectionName().equals(name)) {
                return sections.getSection(i);
            }
        }
        return null;
    }

    /**
     * Gives a laid-out surface view (the castle canvas) the surface a device gives it: Robolectric's holder
     * draws nowhere (no canvas), so its callbacks get a holder that draws into a bitmap of the view's size,
     * which this returns (the screen).
     */
    public static Bitmap showSurface(SurfaceView view) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(screen);
            }

            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGB_565, view.getWidth(), view.getHeight());
        }
        return screen;
    }

    /** A screen's FAB at this place of its FAB container (sorted by slot: index 0 is the first slot shown). */
    public static View fab(View screen, int index) {
        return ((ViewGroup) screen.findViewById(R.id.fab_container)).getChildAt(index);
    }

    /** The drawable resource that an image button (a FAB) shows. */
    public static int icon(View button) {
        return shadowOf(((android.widget.ImageView) button).getDrawable()).getCreatedFromResId();
    }

    /** The edit fields of a list, laid out whole first so that every row is bound. */
    public static List<EditText> fields(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 100_000);
        return findAll(list, EditText.class);
    }

    /** The class of the next screen the game screen opened as a modal one (its own start-up intents passed over). */
    public Object nextModalScreen() throws InterruptedException {
        Object[] screen = new Object[1];
        waitFor(() -> { // a tap may open it only once the main looper has run
            Intent opened = screen[0] != null ? null : shadowOf(activity).getNextStartedActivity();
            while (opened != null && opened.getSerializableExtra("fragment-class") == null) {
                opened = shadowOf(activity).getNextStartedActivity();
            }
            if (opened != null) {
                screen[0] = opened.getSerializableExtra("fragment-class");
            }
            return screen[0] != null;
        });
        return screen[0];
    }

    /** Waits for a newer dialog than {@code before} with a positive button (a price's confirmation, not a loading dialog) and returns the button. */
    public static View positiveButton(android.app.Dialog before) throws InterruptedException {
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(app.support.MenuIds.positive_button) != null);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(app.support.MenuIds.positive_button);
    }

    /** The game screen as the start screen's Play opens it, shown and laid out (also {@link #activity}). */
    public GameActivity showGame() throws InterruptedException {
        activity = Robolectric.buildActivity(GameActivity.class, gameIntent).setup().get();
        waitFor(() -> activity.getFragmentPager().getCurrentFragment() != null);
        settle();
        return activity;
    }

    /** Moves the clock on frame by frame and runs what is due, so that shown screens lay out and draw as on a device. */
    public static void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Taps the view by a finger ({@link #finger}): it, or for a list row the first of its views that takes taps, must be
     * shown and enabled (a disabled view takes no tap).
     */
    public static void tap(View view) throws InterruptedException {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(List.of(view));
        View tapped = view;
        while (!tapped.hasOnClickListeners() && !views.isEmpty()) {
            tapped = views.poll();
            for (int i = 0; tapped instanceof ViewGroup && i < ((ViewGroup) tapped).getChildCount(); i++) {
                views.add(((ViewGroup) tapped).getChildAt(i));
            }
        }
        settle();
        assertTrue(tapped + " shown and enabled", tapped.isShown() && tapped.isEnabled());
        finger(tapped);
    }

    /** The view that the finger tapped last, and when (the wall clock's milliseconds). */
    private static java.lang.ref.WeakReference<View> lastTapped = new java.lang.ref.WeakReference<>(null);
    private static long lastTapAt;

    /**
     * Taps the view's place as a finger does: a touch down and up at the middle of the part of it that shows on its
     * laid-out window, dispatched to the window, so the tap reaches whatever view lies on top there (the view itself
     * only when nothing covers it). The view must show with a size, and no dialog over its window.
     */
    public static void finger(View view) throws InterruptedException {
        settle();
        frames(3);
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof com.dorrefen.bk.view.dialog.ProgressDialog && ShadowDialog.getLatestDialog().isShowing())); // a finger waits while it loads
        Rect shown = new Rect();
        assertTrue(view + " shown with a size", view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty());
        Dialog top = ShadowDialog.getLatestDialog(); // a dialog shown over the window takes the finger's taps
        assertTrue("a dialog (" + (top == null ? "" : top.getClass().getSimpleName() + ": " + texts(top.getWindow().getDecorView())) + ") lies over " + view, top == null || !top.isShowing() || top.getWindow().getDecorView() == view.getRootView());
        // A button takes at most one tap a second of real time (FabContent's throttle); a finger that taps the same
        // button again waits out that second, as a person does.
        long again = lastTapAt + 1100 - System.currentTimeMillis();
        if (view == lastTapped.get() && again > 0) {
            Thread.sleep(again);
        }
        lastTapped = new java.lang.ref.WeakReference<>(view);
        lastTapAt = System.currentTimeMillis();
        long now = android.os.SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        frames(3);
    }

    /** Holds a finger on the view's place past the long-press timeout, then lifts it (the view must show with a size). */
    public static void longPress(View view) throws InterruptedException {
        frames(3);
        Rect shown = new Rect();
        assertTrue(view + " shown with a size", view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty());
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        frames(50); // past the long-press timeout
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        frames(3);
    }

    /**
     * Drags the slider as a finger does, from its start to this share of its track (a touch down, moves and up at its
     * place in its laid-out window).
     */
    public static void drag(android.widget.SeekBar bar, float share) throws InterruptedException {
        settle();
        frames(3);
        Rect shown = new Rect();
        assertTrue(bar + " shown with a size", bar.isShown() && bar.getGlobalVisibleRect(shown) && !shown.isEmpty());
        float from = shown.left + bar.getPaddingLeft();
        float to = from + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * share;
        View window = bar.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, from, shown.exactCenterY(), 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10 * i, android.view.MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, shown.exactCenterY(), 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 110, android.view.MotionEvent.ACTION_UP, to, shown.exactCenterY(), 0));
        frames(3);
    }

    /** Drags across the view as a finger does, from its middle by dx, dy (a touch down, moves and up at its place). */
    public static void drag(View view, float dx, float dy) throws InterruptedException {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 110, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        frames(10);
    }

    /** Saves a picture of the view, drawn (to be looked at). */
    public static void save(View view, String picture) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Types the amount into a shown field (as the keyboard does, then its done key) and lets the field's delayed commit run. */
    public static void type(EditText field, int amount) throws InterruptedException {
        settle();
        assertTrue(field.isShown() && field.isEnabled());
        field.requestFocus();
        field.setText(String.valueOf(amount));
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        frames(50); // past a field's 700 ms commit delay
    }

    /**
     * Types the text into the toolbar's search field as a keyboard does and submits it; a finger's tap on the search
     * view's icon opens the field first when it is not shown.
     */
    public static void search(View toolbar, String text) throws InterruptedException {
        android.widget.SearchView search = find(toolbar, android.widget.SearchView.class);
        EditText field = find(search, EditText.class);
        if (!field.isShown()) {
            finger(search);
        }
        assertTrue("the search field shows", field.isShown() && field.getWidth() > 0);
        field.setText(text);
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        frames(3);
    }

    /** Taps the toolbar's overflow button, then the row of the menu's item with this title, by a finger's taps. */
    public static void chooseInMenu(android.app.Activity activity, String title) throws InterruptedException {
        androidx.appcompat.widget.ActionMenuView actions = find(activity.getWindow().getDecorView(), androidx.appcompat.widget.ActionMenuView.class);
        finger(actions.getChildAt(actions.getChildCount() - 1));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        finger(findAll(menu, TextView.class).stream().filter(t -> t.getText().toString().equals(title)).findFirst()
                .orElseThrow(() -> new AssertionError("The menu shows no " + title + ": " + texts(menu))));
        frames(10); // a list row's tap runs after the tap timeout
    }

    /** The shown row (scrolled into view) of the named section whose item the predicate takes, or an error. */
    public static View row(RecyclerView list, String sectionName, java.util.function.Predicate<Object> item) throws InterruptedException {
        int offset = 0;
        for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
            int header = section.hasHeader() ? 1 : 0;
            for (int i = 0; i < section.itemCount2(); i++) {
                if (section.sectionName().equals(sectionName) && item.test(section.getItem(i))) {
                    list.scrollToPosition(offset + header + i);
                    frames(3);
                    return list.findViewHolderForAdapterPosition(offset + header + i).itemView;
                }
            }
            offset += section.itemCount();
        }
        throw new AssertionError("No row of the list shows that item");
    }

    /** The shown row (scrolled into view) at this place of the named section's rows. */
    public static View row(RecyclerView list, String sectionName, int index) throws InterruptedException {
        int offset = 0;
        for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
            if (section.sectionName().equals(sectionName)) {
                int position = offset + (section.hasHeader() ? 1 : 0) + index;
                list.scrollToPosition(position);
                frames(3);
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
            offset += section.itemCount();
        }
        throw new AssertionError("The list shows no " + sectionName);
    }

    /** The list's view with this tag, its row scrolled into view. */
    public static View tagged(RecyclerView list, String tag) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            frames(2);
            if (list.findViewWithTag(tag) != null) {
                return list.findViewWithTag(tag);
            }
        }
        throw new AssertionError("No row of the list holds " + tag);
    }

    /** The screen that the activity's next modal intent opens, in a shown modal activity, laid out. */
    public static androidx.fragment.app.Fragment showModal(android.app.Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent opened = next[0] != null ? next[0] : shadowOf(from).getNextStartedActivity();
            while (opened != null && opened.getSerializableExtra("fragment-class") == null) {
                opened = shadowOf(from).getNextStartedActivity();
            }
            next[0] = opened;
            return opened != null;
        });
        com.dorrefen.bk.ui.ModalActivity host = Robolectric.buildActivity(com.dorrefen.bk.ui.ModalActivity.class, next[0]).setup().get();
        androidx.fragment.app.Fragment screen = host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        waitFor(() -> screen.getView() != null);
        frames(10);
        return screen;
    }

    /** The game screen's shown screen, once it is one of this type (a tap pushed it on the tab), laid out. */
    public <T extends androidx.fragment.app.Fragment> T shown(Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(activity.getFragmentPager().getCurrentFragment())
                && activity.getFragmentPager().getCurrentFragment().getView() != null);
        frames(10);
        return type.cast(activity.getFragmentPager().getCurrentFragment());
    }

    /** Opens the game screen's drawer and taps the row with this title by a finger ({@link #fingerDrawer}); the modal screen it opens. */
    public androidx.fragment.app.Fragment openFromDrawer(String title) throws InterruptedException {
        fingerDrawer(title);
        return showModal(activity);
    }

    /** Opens the drawer's mass actions and taps by a finger the row of the mass action of this class: the screen it opens. */
    public androidx.fragment.app.Fragment openMassAction(Class<?> action) throws InterruptedException {
        androidx.fragment.app.Fragment hub = openFromDrawer(activity.getString(R.string.massActions));
        RecyclerView list = findList(hub.getView());
        waitFor(() -> list.getAdapter() != null && section(list, "MassActionListSection") != null);
        finger(row(list, "MassActionListSection", action::isInstance));
        return showModal(hub.requireActivity());
    }

    /** The picker that the screen's activity opened for a result, shown and laid out; {@link #pickerResult} hands its result back. */
    public static ModalActivity picker(android.app.Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ModalActivity picker = Robolectric.buildActivity(ModalActivity.class, shadowOf(from).peekNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> findList(picker.getWindow().getDecorView()) != null);
        frames(10);
        return picker;
    }

    /** The list's row whose first text is this one (scrolled into view). */
    public static View rowShowing(RecyclerView list, String text) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            frames(2);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && texts(row.itemView).startsWith(text + "|")) {
                return row.itemView;
            }
        }
        throw new AssertionError("No row of the list shows " + text);
    }

    /**
     * Once the picker has closed, hands its result to the activity that opened it (as the system does), by its request's
     * code: receiveResult finds the code by the intent's component, which a picker opened from the picker takes over.
     */
    public static void pickerResult(android.app.Activity from, ModalActivity picker) throws InterruptedException {
        waitFor(picker::isFinishing);
        ((androidx.activity.ComponentActivity) from).getActivityResultRegistry().dispatchResult(
                shadowOf(from).getNextStartedActivityForResult().requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        frames(10);
    }

    /**
     * The castle tab's map (shown as the habitat info's map link shows it), dragged by touch until the habitat is in
     * view, then tapped there: the habitat info it opens on the tab.
     */
    public app.habitat.info.HabitatInfoFragment tapOnMap(int habitatId) throws InterruptedException {
        com.dorrefen.bk.ui.game.castle.CastleFragment castle = (com.dorrefen.bk.ui.game.castle.CastleFragment) activity.getFragmentPager().getCurrentFragment();
        activity.passBundleToPage(com.dorrefen.bk.ui.game.castle.CastleViewArgs.createArgsForId(0, game.session));
        waitFor(() -> castle.getCastleFragment2() instanceof app.map2.MapFragment && castle.getCastleFragment2().getView() != null);
        app.map.MapCanvas map = find(castle.getCastleFragment2().getView(), app.map.MapCanvas.class);
        waitFor(() -> map.getWidth() > 0);
        showSurface(map);
        boolean[] drawn = new boolean[1];
        waitFor(() -> { // the map placed and drawn once: its first frame runs what waits for it
            map.runWhenReady(() -> drawn[0] = true);
            return drawn[0];
        });
        com.dorrefen.bk.model.habitat.PublicHabitat habitat = game.session.getDatabase().getPublicHabitat(habitatId);
        Rect at = new Rect();
        map.updateHabitat(at, habitat); // where the map draws it
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        if (!new Rect(0, 0, map.getWidth(), map.getHeight()).contains(at.centerX(), at.centerY())) { // a drag too short would be a tap
            long now = android.os.SystemClock.uptimeMillis();
            map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10 * i, android.view.MotionEvent.ACTION_MOVE,
                        x - (at.exactCenterX() - x) * i / 10, y - (at.exactCenterY() - y) * i / 10, 0));
            }
            map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 110, android.view.MotionEvent.ACTION_UP,
                    x - (at.exactCenterX() - x), y - (at.exactCenterY() - y), 0));
            frames(10);
            map.updateHabitat(at, habitat);
        }
        app.map2.MapView tiles = ((app.map2.MapFragment) castle.getCastleFragment2()).presenter;
        Rect around = new Rect(habitat.getMapX() - 8, habitat.getMapY() - 8, habitat.getMapX() + 8, habitat.getMapY() + 8);
        waitFor(() -> { // its tile loaded, so the map shows it (the tap looks it up there)
            com.dorrefen.bk.model.habitat.PublicHabitat[][] rows = tiles.getOrLoadTile(around, habitat.getMapX(), habitat.getMapY()).getHabitats();
            return rows != null && java.util.Arrays.stream(rows).flatMap(java.util.Arrays::stream).anyMatch(h -> h != null && h.getId2() == habitatId);
        });
        long now = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        frames(30); // past the double-tap timeout: the single tap is confirmed
        waitFor(() -> activity.getFragmentPager().getCurrentFragment() instanceof app.habitat.info.HabitatInfoFragment);
        app.habitat.info.HabitatInfoFragment info = (app.habitat.info.HabitatInfoFragment) activity.getFragmentPager().getCurrentFragment();
        waitFor(() -> info.getView() != null);
        return info;
    }

    /** Opens a screen's collapsed button menu (its menu button) and taps the button with this id, by a finger's taps. */
    public static void tapMenuButton(View screen, int id) throws InterruptedException {
        View button = screen.findViewById(id);
        waitFor(() -> button.getVisibility() != View.GONE);
        if (!button.isShown()) {
            openMenu(screen);
        }
        finger(button);
    }

    /** Opens a screen's collapsed button menu by a finger's tap on its menu button. */
    public static void openMenu(View screen) throws InterruptedException {
        com.github.clans.fab.FloatingActionMenu menu = find(screen, com.github.clans.fab.FloatingActionMenu.class);
        for (int i = 0; !menu.isOpened() && i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).getId() == View.NO_ID && menu.getChildAt(i).hasOnClickListeners()) {
                finger(menu.getChildAt(i)); // the menu's own button
                frames(40);
            }
        }
    }

    /** Draws the game screen frame by frame until its drawer has slid shut (a drawer entry's tap closes it, as it shows its screen). */
    public void drawerShut() throws InterruptedException {
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        View window = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0, after = 0; i < 60 && after < 3; i++) { // and a few frames on: it settles as it is drawn
            frames(1);
            window.draw(new Canvas(frame));
            after = drawer.isDrawerVisible(androidx.core.view.GravityCompat.START) ? 0 : after + 1;
        }
        assertTrue("the drawer slid shut", !drawer.isDrawerVisible(androidx.core.view.GravityCompat.START));
    }
}
