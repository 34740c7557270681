/*
 * Where the app was installed from, which decides whether in-app billing is available.
 */
package uk.co.dravenix.sambafilemanager;

enum Store {
    AMAZON,
    GOOGLE,
    DISABLED
}
