// Stand-in for the Paper server that loads ProgressionQuest: a console program doing the server's part. It loads the
// plugin from its jar (or classes folder) as a server does, enables the ProgressionNPC stand-in first, and runs one
// action a line: player, /command, say, sneak, click, give, inv, tab, console, stop.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class ConsoleHost implements Server, PluginManager, ServicesManager, BukkitScheduler {

    private record HandlerMethod(EventPriority priority, Class<?> event, Method method, Listener listener) {}

    private record Registration(Class<?> service, Object provider, Plugin plugin) {}

    private final File root;
    private final PrintStream out;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<HandlerMethod> handlers = new ArrayList<>();
    private final List<Registration> services = new ArrayList<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Map<String, HostPlayer> players = new LinkedHashMap<>();
    private final List<String> printed = new ArrayList<>();
    private final World world = (location, item) -> print("[world] dropped " + describe(item));
    private final de.branotor.progressionnpc.Main npcPlugin = new de.branotor.progressionnpc.Main();
    private final Thread mainThread = Thread.currentThread();
    private HostPlayer current;

    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print("[console] " + message); }
        public void sendMessage(Component message) { print("[console] " + plain(message)); }
        public boolean hasPermission(String permission) { return true; }
        public boolean isOp() { return true; }
    };

    public ConsoleHost(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
        Logger log = Logger.getLogger("");
        for (Handler h : log.getHandlers()) log.removeHandler(h);
        log.addHandler(new Handler() {
            public void publish(LogRecord r) { print("[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + r.getMessage()); }
            public void flush() {}
            public void close() {}
        });
    }

    public static void main(String[] args) throws Exception {
        ConsoleHost host = new ConsoleHost(new File("."), System.out);
        host.load(new File(args.length > 0 ? args[0] : "target/ProgressionQuest-1.0.jar"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) host.run(line);
        host.stop();
    }

    /** Enables the ProgressionNPC stand-in, then the plugin of the jar or classes folder, as its plugin.yml says. */
    public void load(File jar) throws Exception {
        enable(npcPlugin, "ProgressionNPC", List.of());
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Object commands = description.get("commands");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        enable(plugin, (String) description.get("name"),
                commands instanceof Map<?, ?> m ? m.keySet().stream().map(String::valueOf).toList() : List.of());
        drainTasks();
    }

    private void enable(JavaPlugin plugin, String name, List<String> commands) {
        plugin.init(name, new File(root, "plugins/" + name), commands);
        plugins.put(name, plugin);
        print("[INFO] Enabling " + name);
        plugin.setEnabled(true);
    }

    /** Disables the plugins, the last enabled first. */
    public void stop() {
        List<JavaPlugin> list = new ArrayList<>(plugins.values());
        for (int i = list.size() - 1; i >= 0; i--) list.get(i).setEnabled(false);
    }

    /** Runs one action line and returns what it printed. */
    public List<String> run(String line) {
        printed.clear();
        out.println("> " + line);
        String[] words = line.trim().split("\\s+");
        String rest = line.stripLeading().substring(words[0].length()).stripLeading();
        if (words[0].equals("player") && words.length > 1) {
            current = players.computeIfAbsent(words[1], n -> {
                print(n + " joined the game");
                return new HostPlayer(this, n, words.length > 2 && words[2].equals("op"), new Location(world, players.size() * 5, 64, 0));
            });
        } else if (words[0].equals("console")) {
            dispatchCommand(console, rest);
        } else if (current == null) {
            print("[host] no player yet: player <name> [op]");
        } else if (line.trim().startsWith("/")) {
            dispatchCommand(current, line.trim().substring(1));
        } else if (words[0].equals("say")) {
            // as on the server, the chat event runs on a thread of its own
            AsyncChatEvent chat = new AsyncChatEvent(current, Component.text(rest.trim()));
            Thread chatThread = new Thread(() -> callEvent(chat), "Async Chat Thread");
            chatThread.start();
            try {
                chatThread.join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            if (!chat.isCancelled()) print("<" + current.getName() + "> " + rest.trim());
        } else if (words[0].equals("sneak")) {
            current.sneaking = rest.trim().equals("on");
        } else if (words[0].equals("click")) {
            click(rest.trim());
        } else if (words[0].equals("give")) {
            give(words);
        } else if (words[0].equals("inv")) {
            printInventory();
        } else if (words[0].equals("tab")) {
            String[] parts = rest.replaceFirst("^/", "").split(" ", -1);
            PluginCommand command = command(parts[0]);
            List<String> options = command == null ? List.of()
                    : command.tabComplete(current, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            print("[tab] " + String.join(" ", options));
        } else {
            print("[host] unknown action: " + line);
        }
        drainTasks();
        return new ArrayList<>(printed);
    }

    private void click(String npcId) {
        Entity entity;
        try {
            entity = npcPlugin.getNpcManager().getSpawnedEntity(Integer.parseInt(npcId)).orElse(null);
        } catch (NumberFormatException ex) {
            entity = null;
        }
        if (entity == null) print("[host] no NPC " + npcId);
        else callEvent(new PlayerInteractEntityEvent(current, entity, EquipmentSlot.HAND));
    }

    private void give(String[] words) {
        Material material = words.length > 1 ? Material.matchMaterial(words[1]) : null;
        if (material == null) {
            print("[host] give <MATERIAL> [amount] [cmd=N]");
            return;
        }
        ItemStack item = new ItemStack(material, 1);
        for (int i = 2; i < words.length; i++) {
            if (words[i].startsWith("cmd=")) {
                ItemMeta meta = item.getItemMeta();
                meta.setCustomModelData(Integer.parseInt(words[i].substring(4)));
                item.setItemMeta(meta);
            } else {
                item.setAmount(Integer.parseInt(words[i]));
            }
        }
        current.getInventory().addItem(item).values().forEach(r -> world.dropItemNaturally(current.getLocation(), r));
    }

    private void printInventory() {
        ItemStack[] inventory = current.getInventory().getContents();
        ItemStack[] ender = current.getEnderChest().getContents();
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] != null) print("[inv " + i + "] " + describe(inventory[i]));
        }
        for (int i = 0; i < ender.length; i++) {
            if (ender[i] != null) print("[ender " + i + "] " + describe(ender[i]));
        }
        print("[xp] " + current.exp);
    }

    private static String describe(ItemStack item) {
        StringBuilder sb = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasCustomModelData()) sb.append(" cmd=").append(meta.getCustomModelData());
        if (meta instanceof BookMeta book && book.getTitle() != null) {
            sb.append(" '").append(book.getTitle()).append("'");
            List<String> pages = book.getPages();
            for (int p = 0; p < pages.size(); p++) sb.append("\n  page ").append(p + 1).append(": ").append(pages.get(p).replace("\n", " | "));
        }
        return sb.toString();
    }

    /** Prints a line with the colour codes removed. */
    void print(String line) {
        String text = line.replaceAll("\u00A7.", "");
        printed.addAll(Arrays.asList(text.split("\n")));
        out.println(text);
    }

    static String plain(Component component) {
        ClickEvent click = component.clickEvent();
        return PlainTextComponentSerializer.plainText().serialize(component)
                + (click == null ? "" : " [click: " + click.value() + "]");
    }

    private void drainTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    private PluginCommand command(String label) {
        for (JavaPlugin plugin : plugins.values()) {
            PluginCommand command = plugin.getCommand(label.toLowerCase());
            if (command != null && plugin.isEnabled()) return command;
        }
        return null;
    }

    // ---- Server ----

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ");
        PluginCommand command = command(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    // ---- PluginManager ----

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, where Bukkit also registers handler methods that
        // the listener class declares as private or protected.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                // The ignoreCancelled flag is not kept, so a handler marked with it still runs for
                // cancelled events, unlike Bukkit.
                handlers.add(new HandlerMethod(h.priority(), m.getParameterTypes()[0], m, listener));
            }
        }
        handlers.sort(Comparator.comparing(HandlerMethod::priority));
    }

    /** Hands the event to each listener of its type, the lowest priority first. */
    public void callEvent(Event event) {
        // Unlike Bukkit, this does not check that an asynchronous event is called off the main
        // thread or a synchronous one on it.
        for (HandlerMethod h : new ArrayList<>(handlers)) {
            if (!h.event().isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                print("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to " + h.listener().getClass().getSimpleName() + ": " + cause);
            }
        }
    }

    // ---- ServicesManager ----

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // The priority is ignored, so load returns the earliest registration for a service, where
        // Bukkit returns the provider with the highest priority.
        services.add(new Registration(service, provider, plugin));
    }

    @Override
    public void unregisterAll(Plugin plugin) {
        services.removeIf(r -> r.plugin() == plugin);
    }

    @Override
    public <T> T load(Class<T> service) {
        return services.stream().filter(r -> r.service() == service)
                .map(r -> service.cast(r.provider())).findFirst().orElse(null);
    }

    // ---- BukkitScheduler ----

    @Override
    public void runTask(Plugin plugin, Runnable task) {
        // Unlike Bukkit's next server tick, a queued task runs only when drainTasks is called,
        // which happens at the end of load and of each action line.
        tasks.add(task);
    }
}
