// Stand-in Minecraft server for running Nortenia without Paper: event dispatch by reflection over the
// @EventHandler methods of registered listeners, and enabling and disabling the plugin.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.event.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

final class Events implements PluginManager {
    private record Handler(EventPriority priority, int order, Plugin plugin, Listener listener, Method method, boolean ignoreCancelled) { }

    private final HostServer server;
    /** By priority, LOWEST first, then in registration order. */
    private final List<Handler> handlers = new ArrayList<>();

    Events(HostServer server) {
        this.server = server;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(annotation.priority(), handlers.size(), plugin, listener, method, annotation.ignoreCancelled()));
        }
        handlers.sort(Comparator.comparing(Handler::priority).thenComparingInt(Handler::order));
    }

    /** A handler receives the events of its parameter's type and its subtypes. */
    @Override
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            if (handler.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                server.fail("could not pass " + event.getClass().getSimpleName() + " to " + handler.listener.getClass().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs onDisable, then drops the plugin's tasks and listeners. */
    void disable(JavaPlugin plugin) {
        try {
            plugin.setEnabled(false);
        } finally {
            server.scheduler.cancelTasks(plugin);
            handlers.removeIf(handler -> handler.plugin == plugin);
        }
    }
}
