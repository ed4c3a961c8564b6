// Stand-in for Paper's org.bukkit.event.Event: what the host hands to the listeners.
package org.bukkit.event;

public abstract class Event {
}
