/*
 * Parses JSON into the given class with one shared Gson, returning null when Gson reports a syntax
 * or type mismatch.
 */
package mi.tiktokloader.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        T bean = null;
        try {
            bean = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            //如果转换错误，类型转换不对，会导致异常。
            e.printStackTrace();
        }
        return bean;
    }
}
