// Stand-in for Minecraft 1.19.2's net.minecraft.commands.synchronization.ArgumentTypeInfos: argument infos by their type's class.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;

import java.util.HashMap;
import java.util.Map;

public class ArgumentTypeInfos {
    private static final Map<Class<?>, Object> BY_CLASS = new HashMap<>();

    public static <A extends ArgumentType<?>, I> I registerByClass(Class<A> type, I info) {
        BY_CLASS.put(type, info);
        return info;
    }
}
