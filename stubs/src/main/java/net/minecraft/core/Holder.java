// Stand-in for Minecraft 1.19.2's net.minecraft.core.Holder: a value, and its registered form that knows its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        public ResourceKey<T> m_205785_() {
            return key;
        }
    }
}
