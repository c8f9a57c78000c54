/*
 * Fragment for the sound options screen. It creates a SoundOptionsPresenterImpl, takes the default
 * preference store when its view is created, and passes that store to the presenter when data
 * loads. The presenter draws the screen by calling beginUpdates to empty the pending list,
 * showGroup once for each group to append a section, and endUpdates to hand all sections to the
 * content helper at once. Tapping the sound-selection row opens the system sound settings, and
 * checkbox changes go to the presenter. Music and effects toggles are posted as SoundToggleEvent
 * on the default EventBus.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.errors.Breadcrumbs;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.MenuConfig;
import app.section.Section;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.sound.ISoundManager;
import org.greenrobot.eventbus.EventBus;
import settings.AppSettingsOpener;
import events.SoundToggleEvent;

import java.util.ArrayList;
import java.util.List;

public class SoundOptionsFragment extends BaseFragment<SoundOptionsPresenter, SoundOptionsView> implements SoundOptionsView {

    /**
     * Null until onCreateView assigns the default preferences. Sections built in showGroup capture
     * whatever value it holds at that point.
     */
    private PreferenceStore host;

    /**
     * Collects sections between beginUpdates and endUpdates; a showGroup without a preceding
     * beginUpdates adds to the previous batch.
     */
    private final List<Section> pendingSections = new ArrayList<>();

    private void openSoundSelection(SoundOption option) {
        Context context = getContext();
        // Only SELECT_SOUND opens a screen, and only when a context is available.
        if (option == SoundOption.SELECT_SOUND && context != null) {
            AppSettingsOpener.openSoundSettings(context);
        }
    }

    private void setOptionEnabled(SoundOption option, Boolean checked) {
        if (presenter != null) {
            presenter.onSoundOptionChanged(option, checked);
        }
    }

    private boolean onMenuItemClicked(MenuItem item) {
        // Reset is handled directly by the content helper. Refresh is handled only when a
        // presenter exists; otherwise the method falls through and returns false.
        if (item.getItemId() == MenuIds.action_reset) {
            contentHelper.reset();
            return true;
        } else if (item.getItemId() == MenuIds.action_refresh) {
            if (presenter != null) {
                presenter.refreshView();
                return true;
            }
        }
        return false;
    }

    @Override
    protected MenuConfig createMenuAction() {
        return new MenuConfig(MenuResources.sound_options, this::onMenuItemClicked);
    }

    @Override
    protected void onLoadData() {
        if (presenter != null) {
            presenter.attachSettings(host);
        }
    }

    @Override
    public void showGroup(SoundOption.Group group, List options) {
        if (group == SoundOption.Group.VOLUME_CONTROL) {
            // The volume group gets its own section type that works from the preference store
            // alone, so its options list is not used.
            pendingSections.add(new VolumeControlSection(group, host));
        } else {
            pendingSections.add(new SoundOptionSection(group, options, host, this::openSoundSelection, this::setOptionEnabled));
        }
    }

    @Override
    protected int getTitleResId() {
        return StringIds.sound_options;
    }

    @Override
    protected SoundOptionsPresenter createPresenter() {
        return new SoundOptionsPresenterImpl();
    }

    @Override
    protected SoundOptionsView createView() {
        return this;
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        Activity activity = getActivity();
        // Sets RESULT_OK on the activity only when the presenter reports unsaved changes; the back
        // press itself is still handled by the base class.
        if (presenter != null && presenter.hasUnsavedChanges() && activity != null) {
            activity.setResult(Activity.RESULT_OK);
        }
        return super.onBackPressed();
    }

    @Override
    public void setEffectsEnabled(boolean enabled) {
        // Sound effects cover two sound manager types, SOUND_FX and ATMOSPHERE, so both receive
        // the toggle event before the breadcrumb records the new setting.
        EventBus.getDefault().post(new SoundToggleEvent(ISoundManager.SoundManagerType.SOUND_FX, enabled));
        EventBus.getDefault().post(new SoundToggleEvent(ISoundManager.SoundManagerType.ATMOSPHERE, enabled));
        Breadcrumbs.setSoundEffectsEnabled(enabled);
    }

    @Override
    public void setMusicEnabled(boolean enabled) {
        EventBus.getDefault().post(new SoundToggleEvent(ISoundManager.SoundManagerType.MUSIC, enabled));
        Breadcrumbs.setMusicEnabled(enabled);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The store is fetched after the base class has created the view.
        host = ResourceManager.getInstance().getDefaultPreferences();
        return view;
    }

    @Override
    public void endUpdates() {
        // The whole collected batch replaces the sections shown on screen in a single call.
        contentHelper.setSections(pendingSections.toArray(new Section[0]));
    }

    @Override
    public void beginUpdates() {
        pendingSections.clear();
    }

    @Override
    public String getLogTag() {
        return "SoundOptionsFragment";
    }
}
