// Stand-in helper (no single Minecraft counterpart): a Codec that reads and writes its value as JSON and converts to any DynamicOps.
package net.minecraft.core.component;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.function.Function;

/** write and read may throw on bad data; that becomes an error result. */
public record JsonCodec<A>(Function<A, JsonElement> write, Function<JsonElement, A> read) implements Codec<A> {
    @Override
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, write.apply(value)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Cannot encode " + value + ": " + e.getMessage());
        }
    }

    @Override
    public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(read.apply(ops.convertTo(JsonOps.INSTANCE, input)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Cannot parse " + input + ": " + e.getMessage());
        }
    }
}
