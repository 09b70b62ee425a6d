/*
 * Gives the settings screen its config and opens it: openSettings asks the token manager for its
 * card menu on each call and hands it to the navigation handler inside a Settings request. All
 * three collaborators come in through the constructor and are never reassigned.
 */
package at.privatra.sdk.ui.business.settings;

import at.privatra.sdk.token.BCTokenManager;
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler;
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest;

public class SettingsRepository {
    private final BCUiConfig config;
    private final BCTokenManager tokenManager;
    private final BCUiNavigationHandler navigationHandler;

    public SettingsRepository(BCUiConfig config, BCTokenManager tokenManager, BCUiNavigationHandler navigationHandler) {
        this.config = config;
        this.tokenManager = tokenManager;
        this.navigationHandler = navigationHandler;
    }

    public BCUiConfig getConfig() { return config; }

    /** Opens the settings screen with the token SDK's card menu. */
    public void openSettings() {
        navigationHandler.navigate(new NavigationRequest.Settings(tokenManager.getCardMenu()));
    }
}
