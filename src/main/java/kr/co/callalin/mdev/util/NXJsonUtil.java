/*
 * Wraps one lazily built Gson instance for converting objects to and from JSON text, plus a helper
 * that parses text into an org.json JSONObject. The shared Gson carries adapters so JSONObject
 * values can pass through it. Serializing turns the object's text into a map and serializes that
 * map; deserializing turns the element's text back into a JSONObject. In the helper and in both
 * adapters, a parse failure yields an empty object instead of an exception.
 */
package kr.co.callalin.mdev.util;

import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import kr.co.callalin.mdev.log.NXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NXJsonUtil 
{
    private static volatile Gson gson;
    
    public static String toJsonString(Object obj)
    {
        return sharedGson().toJson(obj); 
    }

    public static String toJsonString(Object obj, Type type)
    {
        return sharedGson().toJson(obj, type); 
    }
    
    public static <T> T fromObject(String json, Class<T> clazz)
    {
        return sharedGson().fromJson(json, clazz);
    }

    public static <T> T fromObject(String json, Type type)
    {
        return sharedGson().fromJson(json, type);
    }

    /**
     * Any exception while parsing, such as malformed text, is printed and replaced by an empty
     * JSONObject, so this never returns null.
     */
    public static JSONObject fromJsonString(String jsonString)
    {
        JSONObject result = null;

        try
        {
            result = new JSONObject(jsonString);
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            result = new JSONObject();
        }
        
        return result;
    }

    private static Gson sharedGson()
    {
        // Double-checked locking on the volatile field, so the builder runs at most once and later
        // calls reuse the same Gson.
        if (gson == null)
        {
            synchronized (NXJsonUtil.class)
            {
                if (gson == null)
                {
                    GsonBuilder builder = new GsonBuilder();
                    // A separate adapter object handles each direction for JSONObject: one for
                    // reading, one for writing.
                    builder.registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer());
                    builder.registerTypeAdapter(JSONObject.class, new JSONObjectSerializer());
                    gson = builder.create();
                }
            }
        }
        
        return gson;
    }
    
    static public class JSONObjectSerializer implements JsonSerializer<JSONObject>
    {
        // JSONObject 를 String 으로 변환한 다음 Map 으로 읽어들임.
        @Override
        public JsonElement serialize(JSONObject jsonObject, Type typeOfSrc, JsonSerializationContext context)
        {
            JsonElement element = null;
            try
            {
                String jsonStr = jsonObject.toString();
                NXLog.debug("jsonStr:" + jsonStr);
                // The TypeToken keeps the generic map type, so Gson reads the text into an
                // ArrayMap with String keys.
                Type type = new TypeToken<ArrayMap<String, Object>>()
                {}.getType();
                // A plain Gson without the custom adapters parses the text, and the resulting map
                // is serialized through the calling context. The JSONObject therefore appears as
                // an ordinary nested JSON object in the output.
                element = context.serialize(new Gson().fromJson(jsonStr, type));
            }
            catch (Exception e)
            {
                NXLog.error(e.toString());
                // On any failure an empty map is serialized, which gives {} in the output.
                element = context.serialize(new ArrayMap<String, Object>());
            }
            return element;
        }
    }
    
    static public class JSONObjectDeserializer implements JsonDeserializer<JSONObject>
    {
        // Json Element 를 String 으로 변환한 다음 Json 으로 읽어들임.
        @Override
        public JSONObject deserialize(final JsonElement jsonElement, final Type typeOfT, final JsonDeserializationContext context)
        {
            JSONObject jsonObj;
            try
            {
                // The element's own JSON text is parsed again by JSONObject.
                String jsonStr = jsonElement.toString();
                NXLog.debug("jsonElement.toString():" + jsonStr);
                jsonObj = new JSONObject(jsonStr);
            }
            catch (JSONException e)
            {
                NXLog.error(e.toString());
                // Only JSONException is caught. An element that is not a JSON object, such as an
                // array, a number or null, fails to parse and becomes an empty JSONObject.
                jsonObj = new JSONObject();
            }
            return jsonObj;
        }
    }
    
}
