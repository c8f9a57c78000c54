/*
 * Read state number; DiscussionDetailSection shows the unread marker only for state 1.
 */
package app.discussion;

class ReadStatus {
    private final int state;

    ReadStatus(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }
}
