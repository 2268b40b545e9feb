// Stand-in for Forge's event bus: synchronous delivery by the event's class and its superclasses.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Unlike Forge's bus, this one has no priorities, cancellation or generic-type filtering, and
 * register reads only public methods of the object's class, so passing a Class does not subscribe
 * its static methods.
 */
public class EventBus implements IEventBus {
    private final Map<Class<?>, List<Consumer<Event>>> listeners = new ConcurrentHashMap<>();

    @Override
    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            OnlyIn side = method.getAnnotation(OnlyIn.class);
            // Forge strips @OnlyIn members from the other side, so they never subscribe there.
            if (method.isAnnotationPresent(SubscribeEvent.class) && (side == null || side.value() == FMLEnvironment.dist)) {
                method.setAccessible(true);
                add(method.getParameterTypes()[0], event -> invoke(method, target, event));
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        add(TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()), (Consumer<Event>) listener);
    }

    @Override
    public void post(Event event) {
        for (Class<?> type = event.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Consumer<Event> listener : listeners.getOrDefault(type, List.of())) {
                listener.accept(event);
            }
        }
    }

    private void add(Class<?> type, Consumer<Event> listener) {
        listeners.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    private static void invoke(Method method, Object target, Event event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
