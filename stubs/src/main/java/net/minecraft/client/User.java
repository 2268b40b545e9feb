// Stand-in for Minecraft 1.19.2's net.minecraft.client.User: the signed-in player's id, with no sign-in service behind it.
package net.minecraft.client;

public class User {
    private final String uuid;

    public User(String uuid) {
        this.uuid = uuid;
    }

    public String m_92545_() {
        return uuid;
    }
}
