/*
 * Gate screen returned in place of a requested screen when SupporterManager reports no supporter
 * status, showing a message and two buttons. openSupport hands back the requested screen itself
 * for supporters, so callers can open its result either way.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.net.MalformedURLException;
import java.net.URL;

import net.minecraft.Util;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import velrifen.base.impl.BasePregenScreen;
import velrifen.common.manager.SupporterManager;

public class SupportScreen extends BasePregenScreen
{
	public SupportScreen()
	{
		super(Component.m_237113_("Testing"));
	}
	
	public static Screen openSupport(Screen toOpen)
	{
		if(SupporterManager.isSupporter()) return toOpen;
		return new SupportScreen();
	}
	
	public boolean shouldCheck()
	{
		return false;
	}

	@Override
	protected void m_7856_()
	{
		super.m_7856_();
		this.registerSimpleButton(this.centerX - 120, this.centerY + 50, 120, 20, "Acknowledge", button -> openOther());
		this.registerSimpleButton(this.centerX + 1, this.centerY + 50, 120, 20, "Obtain Access", button -> openSupporter());
	}
	
	private void openOther()
	{
		m_7379_();
	}
	
	private void openSupporter()
	{
		try
		{
			Util.m_137581_().m_137650_(new URL("https://support.example/velrifen"));
		}
		catch(MalformedURLException e)
		{
			// A failed URL build is only printed to the error stream; the player sees nothing.
			e.printStackTrace();
		}
	}
	
	@Override
	public void m_6305_(PoseStack matrix, int mouseX, int mouseY, float partial)
	{
		this.m_96626_(-1);
		super.m_6305_(matrix, mouseX, mouseY, partial);
		int y = -60;
		// The text is split on newlines and drawn centred, 9 pixels apart from 60 above the
		// centre, so the empty lines leave gaps between paragraphs.
		for(String s : "The Following Feature you are trying to access,\nIs only accessible to Supporters.\n\n\n\nIf you have obtained access already:\n\nplease set the \"update-supporters\" to true and restart the game.".split("\n"))
		{
			m_93208_(matrix, this.f_96547_, s, this.centerX, y + this.centerY, -1);
			y += 9;
		}
	}
}
