/*
 * Implements MatrixOps with android.graphics.Matrix, building a new Matrix on each call from nine
 * float values. currentValues therefore returns the values of a new Matrix.
 */
package regionsmap;

import android.graphics.Matrix;

public class AndroidMatrixOps implements EventsView.MatrixOps {
    @Override
    public boolean isIdentity(float[] values) {
        Matrix m = new Matrix();
        m.setValues(values);
        return m.isIdentity();
    }

    @Override
    public float[] currentValues() {
        float[] values = new float[9];
        Matrix m = new Matrix();
        m.getValues(values);
        return values;
    }

    @Override
    public float[] scaleValues(float[] values, float factor) {
        Matrix m = new Matrix();
        m.setValues(values);
        m.postScale(factor, factor);
        // Writes the scaled values back into the caller's array and returns that same array.
        m.getValues(values);
        return values;
    }
}
