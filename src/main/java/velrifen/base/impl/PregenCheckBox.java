/*
 * A button that keeps a checked flag and flips it on every m_5691_ before running its press
 * handler. Its background row depends on hover and checked state, and its label is shortened with
 * "..." when it is too wide.
 */
package velrifen.base.impl;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.ScreenUtils;
import net.minecraftforge.client.gui.widget.ExtendedButton;

public class PregenCheckBox extends ExtendedButton {

    /**
     * The constructor overwrites this initial value.
     */
    boolean isChecked = false;

    public PregenCheckBox(int xPos, int yPos, int width, int height, String text, boolean isChecked, Button.OnPress handler) {
        super(xPos, yPos, width, height, Component.m_237113_(text), handler);
        this.isChecked = isChecked;
    }

    @Override
    public void m_5691_() {
        // The flag flips before super, so the press handler already sees the new state.
        this.isChecked = !this.isChecked;
        super.m_5691_();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public void m_6303_(PoseStack matrix, int mouseX, int mouseY, float partial) {
        if (this.f_93624_) {
            Minecraft mc = Minecraft.m_91087_();
            // Hover is recomputed on each render from the bounds, with the right and bottom edges
            // exclusive.
            this.f_93622_ = mouseX >= this.f_93620_ && mouseY >= this.f_93621_ && mouseX < this.f_93620_ + this.f_93618_ && mouseY < this.f_93621_ + this.f_93619_;
            int hoverState = this.m_7202_(this.f_93622_);
            // The texture row is 46 + hoverState * 20: 46 when checked, 66 when unchecked and 86
            // when hovered.
            ScreenUtils.blitWithBorder(matrix, f_93617_, this.f_93620_, this.f_93621_, 0, 46 + hoverState * 20, this.f_93618_, this.f_93619_, 200, 20, 2, 3, 2, 2, this.m_93252_());
            this.m_7906_(matrix, mc, mouseX, mouseY);
            // A non-zero packedFGColor always wins. Otherwise the color is the inactive one when
            // f_93623_ is false, the hover one when hovered, and the default otherwise.
            int color = 14737632;
            if (packedFGColor != 0) {
                color = packedFGColor;
            } else if (!this.f_93623_) {
                color = 10526880;
            } else if (this.f_93622_) {
                color = 16777120;
            }

            Component buttonText = this.m_6035_();
            int strWidth = mc.f_91062_.m_92852_(buttonText);
            int ellipsisWidth = mc.f_91062_.m_92895_("...");
            // Shortens the label only when it is wider than the width minus 6 and also wider than
            // "...". With width 100 and a 9-pixel ellipsis, the label is cut to 85 pixels and
            // "..." is added.
            if (strWidth > this.f_93618_ - 6 && strWidth > ellipsisWidth)
                buttonText = Component.m_237113_(mc.f_91062_.m_92854_(buttonText, this.f_93618_ - 6 - ellipsisWidth).getString() + "...");

            // Vertical centering assumes the text is 8 pixels high.
            this.m_93215_(matrix, mc.f_91062_, buttonText, this.f_93620_ + this.f_93618_ / 2, this.f_93621_ + (this.f_93619_ - 8) / 2, color);
        }
    }

    /**
     * Returns 2 if the mouse is hovering over this button, otherwise 0 if it is checked and 1 if it is not.
     */
    protected int m_7202_(boolean hovered) {
        return hovered ? 2 : this.isChecked ? 0 : 1;
    }
}
