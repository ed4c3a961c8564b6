/*
 * Drives the /pv NPC and dialogue commands as an operator and as a plain player. Each test checks
 * the chat replies, the NPC profile files under npcs/ and the NPC manager reached through the
 * bridge.
 */
package de.branotor.progressionquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import de.branotor.progressionnpc.NpcManager.NpcData;

/** J2 NPC management and J4 dialogue, with their error paths. */
class NpcCommandsTest extends HostTestBase {

    @Test
    void adminManagesNpcsThroughTheBridge() {
        // Makes Alex the acting player, as an operator; each later line acts as Alex until the
        // next player line.
        run("player Alex op");
        // The new NPC becomes Alex's selection, so the rename, look and anim lines after it need
        // no sneak-click.
        assertEquals(List.of("[Alex] [PV] NPC erstellt: #1 Bob (ausgewaehlt)"), run("/pv create Bob"));
        assertTrue(data("npcs/1.yml").isFile());

        run("/pv rename Bert", "/pv look on", "/pv anim on");
        NpcData npc = npcs().get(1).orElseThrow();
        assertEquals("Bert", npc.getName());
        assertTrue(npc.isLook());
        assertTrue(npc.isAnimations());
        assertEquals(List.of("[Alex] [PV] NPCs:", "[Alex] [PV] - #1 Bert"), run("/pv list"));

        // Cem, a new player, sneak-clicks NPC 1 to select it before tphere and anim off act on it;
        // tphere is expected to move the NPC to an X of 5.0.
        run("player Cem op", "sneak on", "click 1", "/pv tphere", "/pv anim off");
        assertEquals(5.0, npcs().get(1).orElseThrow().getLocation().getX());
        assertFalse(npcs().get(1).orElseThrow().isAnimations());

        // Clears the spawned entities first, so the entity found after reload shows that reload
        // spawns the NPCs again.
        npcs().despawnAll();
        assertEquals(List.of("[Cem] [PV] Konfiguration, NPC-Profile und Quests neu geladen."), run("/pv reload"));
        assertTrue(npcs().getSpawnedEntity(1).isPresent());

        // remove acts on Cem's selection, NPC 1, and is expected to delete its profile file along
        // with the NPC.
        assertEquals(List.of("[Cem] [PV] NPC entfernt: #1"), run("/pv remove"));
        assertTrue(npcs().all().isEmpty());
        assertFalse(data("npcs/1.yml").exists());
        assertEquals(List.of("[Cem] [PV] Keine NPCs."), run("/pv list"));
    }

    @Test
    void dialogueLinesAreAddedListedEditedByChatAndRemoved() {
        run("player Alex op", "/pv create Bob", "/pv chat add Hallo Reisender", "/pv chat add Ich habe Arbeit");
        assertEquals(List.of("[Alex] [PV] Texte von NPC #1:", "[Alex] [PV] [1] Hallo Reisender", "[Alex] [PV] [2] Ich habe Arbeit"),
                run("/pv chat list"));
        // chat edit opens an edit session, so Alex's next chat line is stored as text 1 instead of
        // being broadcast.
        run("/pv chat edit 1");
        assertEquals(List.of("[Alex] [PV] Text gespeichert: NPC 1 TextID 1"), run("say Willkommen"));
        assertEquals(List.of("[Alex] [PV] Text entfernt: NPC 1 TextID 2"), run("/pv chat remove 2"));

        // The profile keeps lines under dialogue.lines by text ID, so the edited text sits at 1
        // and the removed 2 leaves no key.
        YamlConfiguration profile = yaml("npcs/1.yml");
        assertEquals("Willkommen", profile.get("dialogue.lines.1"));
        assertNull(profile.get("dialogue.lines.2"));
    }

    @Test
    void refusesWithoutSelectionRightOrKnownTextAndKeepsTheSessionOnEmptyChat() {
        run("player Alex op");
        // Without a selected NPC, chat add is refused before any text is stored.
        assertEquals(List.of("[Alex] [PV] Kein NPC ausgewaehlt. (Schleichen + Rechtsklick oder /pv create <name>)"),
                run("/pv chat add Hallo"));
        run("/pv create Bob", "/pv chat add Hallo");
        assertEquals(List.of("[Alex] [PV] TextID existiert nicht."), run("/pv chat edit 7"));
        // The failed edit opened no session, so this chat line is broadcast as normal chat.
        assertEquals(List.of("<Alex> Servus"), run("say Servus"));

        run("/pv chat edit 1");
        // An empty line is refused but the session stays open, so Moin is still stored as text 1.
        assertEquals(List.of("[Alex] [PV] Leerer Text."), run("say"));
        run("say Moin");
        assertEquals("Moin", yaml("npcs/1.yml").get("dialogue.lines.1"));

        run("player Bea");
        assertEquals(List.of("[Bea] [PV] Dafuer fehlt dir die Berechtigung."), run("/pv create Eve"));
        // The console line sends the command as the console, which /pv refuses because it needs a
        // player.
        assertEquals(List.of("[console] [PV] Nur fuer Spieler."), run("console pv remove"));
    }
}
