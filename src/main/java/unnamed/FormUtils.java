/*
 * Serializes an object through Gson into a JSON tree and flattens its top-level members into a
 * URL-encoded form body, with primitives as their plain text and nested values as JSON text.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单编码
 */
public class FormUtils {

    /**
     * Turns the object's fields into "key=value&..." (UTF-8 URL-encoded). Null fields are left
     * out; a field holding an object or array is sent as its JSON text.
     */
    public static String toFormString(Object data) {
        // getAsJsonObject throws IllegalStateException when data does not serialize to a JSON
        // object, for example a string, an array or null.
        JsonObject json = new Gson().toJsonTree(data).getAsJsonObject();
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                continue;
            }
            // getAsString drops the JSON quotes, so the string "a b" is sent as a+b; toString
            // would keep the quotes.
            String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
            // The separator goes only between pairs, so skipped nulls leave no stray '&', and an
            // object with only null fields yields "".
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(encode(entry.getKey())).append('=').append(encode(text));
        }
        return form.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this branch should not run; it is rethrown
            // unchecked so callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
