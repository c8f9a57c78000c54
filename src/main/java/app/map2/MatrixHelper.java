/*
 * Implements the matrix operations with android.graphics.Matrix, building a fresh Matrix from the
 * nine values on each call.
 */
package app.map2;

import android.graphics.Matrix;

/**
 * Matrix operations on nine-value float arrays.
 * Wraps and uses Android's Matrix Class internally.
 */
public class MatrixHelper implements MapView.MatrixOps {


    @Override
    public boolean isIdentity(float[] values) {
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        return matrix.isIdentity();
    }

    @Override
    public float[] getIdentityValues() {
        float[] values = new float[9];
        (new Matrix()).getValues(values);
        return values;
    }

    @Override
    public float[] scaleMatrix(float[] values, float scale) {
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        matrix.postScale(scale, scale);
        // Writes the post-scaled values back into the same array it returns: identity scaled by
        // 0.5 gives 0.5 at indices 0 and 4.
        matrix.getValues(values);
        return values;
    }

}
