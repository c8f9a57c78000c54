/*
 * Turns text into a PDF417 symbol rendered as a BitMatrix. Both encode overloads end in
 * encodeWithScale; the hint-taking one first reads compaction, dimensions, margin, error
 * correction level and charset hints into a PDF417 encoder, defaulting to margin 30 and level 2.
 * encodeWithScale builds the symbol and rotates it when its orientation disagrees with the
 * requested width and height. It then picks the largest whole scale that fits, and renderMatrix
 * copies the cells onto a BitMatrix padded by the margin. rotateArray is applied to both the trial
 * matrix and the scaled one, so the orientation decision holds for the final output.
 */
package app.barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;
import com.google.zxing.pdf417.encoder.Compaction;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Writes PDF417 barcodes into a BitMatrix, scaling and rotating to fit the requested size.
 */
public final class Pdf417Writer implements Writer {

    /**
     * Delegates with null hints, so margin 30, error correction level 2 and the encoder's own
     * defaults apply.
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        return encode(contents, format, width, height, null);
    }

    /**
     * Hint values are read through toString, so PDF417_COMPACT accepts a Boolean or its text, and
     * MARGIN and ERROR_CORRECTION accept anything whose text parses as an int. Unparsable text
     * makes Integer.parseInt throw NumberFormatException, an unknown compaction name makes
     * Compaction.valueOf throw IllegalArgumentException, and an unknown charset name makes
     * Charset.forName throw.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                           Map hints) throws WriterException {
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }
        PDF417 encoder = new PDF417();
        int margin = 30;
        int errorCorrectionLevel = 2;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                // The PDF417_DIMENSIONS value must be a Dimensions instance or the cast throws;
                // setDimensions takes max columns before min columns, then max rows before min
                // rows.
                Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(),
                        dimensions.getMaxRows(), dimensions.getMinRows());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
            }
        }
        return encodeWithScale(encoder, contents, errorCorrectionLevel, width, height, margin);
    }

    /**
     * Encodes the contents and scales the matrix to fit the requested size.
     */
    private static BitMatrix encodeWithScale(PDF417 encoder, String contents,
                                                int errorCorrectionLevel, int width, int height, int margin)
            throws WriterException {
        // Must run before getBarcodeMatrix, which reads the matrix this call builds.
        encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
        // Trial render at x scale 1 and y scale 4, so each row is four modules tall; it is used to
        // decide rotation and scale, and is the output when no larger scale fits.
        byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        boolean rotated = false;
        // Rotates when "taller than wide" differs between the request and the matrix, e.g. a
        // 20-row by 100-column trial with a request 100 wide and 400 tall: true versus false, so
        // it becomes 100 rows by 20 columns.
        if ((height > width) != (originalScale[0].length < originalScale.length)) {
            originalScale = rotateArray(originalScale); // rotate 90 degrees
            rotated = true;
        }
        // Largest whole factor that fits both axes: for that rotated 100x20 trial in 100x400,
        // scaleX is 100/20 = 5, scaleY is 400/100 = 4, so scale is 4.
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        int scale = Math.min(scaleX, scaleY);
        // Scale 0 (request smaller than the trial) or 1 renders the trial as is, so the output can
        // exceed the requested size.
        if (scale > 1) {
            // Rebuilt from the encoder with the 1:4 module ratio kept; it comes out unrotated, so
            // it is turned again when the trial was.
            byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
            if (rotated) {
                scaledMatrix = rotateArray(scaledMatrix);
            }
            return renderMatrix(scaledMatrix, margin);
        }
        return renderMatrix(originalScale, margin);
    }

    private static BitMatrix renderMatrix(byte[][] matrix, int margin) {
        // The margin pads all four sides: an 80-row by 400-column matrix with margin 30 gives a
        // BitMatrix 460 wide and 140 tall.
        int width = matrix[0].length + 2 * margin;
        int height = matrix.length + 2 * margin;
        BitMatrix output = new BitMatrix(width, height);
        output.clear();
        // Rows are written bottom-up: input row 0 lands on the last row above the bottom margin,
        // flipping the symbol vertically. Only cells equal to 1 are set; margins and other cells
        // stay unset.
        for (int inputY = 0, y = output.getHeight() - margin - 1; inputY < matrix.length; inputY++, y--) {
            byte[] inputRow = matrix[inputY];
            for (int x = 0; x < matrix[0].length; x++) {
                if (inputRow[x] == 1) {
                    output.set(x + margin, y);
                }
            }
        }
        return output;
    }

    private static byte[][] rotateArray(byte[][] bitarray) {
        // Rotates 90 degrees clockwise: an r by c array becomes c by r, and input row i becomes
        // output column r-1-i, so the first row ends up as the rightmost column.
        byte[][] temp = new byte[bitarray[0].length][bitarray.length];
        for (int ii = 0; ii < bitarray.length; ii++) {
            int inverseii = bitarray.length - ii - 1;
            for (int jj = 0; jj < bitarray[0].length; jj++) {
                temp[jj][inverseii] = bitarray[ii][jj];
            }
        }
        return temp;
    }
}
