/*
 * Lets Gson write and read a polymorphic base type by tagging each JSON object with a type label.
 * Build it with of, chain registerSubtype for every concrete class, then register it with a
 * GsonBuilder. create hands Gson an adapter only for the exact base type, and that adapter leaves
 * the real field work to Gson's own adapter for each subtype.
 */
package com.dranomex.weblogger.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gson factory for a polymorphic base type: on write each object gets an extra JSON field
 * (typeFieldName) holding the label of its registered subtype (by default the simple class name);
 * on read that field selects the subtype to build. Used for the lists of configurations saved in
 * the .cfgd files.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

	private final Class<?> baseType;
	private final String typeFieldName;
	/**
	 * The two maps are filled together and always mirror each other; iteration order follows
	 * registration.
	 */
	private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
	private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

	private RuntimeTypeAdapterFactory(Class<?> baseType, String typeFieldName) {
		if (baseType == null || typeFieldName == null) {
			throw new NullPointerException();
		}
		this.baseType = baseType;
		this.typeFieldName = typeFieldName;
	}

	public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
		return new RuntimeTypeAdapterFactory<T>(baseType, typeFieldName);
	}

	/**
	 * Registers a subtype under its simple class name.
	 */
	public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> subtype) {
		// The label is the simple name, so two classes named alike in different packages cannot
		// both be registered; returning this allows chained calls.
		String label = subtype.getSimpleName();
		if (subtypeToLabel.containsKey(subtype) || labelToSubtype.containsKey(label)) {
			throw new IllegalArgumentException("subtype and label must be unique: " + subtype.getName());
		}
		labelToSubtype.put(label, subtype);
		subtypeToLabel.put(subtype, label);
		return this;
	}

	@Override
	public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
		// Only the exact base type matches; a field declared as a subtype gets Gson's normal
		// adapter and no label, and returning null lets Gson try its other factories.
		if (type.getRawType() != baseType) {
			return null;
		}
		final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);
		final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
		final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
		for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
			// getDelegateAdapter skips this factory, which avoids endless recursion when a subtype
			// is the base type itself; the delegates are fixed here, so subtypes registered after
			// Gson creates this adapter are not seen.
			TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
			labelToDelegate.put(entry.getKey(), delegate);
			subtypeToDelegate.put(entry.getValue(), delegate);
		}

		return new TypeAdapter<R>() {
			@Override
			@SuppressWarnings("unchecked")
			public R read(JsonReader in) throws IOException {
				if (in.peek() == JsonToken.NULL) {
					in.nextNull();
					return null;
				}
				JsonElement element = jsonElementAdapter.read(in);
				if (!element.isJsonObject()) {
					throw new JsonParseException("cannot deserialize " + baseType + ": expected a JSON object");
				}
				// Removing the label leaves only the subtype's own fields for the delegate; with
				// field name "type", {"type":"A","x":1} gives label A and the delegate reads
				// {"x":1}.
				JsonElement labelElement = element.getAsJsonObject().remove(typeFieldName);
				if (labelElement == null) {
					throw new JsonParseException("cannot deserialize " + baseType
							+ " because it does not define a field named " + typeFieldName);
				}
				String label = labelElement.getAsString();
				TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
				if (delegate == null) {
					throw new JsonParseException("cannot deserialize " + baseType + " subtype named " + label
							+ "; did you forget to register a subtype?");
				}
				return delegate.fromJsonTree(element);
			}

			@Override
			@SuppressWarnings("unchecked")
			public void write(JsonWriter out, R value) throws IOException {
				if (value == null) {
					out.nullValue();
					return;
				}
				Class<?> srcType = value.getClass();
				// Lookup is by exact runtime class, so an instance of an unregistered subclass of
				// a registered subtype is rejected.
				String label = subtypeToLabel.get(srcType);
				TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
				if (delegate == null) {
					throw new JsonParseException("cannot serialize " + srcType.getName()
							+ "; did you forget to register a subtype?");
				}
				JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
				if (jsonObject.has(typeFieldName)) {
					throw new JsonParseException("cannot serialize " + srcType.getName()
							+ " because it already defines a field named " + typeFieldName);
				}
				// A new object is built so the label comes first, ahead of the subtype's fields,
				// e.g. {"type":"A","x":1}.
				JsonObject withLabel = new JsonObject();
				withLabel.add(typeFieldName, new JsonPrimitive(label));
				for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
					withLabel.add(e.getKey(), e.getValue());
				}
				jsonElementAdapter.write(out, withLabel);
			}
		}.nullSafe();
	}
}
