package app.net.parse;

import android.util.Pair;

import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the {@code actions} parameter of the batch requests: a text property list keyed by the
 * id of a habitat (or region) that maps each verb ({@code start}, {@code finish},
 * {@code speedup}, {@code immediate}) to the array of its values, for example
 * {@code {12={start=(301,302);};}}.
 */
public class ActionDictionaryBuilder {

    private final Map<Integer, Map<String, List<Object>>> actions = new LinkedHashMap<>();

    /**
     * Adds the values under the verb of the given id; values added before for the same id and verb
     * are kept.
     */
    public ActionDictionaryBuilder addAction(int id, String verb, Object... values) {
        Map<String, List<Object>> verbs = actions.get(id);
        if (verbs == null) {
            verbs = new LinkedHashMap<>();
            actions.put(id, verbs);
        }
        List<Object> list = verbs.get(verb);
        if (list == null) {
            list = new ArrayList<>();
            verbs.put(verb, list);
        }
        if (values != null) {
            for (Object value : values) {
                list.add(value);
            }
        }
        return this;
    }

    public boolean isEmpty() {
        return actions.isEmpty();
    }

    public String build() {
        return build(actions);
    }

    /**
     * Writes any map as a text property list: a habitat key is written as its id, a pair as a
     * one-entry dictionary, a collection or an array as an array, a map as a dictionary.
     */
    public String build(Map map) {
        StringBuilder sb = new StringBuilder();
        appendValue(sb, map);
        return sb.toString();
    }

    private static void appendValue(StringBuilder sb, Object value) {
        if (value instanceof Map) {
            sb.append('{');
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                appendValue(sb, entry.getKey());
                sb.append('=');
                appendValue(sb, entry.getValue());
                sb.append(';');
            }
            sb.append('}');
        } else if (value instanceof Pair) {
            Pair pair = (Pair) value;
            sb.append('{');
            appendValue(sb, pair.first);
            sb.append('=');
            appendValue(sb, pair.second);
            sb.append(";}");
        } else if (value instanceof Collection) {
            appendArray(sb, ((Collection) value).toArray());
        } else if (value instanceof Object[]) {
            appendArray(sb, (Object[]) value);
        } else if (value instanceof PublicHabitat) {
            sb.append(((PublicHabitat) value).getId2());
        } else {
            sb.append(value);
        }
    }

    private static void appendArray(StringBuilder sb, Object[] values) {
        sb.append('(');
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            appendValue(sb, values[i]);
        }
        sb.append(')');
    }
}
