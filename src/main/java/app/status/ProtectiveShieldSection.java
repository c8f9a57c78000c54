/*
 * Builds the protective-shield block of the status screen from a ProtectionStatus. It has a status
 * row, an explanation row, and an offer button row that appears only when canProtect() holds. The
 * status row uses the first present date among activeUntil, vacationDate and lastAttackDate and
 * shows the remaining time or the date. When that date has passed, it posts StatusExpiredEvent on
 * the default EventBus so a subscriber can reload. Instances come only from create, which returns
 * null when the session's feature flag is off.
 */
package app.status;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import app.callback2.Action;
import app.errors.BooleanUtils;
import app.errors.DateFormatter;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;
import events.StatusExpiredEvent;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import ui.cells.LinkTextCell;

import java.util.concurrent.TimeUnit;

final class ProtectiveShieldSection extends Section {

    private final VacationPresenter.ProtectionStatus info;
    private final Action onDetailsClick;
    private final Action onUpgrade;

    private ProtectiveShieldSection(VacationPresenter.ProtectionStatus info, Action onUpgrade, Action onDetailsClick) {
        this.info = info;
        this.onUpgrade = onUpgrade;
        this.onDetailsClick = onDetailsClick;
    }

    @Override
    protected int headerResId() {
        return StringIds.protectiveShieldHeader;
    }

    @Override
    public int itemCount2() {
        // There are two fixed rows, plus the button row when canProtect() is true, which makes
        // three.
        return 2 + BooleanUtils.toInt(info.canProtect());
    }

    @Override
    public Class cellClass(int position) {
        // Position 0, and any position other than 1 or 2, falls to default and gets MainCell.
        switch (position) {
            default:
                return MainCell.class;
            case 1:
                return LinkTextCell.class;
            case 2:
                return ButtonsCell.class;
        }
    }

    @Override
    public Object getItem(int position) {
        switch (position) {
            case 0:
                return info;
            case 1:
                // Uses the same text choice as bindCell, so this item changes whenever the
                // protected state flips.
                return info.isProtected() ? StringIds.shieldInfoActive : StringIds.shieldInfo;
            case 2:
                return StringIds.shieldOfferButton;
        }
        // Any position other than 0, 1 or 2 throws.
        throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        switch (position) {
            case 0: {
                MainCell holder = ((MainCell) cell);
                holder.setImageRes(DrawableIds.shieldIcon);

                // The branches are tried in order, so an active shield takes precedence over a
                // vacation date, and a vacation date over the last attack date.
                if (info.activeUntil != null) {
                    holder.setTitleRes(context, StringIds.statusTitle);
                    if (info.activeUntil.hasRemaining()) {
                        holder.setSubtitle(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.statusTimeFormat, info.activeUntil.formatRemaining()));
                        // Only a status that is still running marks the row as selected.
                        selectItem(position);
                    } else {
                        // An expired shield posts an event so the fragment reloads status.
                        EventBus.getDefault().post(new StatusExpiredEvent());
                    }
                } else if (info.vacationDate != null) {

                    holder.setTitleRes(context, StringIds.protectionTitle);
                    if (info.vacationDate.isInFuture()) {
                        selectItem(position);
                        // A null context leaves the subtitle empty.
                        holder.setSubtitle(context != null ? DateFormatter.format(context, info.vacationDate) : "");
                    } else {
                        // A vacation date that has passed sends the same reload signal.
                        EventBus.getDefault().post(new StatusExpiredEvent());
                    }
                } else if (info.lastAttackDate != null) {

                    holder.setTitleRes(context, StringIds.protectionCooldownTitle);
                    if (info.lastAttackDate.isInFuture()) {
                        selectItem(position);
                        holder.setSubtitle(context != null ? DateFormatter.format(context, info.lastAttackDate) : "");
                    } else {
                        EventBus.getDefault().post(new StatusExpiredEvent());
                    }
                } else {
                    holder.setTitleRes(context, StringIds.protectionTitle);
                    // Converts the session's minutes to whole hours, rounding down: 1500 minutes
                    // gives 25 and 90 gives 1.
                    final int protectHours = (int) TimeUnit.MINUTES.toHours(GameSession2.getInstance().getDefaultValues().attackProtectionRuntimeMinutes);
                    holder.setSubtitle(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.protectionHoursFormat, protectHours));
                }

                // Every branch ends by wiring the same details action to the row's button.
                holder.setDefaultButton(onDetailsClick);
                break;
            }
            case 1: {
                LinkTextCell holder = ((LinkTextCell) cell);
                // The text choice matches getItem for position 1.
                final int strId = info.isProtected() ? StringIds.shieldInfoActive : StringIds.shieldInfo;
                final String finalStr = ResourceManager.getInstance().getStringFromContext(context, strId);
                holder.bindExpandable(finalStr, false);
                holder.setContentVisible(false, false);
                break;
            }
            case 2: {
                ButtonsCell holder = ((ButtonsCell) cell);
                ButtonsCell.ButtonItem builder = new ButtonsCell.ButtonItem(context, StringIds.shieldOfferButton);
                // No enabled state is set here; the row only exists when canProtect() holds.
                holder.setButtons(builder.setAction(onUpgrade));
                break;
            }
            default:
                throw new DumbDeveloperException("No item view type for " + position);
        }
    }

    /**
     * Callers receive null when featureAttackProtectionImprovement is false.
     */
    public static ProtectiveShieldSection create(VacationPresenter.ProtectionStatus info, Action onUpgrade, Action onDetailsClick) {
        final boolean supported = GameSession2.getInstance().getDefaultValues().featureAttackProtectionImprovement;
        return supported ? new ProtectiveShieldSection(info, onUpgrade, onDetailsClick) : null;
    }

    @Override
    public String sectionName() {
        return "ProtectiveShieldSection";
    }
}
