package app.event;

/**
 * Posted when the alliance report filter settings have changed.
 */
public class ReportSettingsEvent {
}
