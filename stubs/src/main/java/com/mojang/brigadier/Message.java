// Stand-in for brigadier's com.mojang.brigadier.Message: a message with a plain string form.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
