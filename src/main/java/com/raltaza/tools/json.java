package com.raltaza.tools;

import com.google.gson.Gson;

/**
 * One shared Gson for the whole app. A reply that does not fit the class makes Gson throw.
 */
public class json {
    private static final Gson gson = new Gson();

    public static Gson g() {
        return gson;
    }

    public static <T> T DeserializeObject(String res, Class<T> c) {
        return gson.fromJson(res, c);
    }

    public static String SerializeObject(Object o) {
        return gson.toJson(o);
    }
}
