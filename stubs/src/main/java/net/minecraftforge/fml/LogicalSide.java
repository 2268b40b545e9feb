// Stand-in for FML's net.minecraftforge.fml.LogicalSide: the side a tick runs on.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
