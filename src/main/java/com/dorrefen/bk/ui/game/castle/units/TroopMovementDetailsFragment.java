/*
 * Shows the details of one transit. newInstance6 stores the transit id and the source habitat id.
 * onLoadData looks the transit up in the session database and hands it to the presenter.
 * updateTransit, called through TransitActionView, rebuilds the whole section list. Lambdas inside
 * the sections route taps back here to open map, habitat, unit and player screens, toggle
 * highlighted habitats and start a recall. A recall request passes through a confirmation dialog
 * whose positive button calls the presenter's onTransitsChanged. The fragment serves as its own
 * view.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.alliance.detail.ExternalAllianceDetailFragment;

import app.support.StringIds;

import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;

import app.callback2.Action;
import app.callback2.ResultCallback;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import habitat.state.HighlightedHabitats;

import java.util.LinkedList;
import java.util.List;

import app.net.parse.RxNetHandlerFactory;

import app.report.sections.ResourcesSection;

import app.section.Section;

import settings.AppSettingsOpener;

public class TroopMovementDetailsFragment extends BaseMvpFragment<UnitsView, TransitActionView> implements TransitActionView {

    /**
     * onLoadData and updateTransit read these two values back under the same keys.
     */
    public static TroopMovementDetailsFragment newInstance6(String transitId, int sourceHabitatId) {
        TroopMovementDetailsFragment fragment = new TroopMovementDetailsFragment();
        Bundle args = new Bundle(2);
        args.putString("KEY_TRANSIT_ID", transitId);
        args.putInt("KEY_HABITAT_ID", sourceHabitatId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getLogTag() {
        return "TroopMovementDetailsFragment";
    }

    @Override
    protected UnitsView createPresenter() {
        return new RecallUnitsPresenter();
    }

    @Override
    protected TransitActionView createView() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return 1;
    }

    @Override
    protected void onLoadData() {
        // Without arguments the id is null and the database lookup receives null. Nothing runs
        // unless the session is connected and a presenter exists.
        String transitId = getArguments() != null ? getArguments().getString("KEY_TRANSIT_ID") : null;
        if (FragmentUtils.isSessionConnected(session) && presenter != null) {
            presenter.showTransit(session.session, session.session.getDatabase().getTransit(transitId));
        }
    }

    @Override
    public void updateTransit(Transit transit, boolean canRecallUnits) {
        PublicHabitat sourceHabitat = transit.getSourceHabitat();
        PublicHabitat attackerHabitat = transit.getAttackerHabitat();
        // Null when there is no session; in that case no resources section is added below.
        PublicHabitat ownedHabitat = session != null ? session.session.getHabitatList() : null;
        // When disconnected a new Player2 is used, so player is never null in the alliance checks
        // that follow.
        Player2 player = FragmentUtils.isSessionConnected(session) ? session.session.getPlayer() : new Player2();
        // A missing source habitat, or one with id 0, gets a MarketSection in place of the source
        // player section.
        boolean isSupportHabitat = sourceHabitat == null || sourceHabitat.getId2() == 0;
        // Requires the player to be in an alliance, the clash feature flag to be on and the
        // transit to be an attacker transit. isClashingTransit, passed alongside, applies stricter
        // checks.
        boolean isClashTransit = player.isInAlliance() && GameSession2.getInstance().getDefaultValues().featureAllianceClashes && transit.isAttacker();

        // Sections are added in a fixed order: source or market, attacker, resources, units, then
        // actions.
        List<Section> sections = new LinkedList<>();

        if (isSupportHabitat) {
            sections.add(new MarketSection());
        } else {
            // The source section receives a null transit, while the attacker section below
            // receives the real one.
            sections.add(new TroopMovementPlayerInfoSection(
                    null,
                    player,
                    sourceHabitat,
                    StringIds.sourceHabitatHeader,
                    isHabitatInList(sourceHabitat),
                    ph -> showHabitatOnMap((PublicHabitat) ph),
                    ph -> openHabitatDetails((PublicHabitat) ph),
                    (c, h) -> applyHabitatAction((ResultCallback) c, (PublicHabitat) h),
                    id -> openUnitDetails(((Integer) id)),
                    id -> openPlayerDetails(((Integer) id))
            ));
        }
        if (attackerHabitat != null) {
            sections.add(new TroopMovementPlayerInfoSection(
                    transit,
                    player,
                    attackerHabitat,
                    StringIds.attackerHabitatHeader,
                    isHabitatInList(attackerHabitat),
                    ph -> showHabitatOnMap(((PublicHabitat) ph)),
                    ph -> openHabitatDetails(((PublicHabitat) ph)),
                    (c, h) -> applyHabitatAction(((ResultCallback) c), ((PublicHabitat) h)),
                    id -> openUnitDetails(((Integer) id)),
                    id -> openPlayerDetails(((Integer) id))
            ));
        }
        if (ownedHabitat != null) {
            sections.add(
                    ResourcesSection.create(
                            transit.getResourceCounts(),
                            StringIds.resourcesHeader,
                            transit.getTransitIcon(ownedHabitat.getPublicType(), ownedHabitat.getId2())
                    )
            );
        }

        // Falls back to -1 only when there is no arguments bundle. If the bundle exists but lacks
        // the key, Bundle.getInt returns 0.
        int sourceHabitatId = getArguments() != null ? getArguments().getInt("KEY_HABITAT_ID") : -1;
        // The habitat is null when there is no session. The recall lambda reaches
        // presenter.onUnitsChanged through recallAllUnits.
        sections.add(TroopMovementUnitsSection.create(
                transit,
                session != null ? session.session.getDatabase().getPublicHabitat(sourceHabitatId) : null,
                isClashTransit,
                isClashingTransit(transit),
                () -> recallAllUnits()
        ));

        // The actions section appears only when the presenter reports that recall is possible.
        if (canRecallUnits) {
            sections.add(new TroopMovementActionsSection(
                    createConfirmCallback(),
                    () -> showHelp()
            ));
        }

        // Replaces every section at once, so each updateTransit call redraws the screen from
        // scratch.
        contentHelper.setSections(sections.toArray(new Section[0]));
    }

    /**
     * Toggles the habitat in the highlighted set and passes the result of toggleHabitat to the
     * section's callback. When disconnected the callback is never called.
     */
    private void applyHabitatAction(@NonNull ResultCallback callback, @NonNull PublicHabitat habitat) {
        if (FragmentUtils.isSessionConnected(session)) {
            callback.accept(new HighlightedHabitats(session.session).toggleHabitat(habitat));
        }
    }

    /**
     * Builds a new HighlightedHabitats on each call and returns false when disconnected.
     */
    private boolean isHabitatInList(PublicHabitat habitat) {
        if (FragmentUtils.isSessionConnected(session)) {
            return new HighlightedHabitats(session.session).getHighlightedHabitatIds().contains(habitat.getId2());
        }

        return false;
    }

    /**
     * True only for attacker transits with the clash feature on, a player in an alliance, and an
     * attacker habitat among the player's own habitats. With the WelveRa feature on, the relevant
     * habitat's id is compared as a string with the alliance's WelveRa keys. Otherwise the transit
     * id is compared with the clash transit keys. Example: relevant habitat id 42 with keys {"42"}
     * gives true.
     */
    private boolean isClashingTransit(@NonNull Transit transit) {
        if (FragmentUtils.isSessionConnected(session) && GameSession2.getInstance().getDefaultValues().featureAllianceClashes && transit.isAttacker()) {
            Player2 player = session.session.getPlayer();

            if (player.isInAlliance()) {
                HabitatCollection habitatList = player.getHabitats2();
                String[] attackingAllianceIds = player.getAlliance2().getClashTransitKeys();

                if (habitatList.containsHabitat(transit.getAttackerHabitat())) {
                    String[] bridgeIds = player.getAlliance2().getClashWelveRaKeys();
                    PublicHabitat habitat = transit.getRelevantHabitat();

                    if (GameSession2.getInstance().getDefaultValues().featureWelveRa) {
                        return bridgeIds != null && habitat != null && ArrayUtils.contains(bridgeIds, String.valueOf(habitat.getId2()));
                    } else {
                        return attackingAllianceIds != null && ArrayUtils.contains(attackingAllianceIds, transit.getId());
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void dismiss() {
        popBackStackIfAdded();
    }

    @Override
    public RxNetHandlerFactory getRequestHolder() {
        return getMainController().getRequestHelper();
    }

    private Action createConfirmCallback() {
        return () -> showRecallConfirmation();
    }

    /**
     * Does nothing when detached from an activity or when there is no presenter. Only the positive
     * button reaches the presenter.
     */
    private void showRecallConfirmation() {
        if (getActivity() != null && presenter != null) {
            AlertDialogFactory factory = new AlertDialogFactory.Builder()
                    .setTitleResId(StringIds.recallConfirmTitle)
                    .setMessageResId(StringIds.recallConfirmMessage)
                    .setPositiveButton(StringIds.recallConfirmButton, this::onRecallConfirmed)
                    .setCancelable(true)
                    .setNeutralButtonResId(StringIds.cancelButton)
                    .create(getActivity());
            factory.show();
        }
    }

    /**
     * Uses the presenter that showRecallConfirmation checked before it opened the dialog, then
     * closes the dialog.
     */
    private void onRecallConfirmed(@NonNull DialogInterface dialog, int which) {
        presenter.onTransitsChanged();
        dialog.dismiss();
    }

    private void recallAllUnits() {
        if (presenter != null) {
            presenter.onUnitsChanged();
        }
    }

    private void showHelp() {
        showInfoMessage(1672);
    }

    private void openUnitDetails(int unitId) {
        addFragment(ExternalAllianceDetailFragment.newInstance(unitId));
    }

    /**
     * A null habitat still opens the map, just without a habitat set.
     */
    private void openHabitatDetails(@Nullable PublicHabitat habitat) {
        CastleMapArgsBuilder builder = new CastleMapArgsBuilder(0);
        if (habitat != null) {
            builder.setHabitat(habitat);
        }
        addFragment(builder.build());
    }

    private void showHabitatOnMap(PublicHabitat habitat) {
        // Does nothing when session is null.
        if (session != null) {
            // The map opens on the habitat, as in openHabitatDetails.
            addFragment(new CastleMapArgsBuilder(0).setHabitat(habitat).build());
        }
    }

    private void openPlayerDetails(int playerId) {
        addFragment(PlayerProfileFragment.newInstance(playerId));
    }

    private void showNotAllowedError() {
        showSnackbarText(getString(StringIds.notAllowedMessage));
    }
}
