// Stand-in for the server API (see README).
package org.bukkit.event;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface EventHandler {

    EventPriority priority();
}
