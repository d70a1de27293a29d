/*
 * Gson exclusion strategy that keeps only fields carrying @SerializedName. getGson registers it
 * for both serialization and deserialization, so unannotated fields are neither written nor read.
 */
package es.norverex.android;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class OnlySerializedAnnotationGsonExclusion implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        SerializedName serializeName = f.getAnnotation(SerializedName.class);
        // Incluir field si es del SerializedName si es null, se excluye.
        return (serializeName == null);
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // No class is excluded as a whole; filtering happens field by field.
        return false;
    }

    public static Gson getGson() {
        OnlySerializedAnnotationGsonExclusion exclusion = new OnlySerializedAnnotationGsonExclusion();
        return new GsonBuilder().
                addDeserializationExclusionStrategy(exclusion).
                addSerializationExclusionStrategy(exclusion).
                create();
    }
}
