// Stand-in for the Casty cast library and its Google Cast device (neither is served, and no cast
// device exists here). No device is connected until a caller's own connect() call.
package pl.droidsonroids.casty;

import android.app.Activity;
import android.view.Menu;

public class Casty {

    public interface OnConnectChangeListener {
        void onConnected();

        void onDisconnected();
    }

    private final CastyPlayer player = new CastyPlayer();
    private OnConnectChangeListener listener;
    private boolean connected;

    private Casty() {
    }

    public static Casty create(Activity activity) {
        return new Casty();
    }

    public Casty withMiniController() {
        return this;
    }

    public void setOnConnectChangeListener(OnConnectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The stub adds a plain titled item. The real call adds the cast route button.
     */
    public void addMediaRouteMenuItem(Menu menu) {
        menu.add("Cast");
    }

    /** Whether a device is connected. */
    public boolean isConnected() {
        return connected;
    }

    /** The player of the connected device. */
    public CastyPlayer getPlayer() {
        return player;
    }

    /** Connects the stand-in device. */
    public void connect() {
        connected = true;
        if (listener != null) {
            listener.onConnected();
        }
    }

    /** Disconnects the stand-in device. */
    public void disconnect() {
        connected = false;
        if (listener != null) {
            listener.onDisconnected();
        }
    }
}
