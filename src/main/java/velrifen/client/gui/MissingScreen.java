/*
 * Tells the player the preview feature moved, offering one button that closes this screen and one
 * that opens an external page in the system browser. Initialising it turns off the info flag and
 * saves the config, which stops ClientHandler from adding its Preview button.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.net.MalformedURLException;
import java.net.URL;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;

import velrifen.PregenConfig;
import velrifen.base.impl.BasePregenScreen;

public class MissingScreen extends BasePregenScreen {
    public MissingScreen() {
        super(Component.m_237113_("Testing"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        registerSimpleButton(centerX - 120, centerY + 50, 120, 20,  "Go Back", (p) -> openOther());
        registerSimpleButton(centerX + 1, centerY + 50, 120, 20,  "Open Wiki", (p) -> openWiki());
        PregenConfig.INSTANCE.info.set(false);
        PregenConfig.INSTANCE.save();
    }

    private void openOther() {
        this.m_7379_();
    }

    private void openWiki() {
        try {
            Util.m_137581_().m_137650_(new URL("https://issues.example/chunk-velrifen"));
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void m_6305_(PoseStack matrix, int mouseX, int mouseY, float partial) {
        m_96626_(-1);
        super.m_6305_(matrix, mouseX, mouseY, partial);
        String[] texts = "The Seed Preview was removed and moved to another Mod\nOpen The wiki to find more information".split("\n");
        // Lines start 60 pixels above centre, and each following line sits lower by the font's
        // f_92712_.
        int y = -60;
        for(String s : texts) {
            m_93208_(matrix, f_96547_, s, centerX, centerY + y, 0xFFFFFFFF);
            y+=f_96547_.f_92712_;
        }
    }
}
