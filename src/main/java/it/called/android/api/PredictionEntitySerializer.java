/*
 * Deserializes a prediction entity with an injected Gson. When the JSON's class array begins with
 * onetouchprediction, it parses the same properties object a second time as OneTouchProperties and
 * attaches it. The constructor injects itself, so mGson is set once construction ends.
 */
package it.called.android.api;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import it.called.android.Injection.Injector;
import it.called.android.models.OneTouchProperties;
import it.called.android.models.PredictionsResponse;

import java.lang.reflect.Type;

import javax.inject.Inject;

public class PredictionEntitySerializer implements JsonDeserializer<PredictionsResponse.PredictionEntity> {

    @Inject
    Gson mGson;

    public PredictionEntitySerializer() {
        Injector.inject(this);
    }

    @Override
    public PredictionsResponse.PredictionEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // The full entity is parsed first; for a one-touch entry, such as class
        // ["onetouchprediction"], the properties object is then read twice, once into the entity's
        // usual fields and once as OneTouchProperties.
        PredictionsResponse.PredictionEntity predictionEntity = mGson.fromJson(json, PredictionsResponse.PredictionEntity.class);

        if (json.getAsJsonObject().get("class") != null && json.getAsJsonObject().get("class").isJsonArray() &&
                json.getAsJsonObject().get("class").getAsJsonArray().get(0) != null &&
                json.getAsJsonObject().get("class").getAsJsonArray().get(0).getAsString().equals("onetouchprediction")) {
            JsonElement propertyElement = json.getAsJsonObject().get("properties");
            OneTouchProperties oneTouchProperties = mGson.fromJson(propertyElement, OneTouchProperties.class);
            predictionEntity.setOneTouchProperties(oneTouchProperties);
        }
        return predictionEntity;
    }
}
