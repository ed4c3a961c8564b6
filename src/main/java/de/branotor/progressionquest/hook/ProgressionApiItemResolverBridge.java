package de.branotor.progressionquest.hook;

import java.lang.reflect.Method;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Optionaler Bridge zu {@code ProgressionAPI}, damit ProgressionQuest keine harte
 * Abhängigkeit auf andere Plugins hat, aber für das "Item-Identity"-Matching
 * dennoch von {@code ProgressionAPI}'s ItemResolver Anfragen beantworten kann.
 *
 * <p>Nutzung:
 * <ul>
 *   <li>Beim Start aufrufen: {@link #detect()}</li>
 *   <li>Beim Check: {@code bridge.matches(item, "team.halloween.dragon_scale")}</li>
 * </ul>
 *
 * <p>Fallback:
 * <ul>
 *   <li>Wenn ProgressionAPI nicht vorhanden ist, ist {@link #isAvailable()} false.</li>
 *   <li>Dann greift ProgressionQuest auf eigene Checks zurück (PDC/CMD).</li>
 * </ul>
 */
public final class ProgressionApiItemResolverBridge {

    private final Plugin plugin;

    private Object provider;
    private Method matchMethod;
    private boolean itemFirst;

    public ProgressionApiItemResolverBridge(Plugin plugin) {
        this.plugin = plugin;
    }

    public boolean isAvailable() {
        // Availability is derived from both fields, so a failed detect leaves it false.
        return provider != null && matchMethod != null;
    }

    /**
     * Re-runnable: this resets state and defaults the argument order to (item, id).
     */
    public void detect() {
        provider = null;
        matchMethod = null;
        itemFirst = true;

        // Erst prüfen, ob ProgressionAPI überhaupt vorhanden ist
        if (Bukkit.getPluginManager().getPlugin("ProgressionAPI") == null
                && Bukkit.getPluginManager().getPlugin("progressionAPI") == null
                && Bukkit.getPluginManager().getPlugin("ProgressionApi") == null) {
            // None of the three name spellings is registered, so nothing is searched and
            // isAvailable stays false.
            return;
        }

        String[] candidates = new String[] {
                "de.branotor.progressionapi.item.ItemResolver",
                "de.branotor.progressionapi.item.ItemIdentityResolver",
                "de.branotor.progressionapi.item.ItemIdentityService",
                "de.branotor.progressionapi.items.ItemResolver",
                "de.branotor.progressionapi.items.ItemIdentityResolver",
                "de.branotor.progressionapi.items.ItemIdentityService",
                "de.branotor.progressionapi.service.ItemResolver",
                "de.branotor.progressionapi.service.ItemIdentityService"
        };

        for (String cn : candidates) {
            try {
                // The class is loaded without initializing it, through this plugin's class loader.
                // A missing class throws, and the next candidate is tried.
                Class<?> clazz = Class.forName(cn, false, plugin.getClass().getClassLoader());
                Object svc = Bukkit.getServicesManager().load(clazz);
                if (svc == null) continue;

                // A registered service is only kept if it has a usable match method; otherwise the
                // search continues.
                Method m = findMatchMethod(svc.getClass());
                if (m == null) continue;

                provider = svc;
                matchMethod = m;
                return;
            } catch (Throwable ignored) {
                // Kandidat nicht verfügbar -> nächste
            }
        }
    }

    /**
     * Antwort von ProgressionAPI, ob das übergebene Item zur angefragten Identity passt.
     *
     * @param item der ItemStack aus dem Check
     * @param id z.B. team.halloween.dragon_scale
     */
    public boolean matches(ItemStack item, String id) {
        if (item == null || id == null || id.isBlank()) return false;
        if (!isAvailable()) return false;

        try {
            Object res;
            if (itemFirst) {
                res = matchMethod.invoke(provider, item, id);
            } else {
                res = matchMethod.invoke(provider, id, item);
            }
            // A null or non-Boolean result counts as no match.
            return (res instanceof Boolean b) && b;
        } catch (Throwable ignored) {
            // Throwable is caught, so errors raised by the other plugin also give false.
            return false;
        }
    }

    /**
     * Side effect: this sets itemFirst for the returned method, so matches passes arguments in the
     * order the found signature expects.
     */
    private Method findMatchMethod(Class<?> impl) {
        if (impl == null) return null;

        for (Method m : impl.getMethods()) {
            String n = m.getName().toLowerCase(Locale.ROOT);
            // Only these exact names are accepted, compared case-insensitively.
            if (!(n.equals("matches") || n.equals("ismatch") || n.equals("test"))) continue;

            if (!(m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) continue;

            Class<?>[] p = m.getParameterTypes();
            if (p.length != 2) continue;

            // (ItemStack, String)
            if (ItemStack.class.isAssignableFrom(p[0]) && String.class.isAssignableFrom(p[1])) {
                itemFirst = true;
                return m;
            }

            // (String, ItemStack)
            if (String.class.isAssignableFrom(p[0]) && ItemStack.class.isAssignableFrom(p[1])) {
                itemFirst = false;
                return m;
            }
        }

        return null;
    }
}
