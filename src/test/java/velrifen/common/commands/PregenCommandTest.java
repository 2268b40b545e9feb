/*
 * Runs the pregen command on a server and checks its replies: the permission level, the life cycle
 * of stored and running tasks, case-insensitive arguments, stopping threaded tasks, benchmark
 * exclusivity and the retrogen feature list. Assertions read either the text that run returns or
 * the console text written after a recorded offset. Each test clears or stops the tasks it starts,
 * so the next one sees an empty task list.
 */
package velrifen.common.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.data.BuiltinRegistries;
import net.minecraft.world.level.Level;

import velrifen.PregenConfig;
import velrifen.ServerTest;
import velrifen.common.generator.tasks.BenchmarkTask;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.ServerManager;

class PregenCommandTest extends ServerTest {
    @Test
    void refusesSourcesBelowLevelThree() {
        // Only console text written after this offset is searched, so output from earlier commands
        // can't satisfy the check.
        int start = console().length();
        // A source built with permission level 2 gets no processor listing in reply.
        server.runCommand(new CommandSourceStack(server, 2, server, server.m_129783_(), null, "Player"), "pregen processors");
        assertFalse(console().substring(start).contains("CPU Count"));
        // The default run source passes, and the reply starts with the machine's available
        // processor count.
        assertTrue(run("pregen processors").contains("CPU Count: " + Runtime.getRuntime().availableProcessors() + ", ProcessorCount: "));
    }

    @Test
    void controlsStoredAndRunningTasks() throws Exception {
        assertTrue(run("pregen taskList gen").contains("Task List Empty"));
        run("pregen start gen radius a SQUARE 0 0 1");
        run("pregen start gen radius b SQUARE 0 0 20");
        tickUntil(() -> console().contains("Starting [a] Task"));
        // Task a is marked Active while b waits behind it in the list.
        assertTrue(run("pregen taskList gen").matches("(?s).*Name=a, .*\\]\\[Active\\]\\s+\\[Name=b, [^\\n]*\\]\\s*"));
        // Names match in any case: A finds task a.
        assertTrue(run("pregen pause A").contains("Pausing [a] Task"));
        // A second pause finds nothing more to pause.
        assertTrue(run("pregen pause").contains("No Tasks Paused"));
        assertTrue(run("pregen resume").contains("Resuming [a] Task"));
        assertTrue(run("pregen stop a").contains("Stopping [a] Task"));
        assertFalse(run("pregen taskList gen").contains("[Active]"));
        // Unknown names get refusal replies and change nothing.
        assertTrue(run("pregen stop nope").contains("No Tasks Paused"));
        assertTrue(run("pregen clear nope").contains("No Tasks Deleted"));
        assertTrue(run("pregen continue nope").contains("Nothing to continue"));
        // continue queues the stopped task a again.
        assertTrue(run("pregen continue a").contains("Prepairing [a] Task"));
        // the queued task starts when the first one finishes
        tickUntil(() -> console().contains("Starting [b] Task"));
        // With true, stopping b also deletes its stored task.
        assertTrue(run("pregen stop b true").contains("Deleted [1] Tasks"));
        run("pregen start gen radius e SQUARE 0 0 20 the_nether");
        // clear without a name deletes the stored tasks; only e is left by this point.
        assertTrue(run("pregen clear").contains("Deleted [1] Tasks"));
        assertTrue(run("pregen taskList gen").contains("Task List Empty"));
    }

    @Test
    void simpleArgumentsMatchTheTypeInAnyCase() {
        // The generation type is given in lower case and is stored as TERRAIN_ONLY.
        run("pregen start gen radius h SQUARE 0 0 1 minecraft:overworld terrain_only");
        assertTrue(run("pregen taskList gen").matches("(?s).*Name=h, [^\\n]*GenType=TERRAIN_ONLY, Type=Square,.*"));
        // fast matches no generation type in any case, so the task is refused.
        assertTrue(run("pregen start gen worldborder k minecraft:overworld fast").contains("Generation Type does not exist"));
        assertTrue(run("pregen clear").contains("Deleted [1] Tasks"));
    }

    @Test
    void stoppingAThreadedTaskKeepsIt() throws Exception {
        // Tasks run through the threaded scheduler while this flag is on; it is switched back off
        // at the end.
        PregenConfig.INSTANCE.threadScheduler.set(true);
        run("pregen start gen radius c SQUARE 0 0 30 the_end");
        tickUntil(() -> console().contains("Starting [c] Task"));
        // Pausing and then stopping without a name still keeps task c stored, as the list check
        // below shows.
        run("pregen pause");
        run("pregen stop");
        tickUntil(() -> !ServerManager.INSTANCE.isRunning());
        // removed while its queued regions still finish
        run("pregen start gen radius r SQUARE 100 100 30 the_end");
        tickUntil(() -> console().contains("Starting [r] Task"));
        // With true, r is deleted even though its queued regions may still be finishing.
        run("pregen stop r true");
        tickUntil(() -> !ServerManager.INSTANCE.isRunning());
        PregenConfig.INSTANCE.threadScheduler.set(false);
        // c survived its stop and is cleared now, while r is already gone.
        assertTrue(run("pregen taskList gen").contains("Name=c, "));
        assertTrue(run("pregen clear c").contains("Deleted [1] Tasks"));
    }

    @Test
    void benchmarkRunsAloneAndKeepsItsSize() throws Exception {
        // The benchmark's name is built from the dimension, and while it runs no other task is
        // accepted.
        assertTrue(run("pregen start benchmark small the_end").contains("Prepairing [Benchmark_the_end] Task"));
        assertTrue(run("pregen start gen radius d SQUARE 0 0 1").contains("Benchmark Running. Can not Run anything else in the meantime"));
        run("pregen stop");
        assertTrue(run("pregen taskList gen").contains("Task List Empty"));
        // A BenchmarkTask constructed with true keeps its size through saveTask and loadTask:
        // 40000.
        ITask small = ITask.loadTask(ITask.saveTask(new BenchmarkTask("e", Level.f_46428_, true)));
        assertEquals(40000L, small.getTaskSize());
    }

    @Test
    void retrogenSettingsTakeKnownFeaturesWhileNothingGenerates() throws Exception {
        // Takes the first id in the built-in registry read here, so the test adds an id that
        // surely exists.
        String id = BuiltinRegistries.f_123861_.m_6566_().iterator().next().toString();
        // An unknown id is ignored and the list stays empty.
        run("pregen retrogen add minecraft:no_such_feature");
        assertTrue(run("pregen retrogen show").contains("No Retrogen Features active"));
        assertTrue(run("pregen retrogen add " + id).contains("Added [" + id + "] to the Retrogensettings"));
        assertTrue(run("pregen retrogen show").contains("[1] Retrogen Features Enabled\n" + id));
        run("pregen start gen radius f SQUARE 0 0 20");
        // Once f is started the list is locked, until clear removes f.
        assertTrue(run("pregen retrogen remove " + id).contains("Retrogen Settings can not be changed while a Velrifen is Running"));
        run("pregen clear");
        assertTrue(run("pregen retrogen remove " + id).contains("Removed [" + id + "] from the Retrogensettings"));
    }
}
