/*
 * Wraps Gson's normal adapters so the JSON records type names, which lets values be read back
 * without knowing their static type. On write, strings go out untagged. Doubles, floats and other
 * primitives become a "typeName@json" string. Arrays get a trailing "@typeName" element, and
 * objects get a "@" member holding the type name. On read, the adapter peeks at the token, strips
 * the tag, resolves the tag through TypeNameRegistry and hands the rest to that type's delegate
 * adapter.
 */
package com.dorlavia.srmi.strategy;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import unnamed.TypeNameRegistry;
import com.google.gson.reflect.TypeToken;

public class SrmiTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public final <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        // The delegate is the adapter Gson would use without this factory, so writing the untagged
        // form does not re-enter this adapter at the top level.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonObject> objectAdapter = gson.getAdapter(JsonObject.class);
        final TypeAdapter<JsonArray> arrayAdapter = gson.getAdapter(JsonArray.class);

        // values are tagged with their type name, separated by "@"
        return new TypeAdapter<T>() {

            @Override
            public final void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }

                // A lenient writer is needed here because strict JSON rejects NaN and infinities.
                // A Double 1.5 is written as its type name, "@", then 1.5.
                if (value instanceof Double || value instanceof Float) {
                    StringWriter stringWriter = new StringWriter();
                    JsonWriter jsonWriter = new JsonWriter(stringWriter);
                    jsonWriter.setLenient(true);
                    delegate.write(jsonWriter, value);
                    out.value(typeNameOf(value) + "@" + stringWriter.toString());
                    return;
                }

                JsonElement tree = delegate.toJsonTree(value);
                if (tree instanceof JsonPrimitive) {
                    // Plain strings stay untagged. On read, any string without a known type prefix
                    // is treated as a string.
                    if (value instanceof String) {
                        out.value((String) value);
                    } else {
                        out.value(typeNameOf(value) + "@" + delegate.toJson(value));
                    }
                } else if (tree instanceof JsonArray) {
                    JsonArray treeArray = tree.getAsJsonArray();
                    // The tag is appended as the last element, so [1,2] becomes [1,2,"@" plus the
                    // type name].
                    String typeTag = "@" + typeNameOf(value);
                    treeArray.add(typeTag == null ? JsonNull.INSTANCE : new JsonPrimitive(typeTag));
                    arrayAdapter.write(out, treeArray);
                } else if (tree instanceof JsonObject) {
                    JsonObject treeObject = tree.getAsJsonObject();
                    String typeName = typeNameOf(value);
                    treeObject.add("@", typeName == null ? JsonNull.INSTANCE : new JsonPrimitive(typeName));
                    objectAdapter.write(out, treeObject);
                }
            }

            @Override
            public final T read(JsonReader in) throws IOException {
                switch (in.peek()) {
                    case BEGIN_ARRAY: {
                        // The last element is taken off as the tag. split("@")[1] is the text
                        // after the "@", so "@Foo" gives "Foo".
                        JsonArray array = arrayAdapter.read(in).getAsJsonArray();
                        int lastIndex = array.size() - 1;
                        String endString = array.remove(lastIndex).getAsString();

                        TypeToken<?> typeToken = TypeNameRegistry.INSTANCE.getTypeToken(endString.split("@")[1]);
                        return (T) gson.getDelegateAdapter(SrmiTypeAdapterFactory.this, typeToken).fromJsonTree(array);
                    }
                    case BEGIN_OBJECT: {
                        JsonObject jsonObject = objectAdapter.read(in).getAsJsonObject();
                        // The "@" member is removed first, so the target type's adapter never sees
                        // it.
                        JsonElement removed = jsonObject.remove("@");
                        return (T) adapterForTypeName(removed.getAsString()).fromJsonTree(jsonObject);
                    }
                    case STRING:
                        String string = in.nextString();
                        // A limit of 2 splits only at the first "@", so the JSON after it may
                        // itself contain "@".
                        String[] split = string.split("@", 2);
                        String typeName = null;
                        String json = null;
                        if (split.length > 1) {
                            typeName = split[0];
                            json = split[1];
                        }
                        if (typeName == null || !TypeNameRegistry.isKnownType(typeName)) {
                            // возможна коллизия!
                            typeName = "string";
                            json = new JsonPrimitive(string).toString();
                        }
                        TypeToken<?> typeToken = TypeNameRegistry.INSTANCE.getTypeToken(typeName);
                        TypeAdapter<?> typeAdapter = gson.getDelegateAdapter(SrmiTypeAdapterFactory.this, typeToken);
                        // Floats and doubles were written leniently, so they must be read
                        // leniently to accept NaN or Infinity.
                        if (typeToken.getRawType().equals(Double.class) || typeToken.getRawType().equals(Float.class)) {
                            StringReader stringReader = new StringReader(json);
                            JsonReader reader = new JsonReader(stringReader);
                            reader.setLenient(true);
                            return (T) typeAdapter.read(reader);
                        }
                        StringReader stringReader = new StringReader(json);
                        return (T) typeAdapter.read(new JsonReader(stringReader));
                    case NULL:
                        in.nextNull();
                        return null;
                }
                // Other tokens, such as numbers or booleans, are not consumed here and yield null.
                return null;
            }

            private TypeAdapter<?> adapterForTypeName(String typeName) {
                TypeToken<?> typeToken = TypeNameRegistry.INSTANCE.getTypeToken(typeName);
                return gson.getDelegateAdapter(SrmiTypeAdapterFactory.this, typeToken);
            }

            private String typeNameOf(Object value) {
                TypeNameRegistry registry = TypeNameRegistry.INSTANCE;
                if (value == null) {
                    return "null";
                }
                Class<?> valueClass = value.getClass();
                if (valueClass == null) {
                    return "null";
                }
                // When several registered supertypes match, the first one in the map's iteration
                // order wins.
                for (Map.Entry<Type, String> entry : registry.nameByType.entrySet()) {
                    if (((Class<?>) entry.getKey()).isAssignableFrom(valueClass)) {
                        return entry.getValue();
                    }
                }
                // Classes with no registered supertype fall back to their fully qualified class
                // name.
                return valueClass.getName();
            }
        };
    }
}
