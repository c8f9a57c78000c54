/*
 * Declares the callbacks a presenter uses to fill the events screen. clearItems comes first, then
 * add methods for rewards, quests, habitats, lists and the footer, then submitItems to show them.
 * It also covers message formatting, the read-only check and applying a sort option;
 * EventsFragment implements it.
 */
package app.events.presenter;

import app.rewards.EventProgress;
import app.translation.ResourceProvider;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.main.background.BackgroundView;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;

import mvp.MvpView;

public interface EventsView extends MvpView, BackgroundView {

    CharSequence formatMessage(ResourceProvider res, String key, String[] args);

    boolean isReadOnly();

    void addCollectableRewards(List rewards, BkDeviceDate collectionDeadline);

    void addFooter();

    void addGiftRow(int giftCount, EventProgress progress, List rewards);

    void addGenericList(List ev);

    void addWeeklyQuest(
            WeeklyQuestDataHolder questDataHolder,
            List rewardsList,
            BkDeviceDate endDate,
            int questDay);

    void addHabitatSection(OwnedHabitat habitat, int salt);

    void submitItems();

    void clearItems();

    void addCollectButton();

    void addSectionList(List typeIcon);

    void applySortOption(String sortOption);

    void addHeaderList(List sortOption);
}
