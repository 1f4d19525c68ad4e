// Stand-in for Brigadier's ArgumentType: reads one argument's value from the command text.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Lacks Brigadier's listSuggestions and getExamples.
 */
public interface ArgumentType<T> {
    /** Reads the value at the reader's cursor and leaves the cursor after it. */
    T parse(StringReader reader) throws CommandSyntaxException;
}
