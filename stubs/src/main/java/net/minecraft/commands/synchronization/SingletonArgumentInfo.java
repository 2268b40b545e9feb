// Stand-in for Minecraft 1.19.2's net.minecraft.commands.synchronization.SingletonArgumentInfo: the info of an argument type without settings.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;

import java.util.function.Supplier;

public class SingletonArgumentInfo<A extends ArgumentType<?>> {
    private final Supplier<A> constructor;

    private SingletonArgumentInfo(Supplier<A> constructor) {
        this.constructor = constructor;
    }

    public static <T extends ArgumentType<?>> SingletonArgumentInfo<T> m_235451_(Supplier<T> constructor) {
        return new SingletonArgumentInfo<>(constructor);
    }
}
