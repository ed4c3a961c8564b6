/*
 * Turns a free-text loot list into a map from material plus optional cmd number to amount, and
 * turns such a map back into one sorted line of text. parseToMap splits the text into entries,
 * splits each entry into tokens, checks the material and numbers and merges repeated keys; one bad
 * entry rejects the whole input by returning null. normalize orders the keys and writes each as
 * its LootKey token followed by the amount, in a form parseToMap accepts again.
 */
package de.branotor.progressionquest.gameplay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;

public final class LootParser {
    private LootParser() {}

    /**
     * Record equality covers both fields, so the same material with different cmd values, or with
     * and without cmd, gives separate map keys.
     */
    public record LootKey(Material material, Integer cmd) {
        public String token() {
            if (material == null) return "?";
            if (cmd == null) return material.name();
            return material.name() + " cmd=" + cmd;
        }
    }

    /**
     * Parst einen Loot-String in eine Map.
     * Unterstütztes Format pro Eintrag:
     *   "MATERIAL amount"
     *   "MATERIAL cmd=VALUE amount" (auch "MATERIAL:cmd=VALUE amount")
     *
     * Wendet 3456/Eintrag Cap an. Ungültige Einträge => null (Input ungültig).
     * Leerer String (nach trim) => leere Map.
     */
    public static Map<LootKey, Integer> parseToMap(String raw) {
        if (raw == null) return null;
        String in = raw.trim();
        if (in.isEmpty()) return Map.of();

        // The lazy quantifier splits on each separator character alone, so "STONE 1,,DIRT 2"
        // yields an empty middle entry, which the loop skips.
        String[] entries = in.split("[\\n,;|]+?");
        Map<LootKey, Integer> out = new LinkedHashMap<>();

        for (String entryRaw : entries) {
            String entry = entryRaw == null ? "" : entryRaw.trim();
            if (entry.isEmpty()) continue;

            // Allow tokens like "SPAWNER:cmd=32404 1" by splitting on whitespace and colon
            List<String> parts = new ArrayList<>();
            for (String p : entry.split("\\s+")) {
                if (p == null) continue;
                String tok = p.trim();
                if (tok.isEmpty()) continue;

                int colon = tok.indexOf(':');
                // Splits only when the colon has text on both sides: "DIAMOND:cmd=5" becomes
                // DIAMOND and cmd=5, while a leading or trailing colon keeps the token whole.
                if (colon > 0 && colon < tok.length() - 1) {
                    String left = tok.substring(0, colon).trim();
                    String right = tok.substring(colon + 1).trim();
                    if (!left.isEmpty()) parts.add(left);
                    if (!right.isEmpty()) parts.add(right);
                } else {
                    parts.add(tok);
                }
            }

            if (parts.isEmpty()) continue;

            String matToken = parts.get(0);
            Material mat = Material.matchMaterial(matToken.toUpperCase(Locale.ROOT));
            // Only the first token is read as the material; an unknown name or an air type rejects
            // the whole input.
            if (mat == null || mat.isAir()) return null;

            Integer cmd = null;
            Integer amt = null;

            for (int i = 1; i < parts.size(); i++) {
                String t = parts.get(i);
                if (t == null || t.isBlank()) continue;

                // Matched case-insensitively, so CMD=7 works too; an empty, non-numeric,
                // out-of-int-range or negative value rejects the input, while 0 is allowed.
                if (t.regionMatches(true, 0, "cmd=", 0, 4)) {
                    String n = t.substring(4).trim();
                    try {
                        cmd = Integer.parseInt(n);
                    } catch (Exception ignored) {
                        return null;
                    }
                    if (cmd < 0) return null;
                    continue;
                }

                // Only the first plain number counts as the amount; later plain tokens are never
                // parsed, so "STONE 5 abc" gives 5.
                if (amt == null) {
                    try {
                        amt = Integer.parseInt(t);
                    } catch (Exception ignored) {
                        return null;
                    }
                }
            }

            int amount = (amt == null) ? 1 : amt;
            if (amount <= 0) return null;

            // Server-Schutz: max 3456 pro angegebener Kombination
            amount = Math.min(3456, amount);

            LootKey key = new LootKey(mat, cmd);
            // The cap applies per entry before merging, so "STONE 3456, STONE 10" totals 3466 for
            // STONE; keys keep the order in which they first appeared.
            out.put(key, out.getOrDefault(key, 0) + amount);
        }

        return out;
    }

    /**
     * Normalisiert/sortiert Map in einen stabilen String.
     * Sortierung: Material Name, dann cmd (null zuerst, dann niedrigstes cmd).
     */
    public static String normalize(Map<LootKey, Integer> map) {
        if (map == null || map.isEmpty()) return "";
        List<Map.Entry<LootKey, Integer>> entries = new ArrayList<>(map.entrySet());
        entries.sort((a, b) -> {
            LootKey ka = a.getKey();
            LootKey kb = b.getKey();
            String ma = (ka == null || ka.material() == null) ? "" : ka.material().name();
            String mb = (kb == null || kb.material() == null) ? "" : kb.material().name();
            int c = ma.compareToIgnoreCase(mb);
            if (c != 0) return c;

            Integer ca = (ka == null) ? null : ka.cmd();
            Integer cb = (kb == null) ? null : kb.cmd();
            if (ca == null && cb == null) return 0;
            // Keys without cmd sort before any cmd key of the same material, so a map of DIAMOND
            // to 2 and DIAMOND cmd=5 to 10 becomes "DIAMOND 2, DIAMOND cmd=5 10".
            if (ca == null) return -1;
            if (cb == null) return 1;
            return Integer.compare(ca, cb);
        });

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<LootKey, Integer> e : entries) {
            LootKey key = e.getKey();
            // Entries with a null key, null material, or null or non-positive amount are left out,
            // and the comma is written only between entries that are kept.
            if (key == null || key.material() == null) continue;
            int amt = (e.getValue() == null) ? 0 : e.getValue();
            if (amt <= 0) continue;
            if (!first) sb.append(", ");
            first = false;
            sb.append(key.token()).append(' ').append(amt);
        }
        return sb.toString();
    }
}
