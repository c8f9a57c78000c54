/*
 * Picks one AllianceReport out of a mixed list by id and pushes it to an attached member view.
 * setItems stores the match, and notifyView delivers it only once both a report and a view exist.
 * Attaching a view does not itself push a stored report; it is shown on the next setItems.
 */
package alliance.report

import mvp.MvpView
import com.dorrefen.bk.model.alliance.AllianceReport

class AllianceReportPresenter : AllianceSectionsView {
    private var view: AllianceMemberView? = null
    private var selectedReport: AllianceReport? = null
    /**
     * A null list counts as empty and entries that are not AllianceReport are skipped. If no id
     * matches, the earlier selection stays; for example, a selectedId of -1 keeps it unless some
     * report has id -1.
     */
    override fun setItems(reports: MutableList<Any?>?, selectedId: Int) {
        for (r in reports.orEmpty().filterIsInstance<AllianceReport>()) {
            if (r.id == selectedId) {
                selectedReport = r
                break
            }
        }
        notifyView()
    }

    private fun notifyView() {
        if (selectedReport != null && view != null) {
            view!!.showMember(selectedReport!!)
        }
    }

    fun attachView(view: AllianceMemberView?) {
        this.view = view
    }

    override fun attachObserver(observer: MvpView?) {
        // A null observer just clears the view, but a non-null observer that is not an
        // AllianceMemberView throws on the cast.
        attachView(observer as AllianceMemberView?)
    }

    override fun onDestroyView() {
        view = null
    }
}
