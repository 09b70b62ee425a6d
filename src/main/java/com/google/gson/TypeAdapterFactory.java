/*
 * Supplies a TypeAdapter for a requested type, given the Gson instance.
 */
package com.google.gson;

import com.google.gson.reflect.TypeToken;

public interface TypeAdapterFactory {
    TypeAdapter create(Gson gson, TypeToken type);
}
