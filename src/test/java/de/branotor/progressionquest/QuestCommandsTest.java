/*
 * Exercises the /pv quest commands from setup to completion. An operator creates quests at the
 * selected NPC and fills their fields through chat edit sessions; a plain player accepts them at
 * the right NPC, visits the needed NPCs, turns in the loot and gets the rewards and the quest
 * book. Assertions read both the chat replies and the YAML under quests/, npcs/ and players/. Each
 * test builds its state from a fresh folder, so NPC and quest IDs start at 1.
 */
package de.branotor.progressionquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** J6 to J12: quests set up and edited by chat, accepted, turned in, shown, the quest book and completion. */
class QuestCommandsTest extends HostTestBase {

    /**
     * The reply expected whenever Bea's talk context is not the quest's NPC.
     */
    private static final String WRONG_NPC = "[Bea] [PV] Du musst diese Quest beim richtigen NPC annehmen (NPC per Rechtsklick ansprechen).";

    /** Alex makes NPCs 1 and 2 and quest 1 at NPC 1 (STONE 3, visit NPC 2, 50 XP, DIAMOND 2, the quest book); Bea accepts it. */
    private void setUpAcceptedQuest() {
        // Alex sneak-clicks NPC 1 before quest create because the last created NPC, 2, would be
        // selected otherwise; each editset line is answered by the say after it. The second item
        // line adds a book with cmd=55005, which the quest book test finds again in the inventory,
        // and Bea clicks NPC 1 first so that her accept happens at the quest's NPC.
        run("player Alex op", "/pv create Bob", "/pv create Schmied", "sneak on", "click 1", "sneak off",
                "/pv quest create Auftrag", "/pv quest editset 1 loot", "say STONE 3", "/pv quest editset 1 visitnpcs", "say 2",
                "/pv quest editset 1 xp", "say 50", "/pv quest editset 1 item", "say DIAMOND 2",
                "/pv quest editset 1 item", "say WRITTEN_BOOK 1 cmd=55005", "/pv quest activate 1",
                "player Bea", "click 1", "/pv quest accept 1");
    }

    @Test
    void adminCreatesActivatesTypesChainsListsAndDeletesQuests() {
        run("player Alex op", "/pv create Bob");
        List<String> created = run("/pv quest create Der erste Auftrag");
        // Quest IDs count from 1, and the quest goes to the selected NPC, Bob.
        assertEquals("[Alex] [PV] Quest erstellt: #1 Der erste Auftrag (NPC #1)", created.get(0));
        assertTrue(created.contains("[Alex] Quest Loot: - [click: /pv quest editset 1 loot]"));
        // The quest is also written into the NPC's profile under quests.list.
        assertEquals("Der erste Auftrag", yaml("npcs/1.yml").get("quests.list.1.name"));

        run("/pv quest create Holz", "/pv quest activate 2", "/pv quest type 2 main", "/pv quest requires 2 1");
        YamlConfiguration q = yaml("quests/2.yml");
        assertTrue(q.getBoolean("active", false));
        assertEquals("main", q.get("questType"));
        // requires 2 1 stores quest 1 in the prerequisite list of quest 2.
        assertEquals(List.of(1), q.getIntegerList("requires_completed"));

        assertEquals(List.of("[Alex] [PV] Nutzung: /pv quest type <id> <main|side>"), run("/pv quest type 2 boss"));
        assertEquals(List.of("[Alex] [PV] Keine Quest-ID: x"), run("/pv quest requires 2 x"));
        // clear empties the prerequisites and deactivate turns active off; the list then shows
        // both quests inactive, quest 1 with the default side type.
        run("/pv quest requires 2 clear", "/pv quest deactivate 2");
        assertEquals(List.of(), yaml("quests/2.yml").getIntegerList("requires_completed"));
        assertEquals(List.of("[Alex] [PV] Quests:", "[Alex] [PV] - #1 Der erste Auftrag (NPC #1, side, inaktiv)",
                "[Alex] [PV] - #2 Holz (NPC #1, main, inaktiv)"), run("/pv quest list"));

        run("/pv quest delete 1");
        assertFalse(data("quests/1.yml").exists());
        assertEquals(List.of("[Alex] [PV] Quest nicht gefunden."), run("/pv quest edit 1"));
        // The type lookup still answers side for the deleted ID, and the check after it shows that
        // the lookup does not write the file back.
        assertEquals("side", plugin().getQuestStore().getQuestType(1));
        assertFalse(data("quests/1.yml").exists());

        run("player Bea");
        assertEquals(List.of("[Bea] [PV] Dafuer fehlt dir die Berechtigung."), run("/pv quest create Gold"));
    }

    @Test
    void questFieldsAreStoredFromChat() {
        run("player Alex op", "/pv create Bob", "/pv quest create Q", "/pv quest editset 1 task", "say Sammle Steine",
                "/pv quest editset 1 loot");
        // Steine is no material name, so the loot line is refused.
        assertEquals("[Alex] [PV] Loot-Format ungültig.", run("say Steine 3").get(0));
        // Traced: oak_log:2 becomes OAK_LOG 2, and stone 3 plus STONE 1 merge into STONE 4, so
        // names are upper-cased, a colon or a space splits name and count, and commas or
        // semicolons split entries.
        assertTrue(run("say oak_log:2, stone 3; STONE 1").contains("[Alex] Quest Loot: OAK_LOG 2, STONE 4 [click: /pv quest editset 1 loot]"));
        // Traced: "#3, 2 2" is stored as [2, 3], so the hash is dropped, the duplicate 2 is merged
        // and the IDs are sorted.
        run("/pv quest editset 1 visitnpcs", "say #3, 2 2", "/pv quest editset 1 xp");
        // xp takes digits only, and the session stays open, so the 50 after it is still stored.
        assertEquals(List.of("[Alex] [PV] Bitte nur Zahl eingeben."), run("say viel"));
        // give puts the sword in Alex's first slot, his main hand, so item HAND stores IRON_SWORD
        // 1 without a cmd.
        run("say 50", "/pv quest editset 1 coins", "say 7", "/pv quest editset 1 item", "say DIAMOND 2 cmd=9",
                "give IRON_SWORD", "/pv quest editset 1 item", "say HAND");
        // The HAND line closed the session, so Hallo is broadcast.
        assertEquals(List.of("<Alex> Hallo"), run("say Hallo"));

        YamlConfiguration q = yaml("quests/1.yml");
        assertEquals("Sammle Steine", q.get("task"));
        assertEquals("OAK_LOG 2, STONE 4", q.get("loot"));
        assertEquals(List.of(2, 3), q.getIntegerList("turnin_requires_visited_npcs"));
        assertEquals(50, q.getInt("rewards.xp", 0));
        assertEquals(7, q.getInt("rewards.coins", 0));
        // Items are kept as maps in the order they were added, with cmd only when one was given.
        assertEquals(List.of(Map.of("material", "DIAMOND", "amount", 2, "cmd", 9), Map.of("material", "IRON_SWORD", "amount", 1)),
                q.getList("rewards.items"));
        // name is not an editset field, so the usage line lists the six fields.
        assertEquals(List.of("[Alex] [PV] Nutzung: /pv quest editset <id> <task|loot|visitnpcs|xp|item|coins>"),
                run("/pv quest editset 1 name"));
    }

    @Test
    void acceptChecksActiveNpcPrerequisitesAndDuplicates() {
        run("player Alex op", "/pv create Bob", "/pv quest create Erst", "/pv quest create Dann", "/pv quest requires 2 1",
                "/pv create Eve", "player Bea");
        // Bea has no talk context yet and still gets the inactive reply, so activity is checked
        // before the NPC.
        assertEquals(List.of("[Bea] [PV] Quest ist nicht aktiv."), run("/pv quest accept 1"));
        run("player Alex", "/pv quest activate 1", "/pv quest activate 2", "player Bea");
        assertEquals(List.of(WRONG_NPC), run("/pv quest accept 1"));
        // Talking to NPC 2 sets her context to 2, which is still the wrong NPC.
        assertEquals(List.of(WRONG_NPC), run("click 2", "/pv quest accept 1"));
        run("click 1");
        // At NPC 1, quest 2 stays locked while quest 1 is not completed, and the reply names the
        // missing #1.
        assertEquals(List.of("[Bea] [PV] Diese Quest ist gesperrt. Dir fehlt: #1"), run("/pv quest accept 2"));
        assertEquals(List.of("[Bea] [PV] Quest angenommen: #1 Erst"), run("/pv quest accept 1"));
        assertEquals(List.of("[Bea] [PV] Quest ist bereits aktiv."), run("/pv quest accept 1"));
        // Accepted quests are kept in players/<uuid>.yml under active.<id>.
        assertTrue(playerData("Bea").getBoolean("active.1", false));
        assertEquals(List.of("[Bea] [PV] Nutzung: /pv quest accept <questId>"), run("/pv quest accept x"));
    }

    @Test
    void turnInNeedsTheVisitsAndTheLootThenGivesTheRewards() {
        setUpAcceptedQuest();
        // turnin without an ID is expected to use the quest at the talk NPC; the visit to NPC 2 is
        // checked before the loot.
        assertEquals(List.of("[Bea] [PV] Du musst vorher diese NPCs besuchen: #2"), run("/pv quest turnin"));
        // Clicking NPC 2 records the visit, and clicking NPC 1 again moves the talk context back
        // for the turn-in.
        run("click 2", "click 1");
        // Bea holds no stone yet, so the whole STONE 3 is named as missing.
        assertEquals(List.of("[Bea] [PV] Dir fehlt: STONE 3"), run("/pv quest turnin 1"));
        run("give STONE 5");
        assertEquals(List.of("[Bea] [PV] Quest erledigt: #1 Auftrag"), run("/pv quest turnin"));

        List<String> inv = run("inv");
        // Of the 5 stones, 3 are taken and 2 stay in slot 0, and the DIAMOND 2 reward lands in
        // slot 1.
        assertEquals(List.of("[inv 0] STONE x2", "[inv 1] DIAMOND x2"), inv.subList(0, 2));
        // The inv output ends with the XP line, here the 50 from the reward.
        assertEquals("[xp] 50", inv.get(inv.size() - 1));
        assertTrue(playerData("Bea").getBoolean("completed.1", false));
        assertFalse(playerData("Bea").getBoolean("active.1", false));
        // A completed quest is no longer active, so another turnin at NPC 1 finds nothing.
        assertEquals(List.of("[Bea] [PV] Du hast keine aktive Quest bei diesem NPC."), run("/pv quest turnin"));
    }

    @Test
    void statusAndNpcMenuShowThePlayersState() {
        setUpAcceptedQuest();
        assertEquals(List.of("[Bea] [PV] Deine Quests:", "[Bea] [PV] Aktiv:", "[Bea] [PV] - #1 Auftrag", "[Bea] [PV] Erledigt: -"),
                run("/pv quest status"));
        // The NPC menu marks quests the player has accepted with [AKTIV].
        assertEquals(List.of("[Bea] [PV] Quests von NPC 1:", "[Bea] [PV] - #1 Auftrag [AKTIV]",
                "[Bea] [PV] Aktionen: /pv quest accept <id>  |  /pv quest turnin <id>  |  /pv quest status"), run("/pv quest npc 1"));
        // NPC 2 only serves as a visit target and holds no quest of its own.
        assertEquals(List.of("[Bea] [PV] Dieser NPC hat keine aktiven Quests."), run("/pv quest npc 2"));
    }

    @Test
    void theQuestBookRewardListsDoneAndActiveQuestsAndStaysCurrent() {
        setUpAcceptedQuest();
        // Alex's selection is still NPC 1, so quest 2 also belongs to NPC 1; Bea visits NPC 2 and
        // turns in exactly the 3 stones needed.
        run("player Alex", "/pv quest create Holz", "/pv quest activate 2", "player Bea", "click 2", "click 1", "give STONE 3",
                "/pv quest turnin 1");
        assertTrue(run("inv").contains("[inv 1] WRITTEN_BOOK x1 cmd=55005 'Questbuch'"));
        // The book's page lines follow its item line in the inv output, and page 1 lists the
        // completed quest.
        assertEquals("  page 1: Willkommen |  | Auftrag → Erledigt ✔", run("inv").get(2));

        run("/pv quest accept 2");
        // Accepting quest 2 updates the book Bea already holds: page 1 stays the same and page 2
        // lists the new active quest with its NPC.
        List<String> inv = run("inv");
        assertEquals("  page 1: Willkommen |  | Auftrag → Erledigt ✔", inv.get(2));
        assertEquals("  page 2: #2 Holz | Status: Aktiv | NPC: #1", inv.get(3));
    }

    @Test
    void tabCompletesTheSubcommandsAndFieldsThatFit() {
        run("player Alex op");
        // An operator is offered every subcommand, while a plain player only gets quest.
        assertEquals(List.of("[tab] create remove list look anim tphere rename reload chat quest"), run("tab /pv "));
        assertEquals(List.of("[tab] add list edit remove"), run("tab /pv chat "));
        assertEquals(List.of("[tab] on off"), run("tab /pv look "));
        // Completion filters by the typed prefix, so e matches edit and editset.
        assertEquals(List.of("[tab] edit editset"), run("tab /pv quest e"));
        assertEquals(List.of("[tab] task loot visitnpcs xp item coins"), run("tab /pv quest editset 1 "));
        assertEquals(List.of("[tab] main side"), run("tab /pv quest type 1 "));
        run("player Bea");
        assertEquals(List.of("[tab] quest"), run("tab /pv "));
        // A plain player is offered only the quest subcommands a player may use.
        assertEquals(List.of("[tab] accept turnin status npc"), run("tab /pv quest "));
    }
}
