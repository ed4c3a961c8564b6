// Stand-in for a Paper server's player: what the console host lets a player do and what it prints of what the player is told.
package standin;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;

final class HostPlayer implements Player {

    private final ConsoleHost host;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final Location location;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory enderChest = new Inventory(27);
    private final PersistentDataContainer data = new PersistentDataContainer();
    boolean sneaking;
    int exp;

    HostPlayer(ConsoleHost host, String name, boolean op, Location location) {
        this.host = host;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.op = op;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public void sendMessage(String message) {
        host.print("[" + name + "] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        host.print("[" + name + "] " + ConsoleHost.plain(message));
    }

    /** No permissions are granted here: the plugin's permissions are the operators'. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    @Override
    public void giveExp(int amount) {
        // Only a running total is kept; Paper also updates the level and progress.
        exp += amount;
    }

    /**
     * Does nothing here; Paper resends the inventory contents to the client.
     */
    @Override
    public void updateInventory() {}

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /**
     * The name is dropped here; Paper stores it on the entity.
     */
    @Override
    public void setCustomName(String customName) {}

    @Override
    public void setCustomNameVisible(boolean visible) {}
}
