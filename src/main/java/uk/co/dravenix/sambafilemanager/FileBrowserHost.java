/*
 * Lets the file browser ask its activity for the title, permissions, the cast context and a server
 * start.
 */
package uk.co.dravenix.sambafilemanager;

import pl.droidsonroids.casty.Casty;

public interface FileBrowserHost {

    void setActivityTitle(String title);

    boolean hasPermission(String permission);

	Casty getCastContext();

    void requestStoragePermissions();

    void startServer();
}
