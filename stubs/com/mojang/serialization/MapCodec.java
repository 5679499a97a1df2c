// Stand-in of DataFixerUpper's MapCodec (DFU is not served here): decodes a value from the fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /** Makes the value from the other fields of its JSON object (the stand-in reads data files with gson). */
    public abstract A decode(JsonObject fields);

    /** A codec that reads no field and makes a fresh value each time. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject fields) { return value.get(); }
        };
    }
}
