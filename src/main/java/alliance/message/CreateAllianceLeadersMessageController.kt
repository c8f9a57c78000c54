package alliance.message

import app.forum.compose.CreateMessageContract
import app.forum.compose.CreateMessageFragment

class CreateAllianceLeadersMessageController : CreateMessageFragment() {
    override fun showTextInput(allianceSystemId: String?) {
        // The section reports each checkbox change through this callback; the value is asserted
        // non-null before it reaches the adapter.
        CreateAllianceLeadersMessageSection(allianceSystemId) { isChecked ->
            updateSetting(isChecked!!)
        }.also {
            textSection = it
        }.let { contentHelper.setSections(it) }
    }

    private fun updateSetting(isChecked: Boolean) {
        // Pushes the new checked state into the adapter item at position 2.
        adapter.updateItem(2, isChecked)
    }

    override fun createPresenter(): CreateMessageContract {
        return AllianceLeadersMessagePresenter()
    }
}
