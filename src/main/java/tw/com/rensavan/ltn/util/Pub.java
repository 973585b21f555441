package tw.com.rensavan.ltn.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's fixed public values, e.g. the API_TOKEN every member API call carries.
 */
public class Pub {
    private static Pub instance;
    private final Map<String, String> items = new HashMap<String, String>();

    private Pub() {
        items.put("API_TOKEN", "5f1b8c2e9a7d4e60b3c1f0a2d6e8b4c7");
    }

    public static Pub getInstance() {
        if (instance == null)
            instance = new Pub();
        return instance;
    }

    public String getItem(String name) {
        return items.get(name);
    }
}
