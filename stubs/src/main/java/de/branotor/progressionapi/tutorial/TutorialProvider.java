// Stand-in for ProgressionAPI's TutorialProvider: a plugin's tutorial entries, offered as a service.
package de.branotor.progressionapi.tutorial;

import java.util.List;

public interface TutorialProvider {

    String getProviderId();

    String getProviderName();

    List<TutorialEntry> getEntries();
}
