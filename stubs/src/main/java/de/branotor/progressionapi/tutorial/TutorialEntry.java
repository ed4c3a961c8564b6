// Stand-in for ProgressionAPI's TutorialEntry: one titled tutorial text of a provider.
package de.branotor.progressionapi.tutorial;

import java.util.List;

public record TutorialEntry(String provider, String title, List<String> lines) {
}
