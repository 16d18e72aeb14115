// Stand-in for brigadier's DynamicCommandExceptionType: makes exceptions whose message is built from one value.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

import java.util.function.Function;

public class DynamicCommandExceptionType {
    private final Function<Object, Message> function;

    public DynamicCommandExceptionType(Function<Object, Message> function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object argument) {
        // Unlike in brigadier, the exception keeps no reference back to this type, so it offers no
        // getType.
        return new CommandSyntaxException(function.apply(argument), null, -1);
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object argument) {
        return new CommandSyntaxException(function.apply(argument), reader.getString(), reader.getCursor());
    }
}
