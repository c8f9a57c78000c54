/*
 * Collects values into one comma-separated text wrapped in parentheses. Each append method adds
 * its items, each followed by a comma, and build removes the last comma and adds the brackets. The
 * append methods return this, so calls chain onto one shared buffer, and a null input adds
 * nothing.
 */
package game.text;

import com.dorrefen.bk.model.habitat.AbstractModelObject;

import java.util.Collection;

class CsvBuilder {

    private final StringBuilder builder = new StringBuilder();

    public CsvBuilder appendIds(Iterable<? extends AbstractModelObject> modelObjects) {
        if (modelObjects != null) {
            for (AbstractModelObject modelObject : modelObjects) {
                builder.append(modelObject.getId()).append(',');
            }
        }
        return this;
    }

    public CsvBuilder appendAll(Collection<?> collection) {
        if (collection != null) {
            for (Object item : collection) {
                builder.append(item).append(',');
            }
        }
        return this;
    }

    public CsvBuilder appendFloats(float[] floats) {
        if (floats != null) {
            for (float number : floats) {
                builder.append(number).append(',');
            }
        }
        return this;
    }

    public CsvBuilder appendInts(int[] integers) {
        if (integers != null) {
            for (int integer : integers) {
                builder.append(integer).append(',');
            }
        }
        return this;
    }

    public CsvBuilder appendStrings(String[] strings) {
        if (strings != null) {
            for (String string : strings) {
                builder.append(string).append(',');
            }
        }
        return this;
    }

    /**
     * Cuts the trailing comma only when the buffer holds more than one character. If nothing was
     * appended, the result is "()"; ints 1 and 2 give "1,2," and then "(1,2)".
     */
    public String build() {
        int length = builder.length();
        if (length > 1) {
            builder.setLength(length - 1);
        }
        return '(' + builder.toString() + ')';
    }
}
