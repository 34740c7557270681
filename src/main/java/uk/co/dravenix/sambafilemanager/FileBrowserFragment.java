/*
 * Shows the contents of one local storage folder as a grid and lets the user open or cast files,
 * copy, cut, paste, rename, delete and inspect entries, create folders and queue downloads. Each
 * instance is bound to the path in its arguments, and opening a folder pushes a new instance onto
 * the back stack rather than reloading in place. Listing runs through ListFilesTask with this
 * fragment as the callback, so results land in onFilesLoaded, which swaps the list shared by the
 * fragment and its adapter and clears the position-based selection. The options menu is rebuilt
 * from the clipboard state and the selection count, and folder creation, deletion, the
 * hidden-files toggle and finished downloads all relist through refreshList.
 */
package uk.co.dravenix.sambafilemanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import d.a.a.a.animation.adapter.NoAnimationAdapter;
import es.dmoral.toasty.Toasty;
import pl.droidsonroids.casty.Casty;
import pl.droidsonroids.casty.MediaData;
import uk.co.dravenix.sambafilemanager.tasks.FileListCallback;
import uk.co.dravenix.sambafilemanager.tasks.ListFilesTask;
import uk.co.dravenix.sambafilemanager.tasks.PasteTask;
import uk.co.dravenix.sambafilemanager.tasks.RenameTask;
import uk.co.dravenix.sambafilemanager.textview.FadeTextView;
import uk.co.dravenix.sambafilemanager.utilities.Clipboard;
import uk.co.dravenix.sambafilemanager.utilities.FileCounter.Deleter;
import uk.co.dravenix.sambafilemanager.utilities.Logger;

/**
 * Serves as its own pull-to-refresh listener and as the callback that receives directory listings.
 */
public class FileBrowserFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, FileListCallback {

    /**
     * Argument key for the folder path; newInstance writes it, and onCreate and onResume read it
     * back into currentPath.
     */
    private static final String ARG_FILE_PATH = "ARG_FILE_PATH";
    /**
     * Preference key that persists whether hidden entries are listed; loadShowHidden reads it with
     * a default of false.
     */
    private static final String PREF_HIDDEN_FILES = "pref_hidden_file";

    private FileListAdapter adapter;
    /**
     * The adapter holds this same list object, and onFilesLoaded replaces both references
     * together. Adapter selection positions index into this list, so the two must stay the same
     * list.
     */
    private List<File> files = new ArrayList<>();

    private boolean showHidden;
    private SwipeRefreshLayout refreshLayout;
    private FadeTextView fadingText;
    /**
     * Tracks whether downloadReceiver is registered, so onResume doesn't register it twice and
     * onPause never unregisters a receiver that isn't registered, which would throw.
     */
    private boolean receiverRegistered = false;
    /**
     * Relists the folder when a download finishes, but only between onResume and onPause, while it
     * is registered.
     */
    private BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver();

    /**
     * Folder this instance lists. The home and back buttons and folder taps set it before
     * navigating, and PasteTask and createFolder use it as the target directory.
     */
    private String currentPath;

    private FileBrowserHost host;
    /**
     * Only the most recent listing task is kept, so onDestroy can cancel only that one.
     */
    private ListFilesTask listTask;


    /**
     * Factory that stores the path in the arguments, where it survives fragment recreation,
     * instead of in a constructor parameter.
     */
    public static FileBrowserFragment newInstance(final String filePath) {
        Bundle args = new Bundle();
        args.putString(ARG_FILE_PATH, filePath);
        FileBrowserFragment fragment = new FileBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        host = (FileBrowserHost) activity;
    }


    /**
     * Holds the name label and icon of one grid cell, inflated from recycler_view_file.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView nameView;
        public ImageView iconView;

        FileViewHolder(View v) {
            super(v);
            itemView = v;
            nameView = v.findViewById(R.id.file_name_text_view);
            iconView = v.findViewById(R.id.icon_image_view);
        }
    }

    /**
     * Binds files to grid cells, picks icons and thumbnails, and reacts to taps. It overrides
     * markSelected and getClickListener from the multi-select base class so selection changes
     * recolour cells and refresh the options menu.
     */
    public class FileListAdapter extends com.b.a.MultiSelectAdapter {

        private List<File> files;

        /**
         * Standard public folders, resolved once when the adapter is built. bindItem gives an
         * entry a dedicated folder icon when its path equals one of these.
         */
        private final File downloadsDir;
        private final File moviesDir;
        private final File dcimDir;
        private final File documentsDir;
        private final File musicDir;
        private final File picturesDir;


        FileListAdapter(List<File> files) {
            this.files = files;
            downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

        /**
         * Swaps only the list reference; the caller must call notifyDataSetChanged afterwards, as
         * onFilesLoaded does.
         */
        void updateFiles(List<File> updatedFiles) {
            files = updatedFiles;
        }

        /**
         * Returns the text after the last dot, or an empty string when there is none. For example,
         * "archive.tar.gz" gives "gz" and "notes" gives "".
         */
        String getNameExtension(String file) {
            String extension = "";
            if (file.contains(".")) {
                extension = file.substring(file.lastIndexOf('.') + 1);
            }
            return extension;
        }

        @Override
        public void selectAll() {
            super.selectAll();
        }

        /**
         * Calls the base bind first so its selection handling runs, then sets the name and icon.
         * Folders get an icon by identity, media files get a Glide thumbnail of the file itself,
         * and anything else gets a generic file icon.
         */
        public void bindItem(FileViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.nameView.setText(files.get(position).getName());
            if (files.get(position).isDirectory()) {
                Integer iconId;

                // File.equals compares abstract paths, so a folder gets a special icon only when
                // its path matches the public directory exactly, not when it merely shares a name.
                if (downloadsDir != null && files.get(position).equals(downloadsDir)) {
                    iconId = R.drawable.folder_white_download_64dp;
                } else if (moviesDir != null && files.get(position).equals(moviesDir)) {
                    iconId = R.drawable.folder_white_movie_64dp;
                } else if (dcimDir != null && files.get(position).equals(dcimDir)) {
                    iconId = R.drawable.ic_folder_white_dcim_64dp;
                } else if (downloadsDir != null && files.get(position).equals(documentsDir)) {
                    iconId = R.drawable.folder_white_docs_64dp;
                } else if (musicDir != null && files.get(position).equals(musicDir)) {
                    iconId = R.drawable.folder_white_music_64dp;
                } else if (picturesDir != null && files.get(position).equals(picturesDir)) {
                    iconId = R.drawable.folder_white_picture_64dp;
                } else {
                    iconId = R.drawable.new_folder_white_64dp;
                }
                Glide.with(FileBrowserFragment.this).load(iconId).into(holder.iconView);
            } else {
                // The name is lowercased before the extension is taken, so "PHOTO.JPG" still
                // matches the "jpg" case.
                String name = files.get(position).getName().toLowerCase();
                String extension = getNameExtension(name);

                // Video and image extensions fall through to one Glide load of the file itself,
                // which produces a preview frame or image. The generic file icon is the
                // placeholder until that load finishes.
                switch (extension) {
                    case "mp4":
                    case "mpeg":
                    case "avi":
                    case "webm":
                    case "mkv":
                    case "gif":
                    case "gifv":
                    case "wmv":
                    case "m4v":
                    case "mpg":
                    case "mpv":

                    case "jpeg":
                    case "jfif":
                    case "tiff":
                    case "bmp":
                    case "png":
                    case "webp":
                    case "jpg":
                        Glide.with(FileBrowserFragment.this).load(files.get(position))
                                .apply(new RequestOptions().placeholder(R.drawable.file_white_64dp)).into(holder.iconView);
                        break;

                    default:
                        Glide.with(FileBrowserFragment.this).load(R.drawable.file_white_64dp).into(holder.iconView);
                        break;
                }
            }
            // Hidden entries are drawn at 20% opacity. Alpha is set on both branches because
            // recycled views keep whatever alpha they last had.
            if (files.get(position).isHidden()) {
                holder.iconView.setAlpha(0.2f);
            } else {
                holder.iconView.setAlpha(1.0f);
            }
        }

        public FileViewHolder createFileViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_file, parent, false);
            return new FileViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        /**
         * The position is captured when the cell is bound, so the tap reads files at that index in
         * whatever list is current when the tap happens.
         */
        protected View.OnClickListener createClickListener(final FileViewHolder viewHolder, final int position) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = files.get(position);
                    FragmentActivity activity = getActivity();

                    if (file != null && activity != null) {
                        // A tapped folder's path becomes the current path before navigating, so
                        // the back button later resolves its parent from here; a tapped file
                        // leaves the current folder as it is.
                        if (file.isDirectory()) {
                            currentPath = file.getAbsolutePath();
                            navigateTo(activity, currentPath);
                        } else {
                            // For videos the host's server is started first. The file is cast only
                            // when a Casty session exists and is connected; otherwise it opens
                            // locally like any other file.
                            if (isVideo(file)) {
                                host.startServer();
                                Casty casty = host.getCastContext();
                                if (casty == null || !casty.isConnected()){
                                    openFile(file);
                                } else {
                                    castFile(file,casty);
                                }
                            } else {
                                openFile(file);
                            }
                        }
                    }
                }
            };
        }

        @Override
        public void markSelected(View view, boolean selected) {
            if (selected) {
                view.setBackgroundColor(getResources().getColor(R.color.colorIconSelected));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.colorBackGround));
            }
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        protected View.OnClickListener getClickListener(RecyclerView.ViewHolder holder, int position) {
            return createClickListener((FileViewHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FileViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createFileViewHolder(viewGroup, viewType);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The retained instance keeps files, currentPath and the other fields across configuration
        // changes, and onCreateView rebuilds the adapter around the retained list.
        setRetainInstance(true);
        currentPath = Environment.getExternalStorageDirectory().getPath();
        if (getArguments() != null) {
            currentPath = getArguments().getString(ARG_FILE_PATH);
        }
        showHidden = loadShowHidden();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.file_list_recycler_view);
        fadingText = view.findViewById(R.id.fading_tv_test);
        ImageButton home = view.findViewById(R.id.home_btn);
        ImageButton back = view.findViewById(R.id.back_btn);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Home always jumps to the external storage root by pushing a new fragment, so
                    // the system back button can return to where the user was.
                    currentPath = Environment.getExternalStorageDirectory().getPath();
                    navigateTo(activity, currentPath);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Moves to the parent folder. At the filesystem root getParentFile is null, so
                    // the same path is pushed again.
                    File currentFile = new File(currentPath);
                    String newPath = (currentFile.getParentFile()!= null)?
                            currentFile.getParentFile().getAbsolutePath(): currentPath;
                    currentPath = newPath;
                    navigateTo(activity, newPath);
                }
            }
        });

        int columnCount;
        // The landscape boolean resource picks 6 columns for landscape layouts and 5 otherwise.
        if (getResources().getBoolean(R.bool.landscape)) {
            columnCount = 6;
        } else {
            columnCount = 5;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        adapter = new FileListAdapter(files);
        // The storage-permission snackbar appears only when the list is null and read access is
        // missing. Its ENABLE action asks the host to request the permissions.
        if (files == null) {
            if (getActivity() != null && !host.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        "Please grant permissions to access storage", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        host.requestStoragePermissions();
                                    }
                                }).show();
            }
        }

        // The adapter is shown through this wrapper; when an animation manager exists, items
        // animate together with no start or per-item delay over 500 ms.
        NoAnimationAdapter<RecyclerView.ViewHolder> animatedAdapted = new NoAnimationAdapter<>(adapter, recyclerView);
        if (animatedAdapted.getItemAnimationManager() != null) {
            animatedAdapted.getItemAnimationManager().setInitialDelay(0);
            animatedAdapted.getItemAnimationManager().setDuration(500);
            animatedAdapted.getItemAnimationManager().setDelayPerItem(0);
        }
        recyclerView.setAdapter(animatedAdapted);
        return view;
    }

    /**
     * Opens a file in another app through a content URI from this app's FileProvider authority,
     * granting read access. Directories are rejected with IllegalArgumentException because folder
     * taps go to navigateTo instead.
     */
    void openFile(File file) {
        if (file.isDirectory()) {
            throw new IllegalArgumentException("File cannot be a directory!");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri resultUri = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                resultUri = FileProvider.getUriForFile(activity,
                        "uk.co.dravenix.sambafilemanager.provider", file);
            } catch (Exception e) {
                e.printStackTrace();
                Toasty.error(activity, "Unable to open " + file.getName(), Toast.LENGTH_SHORT, true).show();
            }
        }
        // If no URI could be built, for example because the path is outside the provider's
        // configured roots, nothing is opened and an error toast is shown.
        if (resultUri != null) {
            intent.setDataAndType(resultUri, getMimeType(file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app handles the type, a chooser is shown so the user can pick any app;
                // any other failure is reported in an alert with the exception message.
                startActivity(Intent.createChooser(intent, getString(R.string.open_file_with_, file.getName())));
            } catch (Exception e) {
                new AlertDialog.Builder(activity)
                        .setMessage(e.getMessage())
                        .setTitle(R.string.error)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }

    }

    public String getMimeType(File file) {
        String type = getFileExtension(file);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);

        if (mimeType == null) {
            mimeType = "*/*";
        }

        return mimeType;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.copy_paste_menu, menu);
        menu.findItem(R.id.menu_hide_hidden_files).setChecked(showHidden);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        int itemsSelected = adapter.getSelectedItemCount();

        if (!Clipboard.getInstance().isEmpty()) {
            menu.setGroupVisible(R.id.menu_paste_group, true);
            menu.setGroupVisible(R.id.menu_select_copy_group, false);
            menu.setGroupVisible(R.id.menu_new_folder_group, false);
            menu.setGroupVisible(R.id.menu_rename_group, false);
        } else if (itemsSelected == 1) {
            menu.setGroupVisible(R.id.menu_paste_group, false);
            menu.setGroupVisible(R.id.menu_select_copy_group, true);
            menu.setGroupVisible(R.id.menu_new_folder_group, false);
            menu.setGroupVisible(R.id.menu_rename_group, true);
        } else if (itemsSelected > 1) {
            menu.setGroupVisible(R.id.menu_paste_group, false);
            menu.setGroupVisible(R.id.menu_select_copy_group, true);
            menu.setGroupVisible(R.id.menu_new_folder_group, false);
            menu.setGroupVisible(R.id.menu_rename_group, false);
        } else {
            menu.setGroupVisible(R.id.menu_paste_group, false);
            menu.setGroupVisible(R.id.menu_select_copy_group, false);
            menu.setGroupVisible(R.id.menu_new_folder_group, true);
            menu.setGroupVisible(R.id.menu_rename_group, false);
        }
        menu.findItem(R.id.menu_hide_hidden_files).setChecked(showHidden);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * Persists the flag asynchronously with apply. The in-memory showHidden field is updated
     * separately by the caller.
     */
    public void setShowHidden(boolean showHidden) {
        getPreferences().edit().putBoolean(PREF_HIDDEN_FILES, showHidden).apply();
    }

    /**
     * Reads through getActivity, so it only works while the fragment is attached, which is why
     * onCreate calls it.
     */
    private boolean loadShowHidden() {
        return getPreferences().getBoolean(PREF_HIDDEN_FILES, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        switch (item.getItemId()) {
            case R.id.menu_copy:
                if (activity != null) {
                    Clipboard.getInstance().setClipboard(getSelectedFiles(), Clipboard.ClipboardMode.Copy);
                    Toasty.success(activity,
                            "Copied to Clipboard", Toast.LENGTH_SHORT, true).show();
                    adapter.clearSelection();
                }
                return true;
            case R.id.menu_hide_hidden_files:
                // Flips the flag, updates the check mark, persists it, and relists at once so
                // hidden entries appear or disappear immediately.
                showHidden = (!showHidden);
                item.setChecked(showHidden);
                setShowHidden(showHidden);
                refreshList();
                return true;
            case R.id.menu_information:
                if (activity != null) {
                    String message = getSelectionInfo();
                    new MaterialDialog.Builder(activity)
                            .title("Properties")
                            .content(message)
                            .positiveText("Dismiss")
                            .show();
                }
                return true;
            case R.id.menu_rename:
                // Takes the first selected position. The rename group is visible only when exactly
                // one item is selected.
                File item2reneame = files.get(adapter.getSelectedItems().get(0));
                renameFile(item2reneame);
                return true;
            case R.id.menu_delete:
                // Deletion happens only after confirmation, and the selection is cleared after
                // deleteSelected has read it.
                new AlertDialog.Builder(getActivity())
                        .setMessage("Delete selected items?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelected();
                                adapter.clearSelection();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            case R.id.menu_cut:
                if (activity != null) {
                    Clipboard.getInstance().setClipboard(getSelectedFiles(), Clipboard.ClipboardMode.Cut);
                    Toasty.success(activity, "Copied to Clipboard", Toast.LENGTH_SHORT, true).show();
                    adapter.clearSelection();
                }
                return true;
            case R.id.menu_paste:
                // Pastes the clipboard into the current folder through a PasteTask that shows a
                // progress dialog.
                new PasteTask(this, new ProgressDialog(getActivity()),
                        new File(currentPath)).execute(Clipboard.getInstance());
                return true;
            case R.id.menu_cancel_paste:
                // Clearing the clipboard and invalidating the menu drops the paste group, so the
                // selection-based groups come back.
                if (activity != null) {
                    Clipboard.getInstance().clear();
                    activity.invalidateOptionsMenu();
                }
                return true;

            case R.id.menu_select_all:
                adapter.selectAll();
                return true;
            case R.id.menu_select_none:
                adapter.clearSelection();
                return true;
            case R.id.menu_new_folder:
                createFolder();
                return true;
            case R.id.menu_download_file:
                downloadFile();
                return true;

            default:
                return false;
        }
    }

    /**
     * Picks a unit by thresholds at half of the next unit. For example, 500 gives "500 bytes",
     * 2048 gives "2.00 kb" and 3145728 gives "3.00 mb"; sizes from 536870912 bytes up are shown in
     * gb.
     */
    private String formatSize(long size) {
        if (size < 512) {
            return String.format(Locale.ENGLISH, "%d bytes", size);
        }
        if (size < 1024 * 512) {
            return String.format(Locale.ENGLISH, "%.2f kb", size / 1024f);
        }
        if (size < 1024 * 1024 * 512) {
            return String.format(Locale.ENGLISH, "%.2f mb", size / 1048576f);
        }
        return String.format(Locale.ENGLISH, "%.2f gb", size / 1073741824f);
    }

    /**
     * One selected item shows its name, formatted size, modification time and absolute path. Any
     * other count sums countItems over the selection, so nothing selected reads "Objects Selected:
     * 0".
     */
    private String getSelectionInfo() {
        String message;
        List<File> selectedFiles = getSelectedFiles();

        int size = selectedFiles.size();
        String name;
        if (size == 1) {

            File f = selectedFiles.get(0);
            name = f.getName();
            String fileSize = formatSize(f.length());
            String lastModified = formatDate(f.lastModified());
            message = "Name: " + name + "\nSize: " + fileSize + "\nLast Modified: "
                    + lastModified + "\nFile Path: " + f.getAbsolutePath();
        } else {
            int count = 0;
            for (File f : selectedFiles) {
                count += countItems(f);
            }
            message = "Objects Selected: " + count;
        }
        return message;
    }

    /**
     * Formats in the device's configured locale with a fixed year-month-day, 24-hour pattern.
     */
    private String formatDate(long time) {
        Locale currentLocale = getResources().getConfiguration().locale;
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", currentLocale);
        return dateFormat.format(date);
    }

    // A directory counts itself plus its direct children.
    private int countItems(File f) {
        // For example, a folder with three direct children counts 4; a folder whose list call
        // returns null counts 1.
        int result = 0;
        if (f.isDirectory()) {
            String[] children = f.list();
            result = (children != null ? children.length : 0) + 1;
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Asks for a URL and queues it with the system DownloadManager into the public Download
     * folder. The finished download triggers a relist through DownloadCompleteReceiver while the
     * fragment is resumed.
     */
    private void downloadFile() {
        final Activity activity = getActivity();
        if (activity != null) {
            new MaterialDialog.Builder(activity)
                    .title("Download file")
                    .content("File will be saved in \"Download\" folder on SD card")
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input("http://www.example.com/afile.zip", "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            if (input != null) {
                                if (input.length() > 0) {
                                    Uri link = Uri.parse(input.toString());
                                    // The file name is the last path segment of the URL string
                                    // treated as a path, so a URL ending in /reports/afile.zip
                                    // saves as afile.zip.
                                    String name = new File("" + link).getName();

                                    DownloadManager.Request request;
                                    try {
                                        // The Request constructor rejects URIs that are not http
                                        // or https with IllegalArgumentException, which shows the
                                        // invalid-URL toast; other failures end silently after
                                        // logging.
                                        request = new DownloadManager.Request(link);
                                    } catch (IllegalArgumentException e) {
                                        Toasty.error(activity,
                                                "Invalid URL entered.", Toast.LENGTH_SHORT, true).show();
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    request.setTitle(name);
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    // The file is saved under the parsed name, and the
                                    // notification stays visible after completion.
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
                                    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                                    if (manager != null) {
                                        manager.enqueue(request);
                                    }
                                }
                            }
                        }
                    }).show();
        }
    }


    /**
     * Asks for a name and creates that folder, including any missing parents, inside the current
     * path. Empty or null input does nothing.
     */
    private void createFolder() {
        final Activity activity = getActivity();
        if (activity != null) {
            new MaterialDialog.Builder(activity)
                    .title("Create new folder")
                    .content("Enter folder name:")
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input("Folder Name", "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            try {
                                if (input != null) {
                                    if (input.length() > 0) {
                                        File newFolder = new File(currentPath, input.toString());
                                        // mkdirs returns false when the folder already exists or
                                        // can't be created, and both cases show the error toast.
                                        boolean success = newFolder.mkdirs();
                                        if (success) {
                                            refreshList();
                                            Toasty.success(activity, "Folder " +
                                                    input.toString() + " created.", Toast.LENGTH_SHORT, true).show();
                                        } else {
                                            Toasty.error(activity, "Error creating folder",
                                                    Toast.LENGTH_SHORT, true).show();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();
        }
    }


    /**
     * Opens a name prompt pre-filled with the current name; RenameTask performs the rename with
     * the entered name and the current hidden-files flag.
     */
    private void renameFile(final File file) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new MaterialDialog.Builder(activity)
                    .title("Rename item")
                    .content("Enter new a name:")
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input("Item Name", file.getName(), new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            new RenameTask(FileBrowserFragment.this,
                                    input.toString(),
                                    showHidden).execute(file);
                        }
                    }).show();
            // The selection is cleared as soon as the dialog is shown, not after input, because
            // the file was already captured for the callback.
            adapter.clearSelection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listTask != null) {
            listTask.cancel(true);
        }
    }

    /**
     * Extension of the file's own name, using the same rule as getExtension.
     */
    public static String getFileExtension(File file) {
        return getExtension(file.getName());
    }

    /**
     * Text after the last dot, or empty when there is no dot. For example, "movie.MKV" gives "MKV"
     * and ".nomedia" gives "nomedia"; callers lowercase first when they need case-insensitive
     * matching.
     */
    public static String getExtension(String name) {
        String extension = "";
        if (name.contains(".")) {
            extension = name.substring(name.lastIndexOf('.') + 1);
        }
        return extension;
    }


    /**
     * Deletes every selected entry, folders recursively, and reports counts from the shared
     * Deleter counters. The list is reloaded whether or not an exception occurred.
     */
    private void deleteSelected() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            List<File> toDelete = getSelectedFiles();
            Logger.log("Number of Files to Delete: " + toDelete.size());
            try {
                // The counters are static and shared, so they are reset first; otherwise the toast
                // would include totals from earlier deletions.
                Deleter.resetCounters();
                for (File f : toDelete) {
                    if (!f.isDirectory()) {
                        Deleter.deleteCounted(f);
                    } else {
                        Deleter.deleteRecursively(f);
                    }
                }
                // For example, 5 deleted and 2 failed gives "5 items deleted, 2 items not
                // deleted."; with no failures only the first part is shown.
                String msg = Deleter.deletedCount + " items deleted";
                if (Deleter.failedCount > 0) {
                    msg = Deleter.deletedCount + " items deleted, " +
                            Deleter.failedCount + " items not deleted.";
                }
                Toasty.success(activity,
                        msg, Toast.LENGTH_SHORT, true).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toasty.error(activity,
                        "Error deleting items. Check permissions.", Toast.LENGTH_SHORT, true).show();
            }
            refreshList();
        }
    }

    /**
     * Maps the adapter's selected positions to File objects for copy, cut, delete and the
     * properties dialog.
     */
    private List<File> getSelectedFiles() {
        List<Integer> selectedItems = adapter.getSelectedItems();
        List<File> toDelete = new ArrayList<>();
        // Selection is held as adapter positions, so these indexes are only valid against the list
        // the adapter is currently showing; a reload clears the selection.
        for (int i : selectedItems) {
            toDelete.add(files.get(i));
        }
        return toDelete;
    }


    @Override
    public void onResume() {
        super.onResume();

        host.setActivityTitle(getString(R.string.app_name));
        // The path is re-derived from the arguments on every resume, so the listing uses the
        // folder this instance was created for.
        currentPath = Environment.getExternalStorageDirectory().getPath();
        if (getArguments() != null) {
            currentPath = getArguments().getString(ARG_FILE_PATH);
        }
        refreshList();
        try {
            if (getView() != null) {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                // While items are selected, the back key clears the selection and consumes the
                // event; with nothing selected it passes through so the back stack pops.
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            int selectedItems = adapter.getSelectedItemCount();
                            if (selectedItems > 0) {
                                adapter.clearSelection();
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (!receiverRegistered) {
            if (getActivity() != null) {
                getActivity().registerReceiver(downloadReceiver,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                receiverRegistered = true;
            }
        }
        // Shows the path with a fade straight away, before the listing arrives; onFilesLoaded sets
        // it again.
        fadingText.setText(currentPath);
        fadingText.fadeIn();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (receiverRegistered) {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(downloadReceiver);
                receiverRegistered = false;
            }
        }
    }

    /**
     * Decides whether a tap goes to the cast path. The list matches the video cases in bindItem
     * except gif and gifv, and it lowercases the name first.
     */
    private boolean isVideo(File f) {
        String name = f.getName().toLowerCase();
        String extension = getExtension(name);
        switch (extension) {

            case "mp4":
            case "mpeg":
            case "avi":
            case "webm":
            case "mkv":

            case "wmv":
            case "m4v":
            case "mpg":
            case "mpv":
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onFilesLoaded(List<File> files) {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        // Selection is held as positions, so a reload, whose entries or order may differ, clears it.
        adapter.clearSelection();
        if (files != null) {
            Logger.log("Number of Objects: " + files.size());
            this.files = files;
            adapter.updateFiles(files);
            adapter.notifyDataSetChanged();
        } else {
            // A null result means the folder couldn't be read, so an error toast is shown and an
            // empty list replaces the old contents instead of leaving stale entries on screen.
            Toasty.error(getActivity(), "Unable to list directory contents.",
                    Toast.LENGTH_SHORT, true).show();
            files = new ArrayList<>();
            this.files = files;
            adapter.updateFiles(files);
            adapter.notifyDataSetChanged();
        }
        fadingText.setText(currentPath);
        fadingText.fadeIn();
        refreshLayout.setRefreshing(false);
    }


    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * Replaces the fragment in fragment_holder with a new instance for the path and adds it to the
     * back stack, so system back returns to the previous folder.
     */
    private void navigateTo(FragmentActivity fragmentActivity, String path) {
        FileBrowserFragment newFragment = newInstance(path);
        fragmentActivity.getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.fragment_holder, newFragment)
                .commit();
    }

    // Casts the file, first saving a hidden PNG thumbnail next to it if none exists yet.
    private void castFile(File file, Casty cast) {
        final String name = file.getName();
        final String absolutePath = file.getAbsolutePath();
        Logger.log("Casting file: " + absolutePath + " hiddenfilename: " + file.getParent() + "/." + name + ".png");

        // The thumbnail sits beside the video with a leading dot, which hides it on Unix-style
        // listings; for example, /sdcard/Movies/a.mp4 gets /sdcard/Movies/.a.mp4.png.
        final String mediaThumbnail = file.getParent() + "/." + name + ".png";
        final File mediaThumbFile = new File(mediaThumbnail);
        // An existing thumbnail is reused; otherwise Glide decodes a frame as a bitmap, saves it,
        // and only then starts the cast, so the cast waits for the load.
        if (!mediaThumbFile.exists()) {
            Logger.log("Generating cast thumbnail...");
            Glide.with(this).asBitmap().load(file).apply(new RequestOptions().placeholder(R.drawable.file_white_64dp)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    Logger.log("Thumbnail created. Starting Cast");
                    Logger.log("mediaThumbnail full path: " + mediaThumbnail);
                    saveThumbnail(bitmap, mediaThumbFile);
                    startCast(absolutePath, file, mediaThumbnail, cast);
                }

            });
        } else {
            Logger.log("Casting. Thumbnail was already created");
            startCast(absolutePath, file, mediaThumbnail, cast);
        }
    }

    /**
     * Builds a cast request that points the receiver at this device over HTTP. Both the video and
     * thumbnail URLs use the Wi-Fi IPv4 address and port 8080.
     */
    private void startCast(String srcPath, File file, String mediaThumbnail, Casty cast){
        WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi connection's integer address is turned into dotted IPv4 text; the cast device
        // needs this address to reach the phone over the local network.
        final String androidDeviceIP = Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
        final String androidServerPort = "8080";
        final String videoMimeType = getMimeType(file);

        String castUrl = "http://"+androidDeviceIP+":"+androidServerPort+Uri.encode(srcPath, "/");
        MediaData castRequest = new MediaData.Builder(castUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(videoMimeType)
                .setMediaType(MediaMetadata.MEDIA_TYPE_MOVIE)
                .setTitle(file.getName())
                .addPhotoUrl("http://" + androidDeviceIP+":"+androidServerPort+ Uri.encode(mediaThumbnail, "/"))
                .build();
        cast.getPlayer().loadMediaAndPlay(castRequest);
    }

    /**
     * Writes the bitmap as PNG. PNG is lossless, so the quality value of 90 is ignored.
     */
    private void saveThumbnail(Bitmap bitmap, File mediaThumbFile) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mediaThumbFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new listing of currentPath that honours the current hidden-files flag, with this
     * fragment receiving the result in onFilesLoaded.
     */
    private void refreshList() {
        listTask = new ListFilesTask(this, showHidden);
        listTask.execute(currentPath);
    }

    /**
     * Relists the current folder when the system reports that a DownloadManager download has
     * finished, so a file saved into the visible folder shows up.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                refreshList();
            }
        }
    }
}
