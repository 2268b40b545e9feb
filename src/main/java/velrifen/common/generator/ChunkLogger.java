/*
 * Builds a status readout for a chunk generation run. Each enum constant appends one or two
 * bracketed, coloured segments about a ChunkProcessor to a shared MutableComponent, reading its
 * task, speed trackers, done counters and process state. The static helpers do the bracketing,
 * name formatting, byte-to-megabyte conversion and duration formatting.
 */
package velrifen.common.generator;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.time.DurationFormatUtils;

import velrifen.common.manager.IProcess;

public enum ChunkLogger
{
	/**
	 * Appends the task name and its shape name, the shape name run through toPascalCase.
	 */
	Task
			{
				@Override
				public void append(MutableComponent text, ChunkProcessor processor)
				{
					text.m_7220_(wrap(Component.m_237113_("Task Name: " + processor.getTaskName()).m_130940_(ChatFormatting.RED))).m_7220_(wrap(Component.m_237113_("Shape: " + toPascalCase(processor.getTask().getShapeName())).m_130940_(ChatFormatting.GOLD)));
				}
			}, World
	{
		@Override
		public void append(MutableComponent text, ChunkProcessor processor)
		{
			// The trailing space separates this segment from the task-type segment appended next.
			text.m_7220_(wrap(Component.m_237113_("World: " + toPascalCase(processor.getTask().getDimension().m_135782_().m_135815_())).m_130940_(ChatFormatting.GREEN))).m_130946_(" ");
			text.m_7220_(wrap(Component.m_237113_("Task Type: " + processor.process.getTaskType()).m_130940_(ChatFormatting.DARK_AQUA)));
		}
	}, TaskInfo
	{
		@Override
		public void append(MutableComponent text, ChunkProcessor processor)
		{
			// Shows the last sampled main and light speeds against the process's total chunk
			// count.
			text.m_7220_(wrap(Component.m_237113_("Task (Main : Light/Total) (" + IProcess.FORMAT.format(processor.gen_speed.getLastValue()) + " : " + IProcess.FORMAT.format(processor.light_speed.getLastValue()) + ") / " + IProcess.FORMAT.format(processor.process.getTotalChunks())).m_130940_(ChatFormatting.BLUE)));
		}
	}, ProcessingSpeed
	{
		@Override
		public void append(MutableComponent text, ChunkProcessor processor)
		{
			// A speed reads 0 once its queue is idle, and for the main queue only when the process
			// is also done, so stale totals are not shown.
			text.m_7220_(wrap(Component.m_237113_("Speed (Main | Light): " + ItemStack.f_41584_.format((processor.mainQueue.isNotWorking() && processor.process.isDone()) ? 0D : processor.gen_speed.getTotalValue()) + " Chunks/t | " + ItemStack.f_41584_.format(processor.lightQueue.isNotWorking() ? 0D : processor.light_speed.getTotalValue()) + " Chunks/t").m_130940_(ChatFormatting.AQUA)));
		}
	}, LoadedFiles
	{
		@Override
		public void append(MutableComponent text, ChunkProcessor processor)
		{
			if (processor.process.hasLithium())
				text.m_7220_(wrap(Component.m_237113_("Loaded (Chunks | RegionFiles | POI): " + processor.process.getLoadedChunks() + " | " + processor.process.getActiveRegionFiles() + " | " + processor.process.getPointsOfInterest()).m_130940_(ChatFormatting.GOLD)));
			else
				text.m_7220_(wrap(Component.m_237113_("Loaded (Chunks | RegionFiles | POI): " + processor.process.getLoadedChunks() + " | " + processor.process.getActiveRegionFiles() + " | " + processor.process.getPointsOfInterest()).m_130940_(ChatFormatting.GOLD)));
		}
	}, ExpectedTime
	{
		@Override
		public void append(MutableComponent text, ChunkProcessor processor)
		{
			long total = processor.process.getTotalChunks();
			// Remaining chunks divided by chunks-per-tick gives ticks, truncated to long, then 50
			// ms per tick; e.g. total 1000, done 400, speed 2.0 gives 300 ticks, 15000 ms.
			long normalLeft = (long) ((total - processor.normalDone) / processor.gen_speed.getTotalValue()) * 50L;
			long lightLeft = (long) ((total - processor.lightDone) / processor.light_speed.getTotalValue()) * 50L;
			text.m_7220_(wrap(Component.m_237113_("Time Left (Main | Light), Running: " + getTime(normalLeft) + " | " + getTime(lightLeft) + ", " + processor.getTime()).m_130940_(ChatFormatting.GREEN)));
		}
	}, RamUsage
	{
		@Override
		public void append(MutableComponent text, ChunkProcessor processor)
		{
			text.m_7220_(wrap(Component.m_237113_("Ram Usage: " + toMB(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + " MB / " + toMB(Runtime.getRuntime().maxMemory()) + " MB").m_130940_(ChatFormatting.LIGHT_PURPLE)));
			text.m_7220_(wrap(Component.m_237113_("Ticks: " + processor.process.getWorld().m_183326_().m_183574_() + " | " + processor.process.getWorld().m_183324_().m_183574_()).m_130940_(ChatFormatting.BLUE)));
		}
	};
	
	/**
	 * Encloses a segment as "[" + text + "]" so consecutive segments stay visually separate.
	 */
	public static MutableComponent wrap(MutableComponent text)
	{
		return Component.m_237113_("[").m_7220_(text).m_130946_("]");
	}
	
	protected String getTime(long time)
	{
		// Math.abs makes a negative estimate, such as when done exceeds total, print as a positive
		// duration.
		return DurationFormatUtils.formatDuration(Math.abs(time), "HH:mm:ss");
	}
	
	/**
	 * Default does nothing; each constant overrides it with its own segments.
	 */
	public void append(MutableComponent text, ChunkProcessor processor)
	{
	}
	
	public static String toPascalCase(String input)
	{
		StringBuilder builder = new StringBuilder();
		
		// Underscores and hyphens become word breaks, so "the_nether" yields "The Nether", spaces
		// kept between words.
		for (String string : input.replaceAll("_", " ").replaceAll("-", " ").split(" "))
			builder.append(firstLetterUppercase(string)).append(" ");
		
		// Drops the single trailing space added after the last word; empty input yields an empty
		// string.
		return builder.substring(0, builder.length() - 1);
	}
	
	public static long toMB(long bytes)
	{
		// Shifting by 20 divides by 1,048,576, truncating toward zero.
		return bytes >> 20;
	}
	
	public static String firstLetterUppercase(String string)
	{
		if (string == null || string.isEmpty())
			return string;
		
		String str = Character.toString(string.charAt(0));
		return string.replaceFirst(str, str.toUpperCase());
	}
}
