package app.inbox;

import android.app.Activity;

import androidx.annotation.NonNull;

import alliance.report.AllianceNewsFeedFragment;

import app.callback2.ResultCallback;
import app.discussion.DiscussionListFragment;
import app.errors.DateFormatter;
import app.notedetail.NoteDetailFragment;
import app.notes.NoteStore;
import app.notes.NotesInboxSection;
import app.report.ReportListFragment;
import app.section.Section;
import forum.ForumThreadListFragment;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentRequest;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Note;
import com.dorrefen.bk.model.SystemMessageList;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.ui.game.inbox.messages.alliance.help.AllianceHelpFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.notepad.noteslist.NotesListFragment;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.welvera.WelveRaFragment;
import events.FormSubmittedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The inbox (messages tab): one section per kind of message, each opening its own list. The
 * presenter's calls collect the sections, which showInbox hands to the list when the load is done.
 */
public class InboxFragment extends BaseMvpFragment<InboxContract, AllianceScreenView> implements AllianceScreenView {
    /** The sections of the load in progress, in the order the presenter sends them. */
    private final List<Section> sections = Collections.synchronizedList(new ArrayList<>());

    @Override
    protected InboxContract createPresenter() {
        return new InboxPresenter(getSchedulerProvider());
    }

    @Override
    protected AllianceScreenView createView() {
        return this;
    }

    @Override
    protected void onLoadData() {
        if (isSessionConnected(session) && presenter != null) {
            sections.clear();
            presenter.showDefaults(GameSession2.getInstance().getDefaultValues(), (GameSession) session.session,
                    ResourceManager.getInstance().getDefaultPreferences(),
                    new NoteStore(session.getFilesDir(), session.getStorageKey()));
        }
    }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    /** A message was sent (CreateMessageFragment.closeWithResult): the inbox loads again, with its discussion. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull FormSubmittedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        onLoadData();
    }

    @Override
    protected int getTitleResId() {
        return R.string.inbox_title;
    }

    @Override
    public String getLogTag() {
        return "InboxFragment";
    }

    /** The messages tab's root: the screens it opens go on that tab's stack. */
    @Override
    public int getTabType() {
        return 2;
    }

    private void addSection(int titleResId, List entries, int count, ResultCallback onOpen) {
        sections.add(new InboxSection(titleResId, entries, count, onOpen));
    }

    private void openDiscussions(int discussionType) {
        pushFragment(DiscussionListFragment.newInstance(discussionType));
    }

    /** The alliance forum's thread list: type 1 lists the threads that are not favourites, any other type the favourites. */
    private void openForum(int threadType) {
        pushFragment(ForumThreadListFragment.newInstance(threadType));
    }

    @Override
    public void showUnit(SystemMessageList messages, int unreadCount, int count, boolean deleteEnabled) {
        addSection(R.string.inbox_system_messages, messages.toList(), count, null);
    }

    @Override
    public void showUnitList(SystemMessageList discussions, int unreadCount, int count, boolean deleteEnabled) {
        // Discussion list type 0 lists the favourites, type 1 the others.
        addSection(R.string.favorites, discussions.toList(), count, entry -> openDiscussions(0));
    }

    @Override
    public void showUnitGrid(SystemMessageList discussions, int unreadCount, int count, boolean deleteEnabled) {
        addSection(R.string.discussions_title, discussions.toList(), count, entry -> openDiscussions(1));
    }

    @Override
    public void showUnitMenu(SystemMessageList threads, int unreadCount, int count, boolean hasForumRights,
            boolean deleteEnabled) {
        addSection(R.string.inbox_forum_favorites, threads.toList(), count, entry -> openForum(0));
    }

    @Override
    public void showUnitDetail(SystemMessageList threads, int unreadCount, int count, boolean hasForumRights,
            boolean deleteEnabled) {
        addSection(R.string.inbox_forum, threads.toList(), count, entry -> openForum(1));
    }

    @Override
    public void showMap(int unreadCount, Map<String, Integer> reportCounts) {
        // One row per report group that has reports; a row opens that group's report list.
        final List<ReportType.Group> groups = new ArrayList<>();
        int count = 0;
        if (reportCounts != null) {
            for (ReportType.Group group : ReportType.Group.values()) {
                final Integer groupCount = reportCounts.get(group.getKey());
                if (groupCount != null && groupCount > 0) {
                    groups.add(group);
                    count += groupCount;
                }
            }
        }
        addSection(R.string.reports, groups, count, entry -> openReports((ReportType.Group) entry));
    }

    private void openReports(ReportType.Group group) {
        if (group != null) {
            pushFragment(ReportListFragment.newInstance(group));
        }
    }

    @Override
    public void showDate(BkDeviceDate date) {
        final List<String> rows = new ArrayList<>();
        if (date != null) {
            rows.add(getString(R.string.inbox_alliance_help_since, DateFormatter.formatDateTime(getContext(), date)));
        }
        addSection(R.string.inbox_alliance_help, rows, rows.size(), entry -> pushFragment(AllianceHelpFragment.newInstance()));
    }

    @Override
    public void showList(List allianceReports, int count) {
        addSection(R.string.alliance_news_feed, allianceReports, count, entry -> openAllianceReport(entry));
    }

    /** A news row opens its report; the section's last row (no entry) opens the news list. */
    private void openAllianceReport(Object entry) {
        if (entry instanceof AllianceReport && presenter != null) {
            presenter.showAlliance((AllianceReport) entry);
        } else if (entry == null) {
            pushFragment(new AllianceNewsFeedFragment());
        }
    }

    @Override
    public void showItems(List notes, int count) {
        sections.add(new NotesInboxSection(notes, count, () -> openNote(null), this::openNote,
                () -> pushFragment(new NotesListFragment())));
    }

    /** Opens the note in the note editor; a null note starts a new one. */
    private void openNote(Note note) {
        final NoteDetailFragment detail = new NoteDetailFragment();
        detail.setArguments(NoteDetailFragment.createArguments(note));
        pushFragment(detail);
    }

    @Override
    public void clear() {
        // Nothing is shown until showInbox.
    }

    @Override
    public void showInbox(InboxCounter counter, boolean ascending) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> publish(counter));
        }
    }

    private void publish(InboxCounter counter) {
        final Section[] shown;
        synchronized (sections) {
            shown = sections.toArray(new Section[0]);
            sections.clear();
        }
        if (getView() != null) { // a screen pushed over the inbox has taken its list away; it loads again on return
            contentHelper.setSections(shown);
        }
        if (getActivity() instanceof GameActivity) {
            ((GameActivity) getActivity()).setTabCounter(getTabType(), counter.getUnreadCount());
        }
    }

    @Override
    public void showError(Throwable error) {
        onFailure(error);
    }

    @Override
    public void onSectionsUpdated(int sectionId, String[] sectionNames) {
        reload();
    }

    @Override
    public void showWarning(boolean showRefresh, String[] sections) {
        reload();
    }

    /** Entries were deleted: the inbox is loaded again. */
    private void reload() {
        if (presenter != null) {
            presenter.setLoading(false);
        }
    }

    @Override
    public void showEmpty() {
        // An alliance report with nothing to open: the inbox stays as it is.
    }

    @Override
    public void showEvent(AllianceReport report) {
        // Reports without variables name no habitat, so nothing opens.
        if (presenter != null && report.variables != null) {
            presenter.showAllianceDetail(report,
                    welveRa -> openFragment(WelveRaFragment.newInstance(report.variables.habitatID, null)));
        }
    }

    @Override
    public void showPlayer(int playerId) {
        openFragment(PlayerProfileFragment.newInstance(playerId));
    }

    @Override
    public void addSection(FragmentRequest request) {
        openFragment(request);
    }

    @Override
    public void showRegion(int regionId) {
        if (isSessionConnected(session)) {
            openFragment(RegionDetailsFragment.newInstance(regionId, session.session.getPlayer().getAlliance().getId()));
        }
    }
}
