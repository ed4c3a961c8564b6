/*
 * Locates an item-matching object exposed by the ProgressionAPI plugin purely through reflection,
 * then answers whether an ItemStack matches an identity string. detect() must run first. It checks
 * that the plugin is enabled, tries each candidate service class through the Bukkit
 * ServicesManager, then each candidate getter on the plugin instance. It then binds up to two
 * methods on whatever object it found. matches() calls the bound boolean matcher, or compares the
 * bound ID getter's result, and answers false whenever detection failed or a call throws.
 */
package de.branotor.progressionquest.hook;

import de.branotor.progressionquest.Main;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Optionaler Bridge zu {@code ProgressionAPI}.
 * <p>
 * Der Resolver wird per Reflection gesucht (Bukkit ServicesManager oder Getter am
 * ProgressionAPI-Plugin), damit keine Build-Abhängigkeit entsteht.
 * Falls kein Resolver verfügbar ist, fällt ProgressionQuest auf lokales
 * PDC-/CMD-Matching zurück.
 * <p>
 * Zweck: Prüfen, ob ein ItemStack zu einer Item-Identity passt
 * (z. B. team.halloween.dragon_scale).
 */
public final class ProgressionApiItemResolver {

    /**
     * Used only for its logger, to report the outcome of detect().
     */
    private final Main plugin;

    /**
     * True only after the last detect() bound at least one of the two methods; matches() returns
     * false while it is false.
     */
    private boolean available = false;

    /**
     * The object found by detect(); both bound methods are invoked on it as the receiver.
     */
    private Object resolver = null;
    /**
     * A public method taking an ItemStack and a String-compatible argument and returning boolean
     * or Boolean; matches() prefers it.
     */
    private Method mMatchBoolean = null;

    /**
     * A public method taking one ItemStack and returning String, used for an ID comparison when no
     * matcher is bound or the matcher throws.
     */
    private Method mGetId = null;

    // Kandidaten für Dienst-Klassen (ProgressionAPI)
    private static final String[] SERVICE_CLASS_CANDIDATES = {
            "de.branotor.progressionapi.item.ItemIdentityService",
            "de.branotor.progressionapi.item.ItemResolver",
            "de.branotor.progressionapi.item.ItemIdentityResolver",
            "de.branotor.progressionapi.item.ItemService",
            "de.branotor.progressionapi.items.ItemResolver",
            "de.branotor.progressionapi.items.ItemIdentityResolver",
            "de.branotor.progressionapi.items.ItemService"
    };

    // Kandidaten für Main-getter (ProgressionAPI)
    private static final String[] MAIN_GETTER_CANDIDATES = {
            "getItemResolver",
            "getItemResolverService",
            "getItemService",
            "getItemIdentityResolver",
            "getItemIdentityService"
    };

    public ProgressionApiItemResolver(Main plugin) {
        this.plugin = plugin;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Resets all state first, so a repeated call never keeps a binding from an earlier run.
     */
    public void detect() {
        available = false;
        resolver = null;
        mMatchBoolean = null;
        mGetId = null;

        // 1) ProgressionAPI anwesend?
        try {
            Plugin api = Bukkit.getPluginManager().getPlugin("ProgressionAPI");
            // A missing or disabled plugin ends detection with nothing bound, while an exception
            // from the lookup itself is swallowed and the search continues.
            if (api == null || !api.isEnabled()) {
                this.plugin.getLogger()
                        .warning("ProgressionAPI not found/enabled (unexpected) - item resolver bridge disabled.");
                return;
            }
        } catch (Exception e) {
            // Fehler bei der Plugin-Abfrage ignorieren und trotzdem weiter suchen
        }

        // 2) Service via Bukkit ServicesManager suchen
        for (String cn : SERVICE_CLASS_CANDIDATES) {
            // Candidates are tried in array order and the first registered provider wins, even if
            // it later turns out to expose no usable method.
            Object svc = tryLoadService(cn);
            if (svc != null) {
                this.resolver = svc;
                break;
            }
        }

        // 3) Fallback: ProgressionAPI#getItemResolver() o. ä.
        if (this.resolver == null) {
            try {
                Plugin api = Bukkit.getPluginManager().getPlugin("ProgressionAPI");
                if (api != null) {
                    for (String methodName : MAIN_GETTER_CANDIDATES) {
                        try {
                            // getMethod only finds public no-argument methods, so any other getter
                            // shape lands in the ignored exception and the next name is tried.
                            Method m = api.getClass().getMethod(methodName);
                            Object v = m.invoke(api);
                            if (v != null) {
                                this.resolver = v;
                                break;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Neither the ServicesManager nor any getter produced an object, so nothing is bound and
        // matches() will always return false.
        if (this.resolver == null) {
            this.available = false;
            this.plugin.getLogger()
                    .info("ProgressionAPI item resolver not detected - quests will use local CMD/PDC matching only.");
            return;
        }

        // 4) Methoden mappen
        Class<?> rc = this.resolver.getClass();

        // Bool-Match Kandidaten: (ItemStack, String)
        for (Method m : rc.getMethods()) {
            // Accepts methods whose first parameter is ItemStack or a subtype and whose second can
            // receive a String, such as String, CharSequence or Object.
            if (m.getReturnType() != boolean.class && m.getReturnType() != Boolean.class)
                continue;
            if (m.getParameterCount() != 2)
                continue;
            if (!ItemStack.class.isAssignableFrom(m.getParameterTypes()[0]))
                continue;
            if (!m.getParameterTypes()[1].isAssignableFrom(String.class))
                continue;

            String name = m.getName().toLowerCase();
            // A name hint picks the matcher among signature matches; getMethods() returns methods
            // in no defined order, so with several hinted methods the choice is not fixed.
            if (name.contains("match") || name.contains("isitem") || name.contains("has")) {
                this.mMatchBoolean = m;
                break;
            }
        }
        // Without a hinted name, the first method of the right shape is taken, whatever it is
        // called.
        if (this.mMatchBoolean == null) {
            // Generischer Fallback: erster (ItemStack,String)->boolean
            for (Method m : rc.getMethods()) {
                if (m.getReturnType() != boolean.class && m.getReturnType() != Boolean.class)
                    continue;
                if (m.getParameterCount() != 2)
                    continue;
                if (!ItemStack.class.isAssignableFrom(m.getParameterTypes()[0]))
                    continue;
                if (!m.getParameterTypes()[1].isAssignableFrom(String.class))
                    continue;
                this.mMatchBoolean = m;
                break;
            }
        }

        // ID-Resolver Kandidaten: (ItemStack)->String
        for (Method m : rc.getMethods()) {
            // Only an exact String return type qualifies here, unlike the matcher, which also
            // accepts boxed Boolean.
            if (m.getReturnType() != String.class)
                continue;
            if (m.getParameterCount() != 1)
                continue;
            if (!ItemStack.class.isAssignableFrom(m.getParameterTypes()[0]))
                continue;
            String name = m.getName().toLowerCase();
            // Any name containing "id" qualifies, for example getItemId.
            if (name.contains("id") || name.contains("identity")) {
                this.mGetId = m;
                break;
            }
        }
        if (this.mGetId == null) {
            for (Method m : rc.getMethods()) {
                if (m.getReturnType() != String.class)
                    continue;
                if (m.getParameterCount() != 1)
                    continue;
                if (!ItemStack.class.isAssignableFrom(m.getParameterTypes()[0]))
                    continue;
                this.mGetId = m;
                break;
            }
        }

        // Detection succeeds when either path is bound; matches() picks between them on each call.
        this.available = (this.mMatchBoolean != null) || (this.mGetId != null);
        if (this.available) {
            this.plugin.getLogger()
                    .info("ProgressionAPI item resolver bridge enabled: " + this.resolver.getClass().getName());
        } else {
            this.plugin.getLogger()
                    .warning("ProgressionAPI resolver found but no usable method detected: "
                            + this.resolver.getClass().getName());
        }
    }

    /**
     * Prueft, ob ein ItemStack zu einer expliziten Item-Identity passt.
     * Beispiel identityId: "team.halloween.dragon_scale"
     */
    public boolean matches(ItemStack stack, String id) {
        // These guards return false without calling the resolver when setup is missing, the stack
        // is null, or the id is null or blank.
        if (!this.available || this.resolver == null)
            return false;
        if (stack == null)
            return false;
        if (id == null || id.isBlank())
            return false;

        // Bevorzugt: bool matcher
        try {
            if (this.mMatchBoolean != null) {
                Object r = this.mMatchBoolean.invoke(this.resolver, stack, id);
                // A non-Boolean result answers false without trying the ID path; only an exception
                // from this call falls through to the ID comparison.
                if (r instanceof Boolean b)
                    return b;
                return false;
            }
        } catch (Exception ignored) {
        }

        // Fallback: getItemId(stack) == id
        try {
            if (this.mGetId == null)
                return false;
            Object r = this.mGetId.invoke(this.resolver, stack);
            if (!(r instanceof String s))
                return false;
            // Comparison ignores case: a resolved "Team.Halloween.Dragon_Scale" matches the id
            // "team.halloween.dragon_scale".
            return s.equalsIgnoreCase(id);
        } catch (Exception e) {
            return false;
        }
    }

    private Object tryLoadService(String className) {
        try {
            // A class that cannot be loaded and a type with no registered provider both yield
            // null, so detect() moves on to the next candidate.
            Class<?> c = Class.forName(className);
            return Bukkit.getServicesManager().load(c);
        } catch (Exception ignored) {
            return null;
        }
    }
}
