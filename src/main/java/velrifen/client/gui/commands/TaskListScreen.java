/*
 * Asks the server for the list given by index at init and on each refresh, and onTasksReceived
 * replaces the task list and the set of active names. offset and move page through the list,
 * clamped to size - 9. Rendering turns on a Remove button only for filled rows and draws each
 * task's name, with an active marker, above its description.
 */
package velrifen.client.gui.commands;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import velrifen.base.impl.BasePregenScreen;
import velrifen.client.gui.CommandScreen;
import velrifen.common.base.IBaseTask;
import velrifen.common.networking.command.RemoveTaskPacket;
import velrifen.common.networking.command.TaskListRequest;

/**
 * Shows the stored tasks of one list (0 pregen, 1 deletion), nine rows per page, with the active
 * ones in green. The list is refreshed from the server every 40 ticks.
 */
public class TaskListScreen extends BasePregenScreen
{
	int index;
	String name;
	List<IBaseTask<?>> tasks = new ObjectArrayList<>();
	/**
	 * An empty immutable set until the first reply; it is replaced, never changed in place.
	 */
	Set<String> active = Set.of();
	int offset = 0;
	Button[] buttonArray = new Button[9];
	
	public TaskListScreen(int index, String name) {
		super(Component.m_237113_(name));
		this.index = index;
		this.name = name;
	}
	
	@Override
	protected void m_7856_() {
		super.m_7856_();
		sendToServer(new TaskListRequest(index));
		registerButton(-30, 82, 60, 14, "Back", b -> getMinecraft().m_91152_(new CommandScreen()));
		registerButton(116, -91, 14, 14, "-", b -> move(-1));
		registerButton(131, -91, 14, 14, "+", b -> move(1));
		int yOffset = -75;
		for(int i = 0;i<9;i++) {
			int row = i;
			// The task is looked up at click time from offset + row, so the button follows paging;
			// only the name is sent.
			buttonArray[i] = registerButton(95, yOffset, 50, 16, "Remove", b -> sendToServer(new RemoveTaskPacket(index, tasks.get(offset + row).getName())));
			yOffset += 17;
		}
	}
	
	private void move(int shift) {
		// With 15 tasks the largest offset is 6; with nine or fewer it stays 0.
		offset = Mth.m_14045_(offset + shift, 0, Math.max(0, tasks.size() - 9));
	}
	
	@Override
	public void m_86600_() {
		super.m_86600_();
		if(tick % 40 == 0) sendToServer(new TaskListRequest(index));
	}
	
	@Override
	public void m_6305_(PoseStack matrix, int mouseX, int mouseY, float partialTicks) {
		for(int i = 0;i<9;i++) {
			// Row i has a button only while offset + i is below the task count.
			buttonArray[i].f_93624_ = offset + i < tasks.size();
		}
		m_7333_(matrix);
		drawRectangle(matrix, 150, 100, 0, 0, 0xFFC6C6C6, false);
		drawRectangle(matrix, 145, 76, 0, 1, 0xFF8B8B8B, true);
		for(int i = 0;i<8;i++) {
			m_93154_(matrix, centerX - 145, centerX + 144, -59 + 17 * i + centerY, 0xFF373737);
		}
		super.m_6305_(matrix, mouseX, mouseY, partialTicks);
		drawCenterText(matrix, name, 4, -99, 0x404040);
		drawLeftText(matrix, offset + "/" + Math.max(0, tasks.size() - 9), 114, -85, 0x404040);
		int startY = -75;
		for(int i = 0;i + offset < tasks.size() && i < 9;i++) {
			IBaseTask<?> task = tasks.get(offset + i);
			// Active tasks are matched by name.
			boolean running = active.contains(task.getName());
			drawText(matrix, (running ? ChatFormatting.GREEN + "[Active] " : "") + task.getName(), -144, startY, 0x404040);
			// The description is drawn on a second line, 8 px below the name.
			drawText(matrix, convertText(task.getTaskDescription()), -144, startY + 8, 0x404040);
			startY += 17;
		}
	}
	
	@Override
	public boolean m_6050_(double x, double y, double scroll) {
		int dir = (int)scroll;
		if(dir != 0) {
			move(-dir);
			return true;
		}
		return false;
	}
	
	/**
	 * Serves the answers of both lists; replies for the other list are ignored.
	 */
	public void onTasksReceived(int index, List<? extends IBaseTask<?>> tasks, Set<String> active) {
		if(index != this.index) return;
		this.tasks.clear();
		this.tasks.addAll(tasks);
		this.active = active;
		// Clamps again after the list shrinks: offset 6 with a list that drops from 15 to 12 tasks
		// becomes 3.
		move(0);
	}
}
