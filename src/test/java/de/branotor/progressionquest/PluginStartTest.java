/*
 * Checks the plugin's life cycle through the host: the files extracted on enable, the /pv command
 * and the services it registers, saving and unregistering on stop, and reading saved quests on a
 * restart. The other tests check what a right-click on an NPC does for a plain player and for a
 * sneaking operator.
 */
package de.branotor.progressionquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import de.branotor.progressionapi.quest.QuestInfo;
import de.branotor.progressionapi.quest.QuestInfoProvider;
import de.branotor.progressionapi.tutorial.TutorialEntry;
import de.branotor.progressionapi.tutorial.TutorialProvider;

/** J1 enable and disable, J13 services, J3 selecting and J5 talking to an NPC. */
class PluginStartTest extends HostTestBase {

    @Test
    void enablingExtractsConfigsRegistersPvAndServicesAndDisablingSaves() throws Exception {
        for (String file : List.of("config.yml", "settings.yml", "colors.yml", "ui.yml", "questbook.yml", "messages.yml",
                "minecarts.yml", "templates/_index.txt", "templates/quests/example_hauptquest.yml",
                "templates/quests/example_nebenquest.yml", "templates/npcs/example_npc.yml")) {
            assertTrue(data(file).isFile(), file);
        }
        assertEquals("[Alex] [PV] ProgressionQuest:", run("player Alex op", "/pv").get(1));

        TutorialEntry entry = Bukkit.getServicesManager().load(TutorialProvider.class).getEntries().get(0);
        assertEquals("NPC-Quests", entry.title());
        assertTrue(entry.lines().contains("Spieler: /pv quest accept <questId>  startet eine Quest."));

        run("/pv create Bob", "/pv chat add Hallo");
        // Deleting the profile and then stopping shows that stop writes the NPC back, since the
        // file comes back with its line.
        assertTrue(data("npcs/1.yml").delete());
        host.stop();
        assertEquals("Hallo", yaml("npcs/1.yml").get("dialogue.lines.1"));
        // After stop the tutorial service is gone, so the lookup gives null.
        assertNull(Bukkit.getServicesManager().load(TutorialProvider.class));

        // The quest file is written while the plugin is stopped, so the provider can only list it
        // if the restart reads it from quests/.
        Files.writeString(data("quests/1.yml").toPath(), "id: 1\nnpcId: 4\nname: Holz\nactive: true\n");
        // startHost builds a new host on the same root, as JUnit keeps the temp folder for the
        // whole test method.
        startHost();
        List<QuestInfo> quests = Bukkit.getServicesManager().load(QuestInfoProvider.class).listQuests();
        assertEquals(1, quests.size());
        assertEquals("Holz", quests.get(0).name());
        assertEquals(4, quests.get(0).getNpcId());
    }

    @Test
    void clickingAnNpcShowsItsLinesThenQuestButtonsAndSetsTheTalkContext() {
        run("player Alex op", "/pv create Bob", "/pv chat add Hallo Reisender", "/pv chat add Ich habe Arbeit",
                "/pv quest create Holz", "/pv quest activate 1", "player Bea");
        // Bea is no operator, so a plain click talks: the lines in their order, then a button with
        // the accept command for each active quest.
        assertEquals(List.of("[Bea] [PV] Hallo Reisender", "[Bea] [PV] Ich habe Arbeit", "[Bea] [PV] --- Quests ---",
                "[Bea] #1 Holz  [Annehmen] [click: /pv quest accept 1]"), run("click 1"));
        // The click leaves NPC 1 as Bea's talk context, keyed by her UUID.
        assertEquals(1, plugin().getTalkContextManager().get(uuid("Bea")));
    }

    @Test
    void sneakingAdminSelectsTheNpcWhileASneakingPlayerTalks() {
        run("player Alex op", "/pv create Bob", "/pv chat add Hallo", "/pv create Eve");
        // An operator who sneaks selects instead of talking, and that selection then decides which
        // NPC chat list shows.
        assertEquals(List.of("[Alex] [PV] NPC ausgewaehlt: 1"), run("sneak on", "click 1"));
        assertEquals("[Alex] [PV] Texte von NPC #1:", run("/pv chat list").get(0));
        run("player Bea");
        // Sneaking alone does not select for a plain player: Bea still hears the line.
        assertEquals(List.of("[Bea] [PV] Hallo"), run("sneak on", "click 1"));
    }
}
