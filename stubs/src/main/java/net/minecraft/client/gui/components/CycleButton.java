// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.components.CycleButton: a click steps to the next value and shows it after the name.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final String name;
    private final List<T> values;
    private int index;

    public CycleButton(int x, int y, int width, int height, String name, List<T> values) {
        super(x, y, width, height, Component.m_237113_(name + ": " + values.get(0)));
        this.name = name;
        this.values = values;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        index = (index + 1) % values.size();
        m_93666_(Component.m_237113_(name + ": " + values.get(index)));
    }
}
