/*
 * Menu that opens the pregen and deletion sub-screens and sends stop, clear and continue actions
 * to the server. The three action buttons start inactive and only onSync changes them. The screen
 * sends a SyncRequestPacket at setup and every 40 ticks so that state stays current. Stop needs
 * running tasks, clearing needs queued tasks, and continuing needs queued tasks that are not
 * running.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import velrifen.base.impl.BasePregenScreen;
import velrifen.client.gui.commands.ExpansionDeletionScreen;
import velrifen.client.gui.commands.ExpansionGenScreen;
import velrifen.client.gui.commands.SimpleDeletionScreen;
import velrifen.client.gui.commands.SimpleGenScreen;
import velrifen.client.gui.commands.TaskListScreen;
import velrifen.common.networking.command.ActionPacket;
import velrifen.common.networking.command.SyncRequestPacket;

public class CommandScreen extends BasePregenScreen
{
	/**
	 * Holds the Stop, Delete Task List and Continue buttons, in that order, so onSync can toggle
	 * them by position.
	 */
	Button[] button = new Button[3];
	public CommandScreen() {
		super(Component.m_237113_("Commands"));
	}
	
	@Override
	protected void m_7856_() {
		super.m_7856_();
		registerButton(-40, 90, 80, 20, "Back", this::back);
		registerButton(-140, -80, 80, 20, "Simple Pregen", this::simpleGen);
		registerButton(-50, -80, 100, 20, "Pregen Expansion", this::expansionGen);
		registerButton(60, -80, 80, 20, "Pregen Tasks", this::genTasks);
		registerButton(-140, -50, 80, 20, "Simple Deletion", this::simpleDeletion);
		registerButton(-50, -50, 100, 20, "Expansion Deletion", this::expansionDeletion);
		registerButton(60, -50, 80, 20, "Delete Tasks", this::deletionTasks);
		button[0] = registerButton(-140, -20, 80, 20, "Stop Tasks", this::stopTasks);
		button[1] = registerButton(-50, -20, 100, 20, "Delete Task List", this::clearTasks);
		button[2] = registerButton(60, -20, 80, 20, "Continue Tasks", this::continueTasks);
		// They stay disabled until onSync has reported the task state, so no action can be sent
		// blind.
		button[0].f_93623_ = false;
		button[1].f_93623_ = false;
		button[2].f_93623_ = false;
		sendToServer(new SyncRequestPacket());
	}
	
	@Override
	public void m_86600_() {
		super.m_86600_();
		if(tick % 40 == 0) sendToServer(new SyncRequestPacket());
	}
	
	@Override
	public void m_6305_(PoseStack matrix, int mouseX, int mouseY, float partialTicks)
	{
		m_7333_(matrix);
		super.m_6305_(matrix, mouseX, mouseY, partialTicks);
		drawCenterText(matrix, "Pregen Command", 0, -99, 0xFFFFFFFF);
	}
	
	public void onSync(boolean running, boolean hasTasks) {
		button[0].f_93623_ = running;
		button[1].f_93623_ = hasTasks;
		// Continue is offered only when tasks exist and none run: running=false, hasTasks=true
		// enables Delete and Continue but not Stop.
		button[2].f_93623_ = !running && hasTasks;
	}
	
	private void stopTasks(Button b) {
		// Action codes pair as 0 for stop, 1 for clear and 2 for continue across these three
		// handlers.
		sendToServer(new ActionPacket(0));
	}
	
	private void clearTasks(Button b) {
		sendToServer(new ActionPacket(1));
	}
	
	private void continueTasks(Button b) {
		sendToServer(new ActionPacket(2));
	}
	
	private void back(Button button) {
		getMinecraft().m_91152_(new PregenScreen());
	}
	
	private void simpleGen(Button button) {
		getMinecraft().m_91152_(new SimpleGenScreen());
	}
	
	private void expansionGen(Button button) {
		getMinecraft().m_91152_(new ExpansionGenScreen());
	}
	
	private void genTasks(Button button) {
		// The first argument picks the list kind: 0 here for pregen tasks, 1 in deletionTasks for
		// deletion tasks.
		getMinecraft().m_91152_(new TaskListScreen(0, "Pregen Task List"));
	}
	
	private void simpleDeletion(Button button) {
		getMinecraft().m_91152_(new SimpleDeletionScreen());
	}

	private void expansionDeletion(Button button) {
		getMinecraft().m_91152_(new ExpansionDeletionScreen());
	}
	
	private void deletionTasks(Button button) {
		getMinecraft().m_91152_(new TaskListScreen(1, "Deletion Task List"));
	}
}
