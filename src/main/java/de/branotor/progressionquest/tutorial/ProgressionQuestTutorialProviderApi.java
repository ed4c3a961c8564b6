/*
 * Supplies the tutorial system with one fixed entry for this provider: a heading and six German
 * chat lines on how NPC quests start and which /pv commands admins and players use.
 */
package de.branotor.progressionquest.tutorial;

import de.branotor.progressionapi.tutorial.TutorialEntry;
import de.branotor.progressionapi.tutorial.TutorialProvider;

import java.util.List;

/**
 * API-only tutorial provider.
 */
public final class ProgressionQuestTutorialProviderApi implements TutorialProvider {

    @Override
    public String getProviderId() {
        return "progressionquest";
    }

    @Override
    public String getProviderName() {
        return "ProgressionQuest";
    }

    @Override
    public List<TutorialEntry> getEntries() {
        // Builds a new immutable list on every call, and the entry reuses getProviderName(), so
        // both always carry the same name.
        return List.of(
                new TutorialEntry(getProviderName(), "NPC-Quests", List.of(
                        "Quests starten per Rechtsklick auf NPC.",
                        "Admin: /pv create <name>  erstellt einen NPC.",
                        "Admin: /pv chat ...  verwaltet NPC-Dialoge.",
                        "Admin: /pv quest ...  erstellt und konfiguriert Quests.",
                        "Spieler: /pv quest accept <questId>  startet eine Quest.",
                        "Spieler: /pv quest turnin  gibt Loot ab (nur beim richtigen NPC)."
                ))
        );
    }
}
