package com.torlerel.hisenseplus.home.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtil {

    /**
     * Maps a JSON array to a list of beans by field name. The list is mutable: callers add to it.
     */
    public static <T> List<T> stringToList(String json, Class<T> cls) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
