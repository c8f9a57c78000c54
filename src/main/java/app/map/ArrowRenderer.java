package app.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

/**
 * Draws one transit arrow of the map: the line the caller puts into {@link #getPath()} and, when
 * set, the arrow head bitmap centred on the line's end. The path is emptied after each draw, so
 * the next arrow starts from a fresh path.
 */
public final class ArrowRenderer {

    private final Path path = new Path();
    private final PathMeasure measure = new PathMeasure();
    private final float[] end = new float[2];
    private Paint paint;
    private Bitmap arrowBitmap;

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setArrowBitmap(Bitmap arrowBitmap) {
        this.arrowBitmap = arrowBitmap;
    }

    public Path getPath() {
        return path;
    }

    public void draw(Canvas canvas) {
        if (paint != null) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
        if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
            measure.setPath(path, false);
            if (measure.getLength() > 0 && measure.getPosTan(measure.getLength(), end, null)) {
                canvas.drawBitmap(arrowBitmap, end[0] - arrowBitmap.getWidth() / 2f,
                        end[1] - arrowBitmap.getHeight() / 2f, paint);
            }
        }
        path.reset();
    }
}
