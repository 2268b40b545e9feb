// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.ItemStack: only its number format.
package net.minecraft.world.item;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ItemStack {
    public static final DecimalFormat f_41584_ = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
}
