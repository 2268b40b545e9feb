// Stand-in for Forge's net.minecraftforge.api.distmarker.OnlyIn: a marker; the event bus skips subscribers of the other side.
package net.minecraftforge.api.distmarker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OnlyIn {
    Dist value();
}
