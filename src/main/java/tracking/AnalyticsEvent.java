package tracking;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An event handed to the analytics trackers. Purchase-funnel events carry a type code and
 * attributes and are made with {@link Builder}; counted events carry a name and a count.
 */
public class AnalyticsEvent {

    private final int type;
    private final String name;
    private final int count;
    private final Map<String, Object> attributes;

    public AnalyticsEvent(String name) {
        this(name, 1);
    }

    public AnalyticsEvent(String name, int count) {
        // Counted events have no purchase-funnel type.
        this(-1, name, count, Collections.<String, Object>emptyMap());
    }

    private AnalyticsEvent(int type, String name, int count, Map<String, Object> attributes) {
        this.type = type;
        this.name = name;
        this.count = count;
        this.attributes = attributes;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return "AnalyticsEvent{type=" + type + ", name=" + name + ", count=" + count
                + ", attributes=" + attributes + '}';
    }

    /**
     * Collects the attributes of a purchase-funnel event of one type.
     */
    public static class Builder {

        private final int type;
        private final Map<String, Object> attributes = new HashMap<>();

        private Builder(int type) {
            this.type = type;
        }

        public static Builder create(int type) {
            return new Builder(type);
        }

        public Builder put(String key, Object value) {
            attributes.put(key, value);
            return this;
        }

        public AnalyticsEvent build() {
            return new AnalyticsEvent(type, null, 1, Collections.unmodifiableMap(new HashMap<>(attributes)));
        }
    }
}
