package app.map;

/**
 * The part of a transit arrow's line that lies inside the visible bounds.
 */
public final class ArrowGeometry {

    private final Clipper clipper = new Clipper();
    private float left;
    private float top;
    private float right;
    private float bottom;

    public void setBounds(final int left, final int top, final int right, final int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Clipper getClipper() {
        return clipper;
    }

    /**
     * Clips lines to the bounds (Liang-Barsky).
     */
    public final class Clipper {

        /**
         * @return the segment from (x1, y1) to (x2, y2) cut to the bounds, or null when no part of
         * it lies inside
         */
        public ArrowLine clip(final int x1, final int y1, final int x2, final int y2) {
            final float dx = x2 - x1;
            final float dy = y2 - y1;
            final float[] p = {-dx, dx, -dy, dy};
            final float[] q = {x1 - left, right - x1, y1 - top, bottom - y1};
            float t0 = 0f;
            float t1 = 1f;
            for (int i = 0; i < 4; i++) {
                if (p[i] == 0f) {
                    // Parallel to this edge: outside it means outside the bounds.
                    if (q[i] < 0f) {
                        return null;
                    }
                } else {
                    final float t = q[i] / p[i];
                    if (p[i] < 0f) {
                        t0 = Math.max(t0, t);
                    } else {
                        t1 = Math.min(t1, t);
                    }
                }
            }
            if (t0 > t1) {
                return null;
            }
            return new ArrowLine(x1 + t0 * dx, y1 + t0 * dy, x1 + t1 * dx, y1 + t1 * dy);
        }
    }

    public static final class ArrowLine {

        private final float startX;
        private final float startY;
        private final float endX;
        private final float endY;

        ArrowLine(final float startX, final float startY, final float endX, final float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        public float getEndX() {
            return endX;
        }

        public float getEndY() {
            return endY;
        }
    }
}
