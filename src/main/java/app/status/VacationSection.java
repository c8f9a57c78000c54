/*
 * List section of vacation cells: a main cell, a link-text cell and, in one configuration, a
 * button cell. bindCell fills each cell from the player's remaining vacation hours and the server
 * defaults. getItem returns a comparable value per position that mirrors what that cell shows.
 * cellClass maps positions to cell types, and itemCount2 decides whether the third row exists. For
 * a scheduled start whose date has passed, binding posts StatusExpiredEvent instead of showing the
 * date.
 */
package app.status;

import android.content.Context;

import app.callback2.Action;

import app.errors.BooleanUtils;
import app.errors.DateFormatter;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

import game.text.StringUtils;

import java.util.concurrent.TimeUnit;

import ui.cells.LinkTextCell;

import org.greenrobot.eventbus.EventBus;

import events.StatusExpiredEvent;

final class VacationSection extends Section {

    /**
     * Defaults are read once from the session when the section is built, not on each bind.
     */
    private final DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
    private final ResourceManager resourceManager = ResourceManager.getInstance();
    private final Player2 model;
    private final boolean isVacationStart;
    private final boolean showButtons;
    private final Action buttonAction;
    private final Action cellAction;

    VacationSection(Player2 model, boolean isVacationStart, boolean showButtons, Action buttonAction, Action cellAction) {
        this.model = model;
        this.isVacationStart = isVacationStart;
        this.showButtons = showButtons;
        this.buttonAction = buttonAction;
        this.cellAction = cellAction;
    }

    @SuppressWarnings({"checkstyle:magicnumber", "checkstyle:nestedifdepth"})
    @Override
    public void bindCell(ICell iCell, int position, Context context) {
        // Read once per bind and shared by all three positions.
        int vacationHours = model.getRemainingVacationHours();

        switch (position) {
            case 0: {
                MainCell mainCell = (MainCell) iCell;
                if (!isVacationStart) {
                    if (vacationHours > 0) {
                        // Example: 30 hours gives 1 day and 6 hours.
                        long days = TimeUnit.HOURS.toDays(vacationHours);
                        long hours = vacationHours - TimeUnit.DAYS.toHours(days);
                        mainCell.setTitleRes(context, StringIds.vacationAvailableTitle);
                        // With 0 days, the day part is a blank and trim removes the padding, so
                        // only the hours text remains.
                        String vacationTitle = ((days > 0) ? resourceManager.getFormattedStringFromContext(context, StringIds.daysFormat, days) : " ") + " " +
                                resourceManager.getFormattedStringFromContext(context, StringIds.hoursFormat, hours);
                        mainCell.setSubtitle(vacationTitle.trim());
                    } else {
                        // No hours left: only the unavailable text is shown, marked INVALID, and
                        // the title is not set.
                        mainCell.setSubtitle(resourceManager.getStringFromContext(context, StringIds.vacationUnavailable), ICell.TextType.INVALID);
                    }
                } else {
                    mainCell.setTitleRes(context, StringIds.vacationStartTitle);
                    BkDeviceDate vacationStartDate = model.getVacationStartDate();
                    if (vacationStartDate != null) {
                        // A start date already reached posts the expiry event and leaves the
                        // subtitle unset; a null date does neither.
                        if (!vacationStartDate.isInFuture()) {
                            EventBus.getDefault().post(new StatusExpiredEvent());
                        } else {
                            // An upcoming start selects this row and shows its date and time, or
                            // an empty subtitle without a context.
                            selectItem(position);
                            mainCell.setSubtitle(context != null ? DateFormatter.formatDateTime(context, vacationStartDate) : "");
                        }
                    }
                }
                // Icon and tap action are set on every branch of position 0.
                mainCell.setImageRes(DrawableIds.vacationIcon);
                mainCell.setDefaultButton(cellAction);
            }
            break;
            case 1: {
                LinkTextCell linkTextCell = (LinkTextCell) iCell;
                BkDeviceDate endDate = model.getRemainingVacationHoursResetDate();
                String link = "";
                // With hours left, the link shows the rules with delay and minimum hours;
                // otherwise it shows the reset date if both that date and a context exist, else an
                // empty string.
                if (vacationHours > 0) {
                    link = resourceManager.getFormattedStringFromContext(context, StringIds.vacationRules, defaultValues.vacationDelayHours, defaultValues.minimumVacationHours);
                } else {
                    if (endDate != null && context != null) {
                        link = resourceManager.getFormattedStringFromContext(context, StringIds.vacationEndsAt, DateFormatter.formatDate(context, endDate));
                    }
                }
                linkTextCell.bindExpandable(link, false);
                break;
            }
            // The button is enabled only while hours remain and runs buttonAction.
            case 2:

                ((ButtonsCell) iCell).addButton(new ButtonsCell.ButtonItem(context, StringIds.vacationButton)
                        .setEnabled(vacationHours > 0)
                        .setAction(buttonAction));

                break;
            default:
                // Any position above 2 is a binding error.
                throw new DumbDeveloperException("No item view type for " + position);
        }
    }

    @Override
    public Object getItem(int adapterPosition) {
        switch (adapterPosition) {
            case 0:
                if (!isVacationStart) {
                    int vacationHours = model.getRemainingVacationHours();
                    if (vacationHours > 0) {
                        long days = TimeUnit.HOURS.toDays(vacationHours);
                        long hours = vacationHours - TimeUnit.DAYS.toHours(days);
                        // Same day/hour split as bindCell, so a change in remaining hours changes
                        // the compared item.
                        return StringUtils.formatPath2(days, hours);
                    } else {
                        return StringIds.vacationUnavailable;
                    }
                } else {
                    return model.getVacationStartDate();
                }
            case 1:
                // Mirrors position 1: rule values, else the reset time, else NO_HEADER when there
                // is no reset date.
                return model.getRemainingVacationHours() > 0 ? StringUtils.formatPath2(defaultValues.vacationDelayHours, defaultValues.minimumVacationHours) : model.getRemainingVacationHoursResetDate() != null ? model.getRemainingVacationHoursResetDate().getTime() : Section.NO_HEADER;
            case 2:
                return model.getRemainingVacationHours();
            default:
                throw new DumbDeveloperException("You have to add comparable item for cell position " + adapterPosition);
        }
    }

    @Override
    public Class cellClass(int position) {
        switch (position) {
            case 1:
                return LinkTextCell.class;
            case 2:
                return ButtonsCell.class;
        }
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "VacationSection";
    }

    @Override
    protected int headerResId() {
        return StringIds.vacationHeader;
    }

    @Override
    public int itemCount2() {
        // Example: not a vacation start and no buttons gives 3 rows, adding the button cell;
        // otherwise 2.
        return 2 + BooleanUtils.toInt(!isVacationStart && !showButtons);
    }
}
