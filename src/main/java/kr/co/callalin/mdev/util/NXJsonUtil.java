package kr.co.callalin.mdev.util;

import com.google.gson.b.a;
import com.google.gson.e;
import com.google.gson.f;
import com.google.gson.i;
import com.google.gson.j;
import com.google.gson.k;
import com.google.gson.o;
import com.google.gson.p;

import java.lang.reflect.Type;

import kr.co.callalin.mdev.log.NXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NXJsonUtil 
{
    private static e gson;
    
    public static String toJsonString(Object obj)
    {
        return sharedGson().b(obj); 
    }

    public static String toJsonString(Object obj, Type type)
    {
        return sharedGson().b(obj, type); 
    }
    
    public static <T> T fromObject(String json, Class<T> clazz)
    {
        return sharedGson().a(json, clazz);
    }

    public static <T> T fromObject(String json, Type type)
    {
        return sharedGson().a(json, type);
    }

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
            // Any parse failure yields an empty JSONObject rather than null, so callers cannot
            // tell bad input from an empty object.
            result = new JSONObject();
        }
        
        return result;
    }

    private static e sharedGson()
    {
        // Built once, lazily. Both JSONObject adapters must be registered before the instance is
        // built, or JSONObject fields will not pass through them.
        if (gson == null)
        {
            synchronized (NXJsonUtil.class)
            {
                if (gson == null)
                {
                    f builder = new f();
                    // Registered for JSONObject only; subclasses of JSONObject are not matched by
                    // these registrations.
                    builder.a(JSONObject.class, new JSONObjectDeserializer());
                    builder.a(JSONObject.class, new JSONObjectSerializer());
                    gson = builder.a();
                }
            }
        }
        
        return gson;
    }
    
    static public class JSONObjectSerializer implements p<JSONObject>
    {
        // JSONObject 를 String 으로 변환한 다음 Map 으로 읽어들임.
        @Override
        public k serialize(JSONObject jsonObject, Type typeOfSrc, o context)
        {
            k element = null;
            try
            {
                String jsonStr = jsonObject.toString();
                NXLog.debug("jsonStr:" + jsonStr);
                Type type = new a<android.support.v4.f.a<String, Object>>()
                {}.getType();
                // A fresh instance without the JSONObject adapters is used here, so nested
                // JSONObject values are read as plain data rather than re-entering this
                // serializer.
                element = context.a(new e().a(jsonStr, type));
            }
            catch (Exception e)
            {
                NXLog.error(e.toString());
                // Any failure, including a null JSONObject, serializes a newly constructed
                // instance instead of throwing.
                element = context.a(new android.support.v4.f.a<String, Object>());
            }
            return element;
        }
    }
    
    static public class JSONObjectDeserializer implements j<JSONObject>
    {
        // Json Element 를 String 으로 변환한 다음 Json 으로 읽어들임.
        @Override
        public JSONObject deserialize(final k jsonElement, final Type typeOfT, final i context)
        {
            JSONObject jsonObj;
            try
            {
                String str = jsonElement.toString();
                NXLog.debug("jsonElement.toString():" + str);
                jsonObj = new JSONObject(str);
            }
            catch (JSONException e)
            {
                NXLog.error(e.toString());
                // Only JSONException is caught; other exceptions from toString or parsing still
                // propagate to the caller.
                jsonObj = new JSONObject();
            }
            return jsonObj;
        }
    }
    
}
