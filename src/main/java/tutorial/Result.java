/*
 * Wraps one value with a boolean flag, and three final nested subclasses choose the value type:
 * text, a habitat, or a tutorial tag. Result's constructors are private, so only these nested
 * classes can extend it. Text and habitat results always carry flag true; only a RegionResult can
 * be built with the flag cleared.
 */
package tutorial;

import com.dorrefen.bk.model.habitat.PublicHabitat;

public abstract class Result {

    private final Object value;
    private final boolean flag;

    private Result(Object value) {
        this(value, true);
    }

    private Result(Object value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Package-private; returns true only for a RegionResult created with flag false.
     */
    boolean isFlagClear() {
        return !this.flag;
    }

    public static final class TextResult extends Result {

        private TextResult(String s) {
            super(s);
        }

        public static TextResult create(String text) {
            return new TextResult(text);
        }

    }

    public static final class HabitatResult extends Result {

        public HabitatResult(PublicHabitat habitat) {
            super(habitat);
        }

    }

    public static final class RegionResult extends Result {

        public RegionResult(TutorialTag tag, boolean flag) {
            super(tag, flag);
        }

        public static Result.RegionResult createFlagged(TutorialTag tag) {
            return new Result.RegionResult(tag, true);
        }

        public static Result.RegionResult createWithFlag(TutorialTag tag, boolean value) {
            return new Result.RegionResult(tag, value);
        }

    }

}
