/*
 * Builds a displayable alliance report from server data. update copies the type, date, ids and
 * variables, and looks up the sender and receiver in the session's database. The icon, description
 * and summary text are delegated to the report type, which receives this report. Fields the server
 * sends as negative or absent keep their previous values, so repeated updates merge partial data.
 */
package com.dorrefen.bk.model.alliance;

import android.content.Context;

import com.dorrefen.bk.model.BaseDiscussion;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkServerAllianceReport;
import com.dorrefen.common.model.BkDeviceDate;
import app.translation.ResourceProvider;

public class AllianceReport extends BaseDiscussion {

    /**
     * Stays UNKNOWN until a positive type id arrives.
     */
    public AllianceReportType reportType = AllianceReportType.UNKNOWN;
    public BkServerAllianceReport.Variables variables;
    public int id;
    public int allianceId;
    public Player sender;
    public Player receiver;

    private ResourceProvider textProvider;
    private BkDeviceDate date;

    public AllianceReport() {
        super();
    }

    public void update(BkServerAllianceReport serverData, Session session) {
        // Type ids of 0 or below leave the current type unchanged.
        if (serverData.type > 0) {
            this.reportType = AllianceReportType.fromId(serverData.type);
        }
        // Unlike the other fields, the date is always overwritten, even when the server sends
        // none.
        this.date = serverData.date;
        if (serverData.id >= 0) {
            this.id = serverData.id;
        }
        if (serverData.alliance >= 0) {
            this.allianceId = serverData.alliance;
        }
        if (serverData.variables != null) {
            this.variables = serverData.variables;
        }
        // Negative player ids skip the lookup and keep the previous sender; the receiver below
        // follows the same rule.
        if(serverData.sendingPlayer >= 0)
            sender = session.getDatabase().getPlayer(serverData.sendingPlayer);
        if(serverData.receivingPlayer >= 0)
            receiver = session.getDatabase().getPlayer(serverData.receivingPlayer);

        // The text provider is taken from the session on every update and is what getDetails
        // returns.
        this.textProvider = session.getTextProvider();
    }

    @Override
    protected void setDate(BkDeviceDate date)
    {
    }


    @Override
    public String getName()
    {
        return String.valueOf(this.id);
    }

    @Override
    public BkDeviceDate getDate()
    {
        return this.date;
    }

    @Override
    public CharSequence getText()
    {
        // A report without a known sender shows empty text instead of failing.
        return this.sender != null ? this.sender.getName() : "";
    }

    @Override
    public boolean isFavorite()
    {
        return false;
    }

    public int getAllianceId() {
        return this.allianceId;
    }

    public int getIcon() {
        return this.reportType.getResId(this);
    }

    public String getDescription(Context context) {
        return this.reportType.getText(context, this);
    }

    public ResourceProvider getDetails() {
        return this.textProvider;
    }

    public String getSummary(Context context) {
        return this.reportType.getTargetText(this, context);
    }

    /**
     * Get the type of the captured habitat, or CASTLE if it is not known
     *
     * @param report
     */
    static PublicHabitat.Type.PublicType getCapturedHabitatType(AllianceReport report) {
        // Null lasts only until the fallback below: a missing report, variables or captured
        // habitat, or a null from fromId, all end in CASTLE.
        PublicHabitat.Type.PublicType capturedHabitatType = null;
        if (report != null && report.variables != null) {
            if (report.variables.capturedHabitat != null) {
                int habitatId = report.variables.capturedHabitat.publicHabitatType;
                capturedHabitatType = PublicHabitat.Type.PublicType.fromId(habitatId);
            }
        }
        if (capturedHabitatType == null) {
            capturedHabitatType = PublicHabitat.Type.PublicType.CASTLE;
        }
        return capturedHabitatType;
    }

}
