package com.atlassian.adf.gson;

import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.parser.AdfParser;
import com.atlassian.adf.parser.JsonParser;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.annotations.PublicApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.util.Map;

/**
 * {@link com.atlassian.adf.parser.AdfParser} using the {@link com.google.gson.Gson} library.
 * <p>
 * Will convert to and from Json-Strings, ensuring that any unexpected Json-Fields in the Json-String are preserved on
 * any later calls to {@link #marshall(Doc)}.
 */
@PublicApi
public class AdfGson implements AdfParser<String>
{
    /**
     * Integral JSON numbers become Long and others Double, so a value such as 3 round-trips as 3
     * rather than 3.0, which Gson's default Double policy would produce.
     */
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final JsonParser jsonParser = new GsonJsonParser();

    public JsonParser jsonParser()
    {
        return jsonParser;
    }

    /**
     * Alternative parser using JsonObject type rather than converting to/from a String.
     * <p>
     * Useful to avoid having to parse a potentially large String for cases where you already have a JsonObject.
     *
     * @return an AdfParser using JsonObject as underlying type
     */
    public AdfParser<JsonObject> useJsonObject()
    {
        return new UseJsonObject();
    }

    @SuppressWarnings("unchecked")
    @Override
    public String marshall(Doc doc)
    {
        Map<String, ?> map = doc.toMap();
        return jsonParser.toJson(map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Doc unmarshall(String json)
    {
        Map<String, ?> map = jsonParser.fromJson(json);
        return Doc.parse(map);
    }

    /**
     * Inner class so it shares the outer Gson instance and its number policy; JSON handled as a
     * tree or as a String converts identically.
     */
    private class UseJsonObject implements AdfParser<JsonObject>
    {
        public JsonParser jsonParser()
        {
            return AdfGson.this.jsonParser;
        }

        @Override
        public JsonObject marshall(Doc doc)
        {
            Map<String, ?> map = doc.toMap();
            return gson.toJsonTree(map).getAsJsonObject();
        }

        @Override
        public Doc unmarshall(JsonObject json)
        {
            Map<String, ?> map = gson.fromJson(json, FieldMap.class);
            return Doc.parse(map);
        }
    }

    private class GsonJsonParser implements JsonParser
    {
        @Override
        public String toJson(Map<String, ?> map)
        {
            return gson.toJson(map);
        }

        @Override
        public Map<String, ?> fromJson(String json)
        {
            // Uses the same target type as the JsonObject path, so both entry points hand
            // Doc.parse the same map structure.
            return gson.fromJson(json, FieldMap.class);
        }
    }
}
