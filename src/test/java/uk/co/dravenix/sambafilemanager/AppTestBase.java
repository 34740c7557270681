/*
 * Base for the app's Robolectric tests: each test gets a fresh temporary folder as external
 * storage and an empty clipboard, calls start, then drives HomeActivity through helpers that click
 * grid items, pick menu items and answer dialogs. The action helpers end with settle, so
 * assertions see the list after background loading and main-thread callbacks.
 */
package uk.co.dravenix.sambafilemanager;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import uk.co.dravenix.sambafilemanager.utilities.Clipboard;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts HomeActivity on a temporary external storage and plays the user: taps, menu items,
 * dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    protected File root;
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity activity;

    @Before
    public void useTemporaryStorage() throws IOException {
        root = temporary.newFolder("storage");
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // The clipboard is one shared instance, so a selection left by an earlier test would
        // change which paste items show.
        Clipboard.getInstance().clear();
    }

    @After
    public void finish() {
        if (controller != null) {
            // Lifecycle order matters; a test that destroys the activity itself sets controller to
            // null so this is skipped.
            controller.pause().stop().destroy();
        }
    }

    protected HomeActivity start() {
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        settle();
        // The storage permission request is read through getLastRequestedPermission.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * Waits for the background tasks and runs what they posted to the main thread, until two
     * checks in a row find nothing running (a task just taken from the queue is briefly unseen).
     */
    protected static void settle() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Counts consecutive quiet rounds and resets on any busy one: busy, quiet, busy, quiet,
        // quiet ends after five rounds.
        int quiet = 0;
        do {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Advances the main looper's clock by 100 ms and runs what is due, so messages posted
            // with a short delay run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        } while (quiet < 2);
    }

    protected FileBrowserFragment fragment() {
        // Whatever sits in fragment_holder is the current folder's fragment, so this follows
        // navigation.
        return (FileBrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    protected RecyclerView grid() {
        return fragment().getView().findViewById(R.id.file_list_recycler_view);
    }

    protected List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.file_name_text_view)).getText().toString());
        }
        return names;
    }

    protected View item(String name) {
        // Relies on grid children being in the order names() reads them; an absent name gives
        // index -1 and getChildAt returns null.
        return grid().getChildAt(names().indexOf(name));
    }

    protected String pathLine() {
        return ((TextView) fragment().getView().findViewById(R.id.fading_tv_test)).getText().toString();
    }

    /** The options menu as the action bar builds it: the activity's and the fragment's items. */
    protected Menu menu() {
        MenuBuilder menu = new MenuBuilder(activity);
        // Filling a fresh MenuBuilder through the panel callbacks runs the activity's and
        // fragment's create and prepare steps, so visibility and checked state match the current
        // selection and clipboard.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    protected void pick(int itemId) {
        // The item is found in a freshly built menu even when it is hidden in the current state.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(itemId));
        settle();
    }

    protected MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the open input dialog and presses its positive button. */
    protected void answer(String text) {
        MaterialDialog dialog = dialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    protected File write(File file, String content) throws IOException {
        // Creates missing parent folders, so nested paths like dir/one need one call.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file;
    }
}
