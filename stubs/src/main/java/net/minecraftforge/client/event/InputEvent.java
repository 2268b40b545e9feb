// Stand-in for Forge's net.minecraftforge.client.event.InputEvent: posted after a key changes; the mod reads its key mappings.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class Key extends InputEvent {
    }
}
