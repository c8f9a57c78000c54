package requests;

import java.util.HashMap;
import java.util.Map;

/**
 * A ranking query sent as QueryAction/{query name} (NetworkApi.queryRequest): the parameters put
 * here are posted with it. Each kind of ranking names its own query.
 */
public abstract class RankQueryRequest {

    private final Map<String, Object> parameters = new HashMap<>();

    public abstract String getQueryName();

    public RankQueryRequest put(String key, Object value) {
        parameters.put(key, String.valueOf(value)); // sent as form values (UrlUtils reads strings)
        return this;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
