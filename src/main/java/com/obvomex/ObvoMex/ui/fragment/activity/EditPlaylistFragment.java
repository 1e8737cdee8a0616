/*
 * Lets the user reorder a playlist's songs by dragging, rename it, pick a new thumbnail, then save
 * or discard, and reports the outcome to the hosting activity. onCreateView loads the playlist and
 * builds a header-plus-songs list for a DragListView, and each finished drag rebuilds a
 * space-separated song id string. A header thumbnail click passes a permission check, then opens
 * the picker; the cropped-image callback shows the bitmap and moves the file on a background
 * thread that records the new path. Done joins that thread, writes order, thumbnail and name to
 * the playlist, persists it and finishes the activity with a result Intent, while Cancel asks for
 * confirmation first.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.picker.PlaylistThumbImagePicker;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.ui.adapter.ItemAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomCenterTextActionBar;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;

import java.io.File;
import java.util.ArrayList;

public class EditPlaylistFragment extends BaseFragment implements View.OnClickListener, ItemAdapter.HeaderItemClick {

    /**
     * Keys for the result Intent extras set in updatePlaylist and onDeleteAll; ID is also the
     * argument key read in onCreateView.
     */
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String DO_REFRESH = "doREfresh";
    public static final String IS_DELETED = "isDeleted";
    public static final String ID = "id";
    /**
     * Playlist being edited; it stays null when neither lookup in onCreateView yields one, and
     * then Done saves nothing.
     */
    Playlist playlist;
    private DragListView mDragListView;
    ItemAdapter listAdapter;
    private CustomCenterTextActionBar view;
    private ImageView ivPlaylistThumb;
    /**
     * Rows handed to ItemAdapter: index 0 is a placeholder header with key 0, and each song found
     * gets key i + 1 from its place in the stored id string. onItemDragEnded reads it to rebuild
     * the order.
     */
    private ArrayList<Pair<Long, NewsFeedItem>> mItemArray;
    private ListSwipeHelper mSwipeHelper;
    /**
     * Space-separated song ids in display order, written to the playlist on Done. It starts as the
     * trimmed stored string; after a drag it is rebuilt with a leading space, e.g. songs with ids
     * 7 and 9 give " 7 9".
     */
    private String songIdArrayGlobal = "";
    /**
     * Reset in onCreateView so onCreateOptionsMenu calls invalidateActionBar only once per created
     * view.
     */
    private boolean isToolbarAlreadyAligned;
    private PlaylistThumbImagePicker thumbImagePicker;
    /**
     * Destination of the moved thumbnail, set on the move thread; while it stays empty, Done keeps
     * the playlist's existing thumb.
     */
    private String fullFilePath = "";
    /**
     * Most recent move thread; awaitThumbMove joins it so fullFilePath is complete before Done
     * reads it.
     */
    private Thread thumbMoveThread;
    private PermissionHelper permissionHelper;
    /**
     * Checked together before the picker opens; if any one is missing, all three are requested.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Picker callbacks: errors are shown as a warning, an uncropped file pick is ignored, and only
     * the cropped file updates the thumbnail.
     */
    private final OnPickCroppedImageHandler mPickImageDelegate = new OnPickCroppedImageHandler() {
        @Override
        public void onPickError(String message) {
            showWarning(message);
        }

        @Override
        public final void onPickImageFile(String file) {

        }

        @Override
        public void onPickCroppedImageFile(final String file) {
            System.out.println("In onPickCropped");
            ImageHelper.clear();
            // Decoded on the UI thread from the cropped file's current location, before the
            // background move relocates it.
            Bitmap bitmap = BitmapFactory.decodeFile(file);
            ivPlaylistThumb.setImageBitmap(bitmap);

            // Move the cropped image into the app's playlist thumb folder off the UI thread
            thumbMoveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file name comes from the current time in milliseconds, so each pick gets
                    // a new name in the thumb folder.
                    String fileName = System.currentTimeMillis() + ".jpg";
                    // The folder is the external storage root followed by two string resources
                    // joined together.
                    String path = Environment.getExternalStorageDirectory().getPath() + File.separator + getString(R.string.file_name_for_audio_download) + getString(R.string.file_name_for_playlist_thumb);
                    // Assigned before moveFile runs; Done still joins the thread, so the move has
                    // finished before this path is saved.
                    fullFilePath = path + File.separator + fileName;
                    AppUtils.moveFile(file, fileName, path);
                }
            });
            thumbMoveThread.start();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_playlist_layout, container, false);

        setHasOptionsMenu(true);
        isToolbarAlreadyAligned = false;

        setCustomActionBar();

        // Arguments must be present; a blank or absent ID means the playlist was passed serialized
        // in the bundle instead of stored.
        String id = getArguments().getString(ID);
        if (!StringUtils.isBlank(id)) {
            // Long.parseLong throws on a non-numeric id.
            playlist = AppDelegate.getInstance().getDataContext().getPlaylist(Long.parseLong(id));
        } else {
            playlist = (Playlist) ConversionHelper.objectFromBundle(getArguments());
        }

        if (playlist != null) {

            // Split on single spaces, e.g. "12 34" gives ["12", "34"] and rows with keys 1 and 2.
            // An empty string splits to [""], which the check below treats as no songs.
            String songsIds = playlist.getSongIdArray().trim();
            songIdArrayGlobal = songsIds;
            String[] songsArray = songsIds.split(" ");

            mItemArray = new ArrayList<>();
            // Position 0 holds the playlist header row
            mItemArray.add(new Pair<Long, NewsFeedItem>(0L, new NewsFeedItem()));

            if (!(songsArray.length == 1 && StringUtils.isBlank(songsArray[0])))
                for (int i = 0; i < songsArray.length; i++) {
                    // Ids with no stored song are skipped, so keys can have gaps: if "34" were
                    // missing in "12 34 56", the keys would be 1 and 3.
                    Song song = AppDelegate.getInstance().getDataContext().getSong(songsArray[i]);
                    if (song != null) {
                        mItemArray.add(new Pair<Long, NewsFeedItem>((long) (i + 1), song.getItem()));

                    }
                }


        }

        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        mDragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                if (mItemArray != null) {
                    songIdArrayGlobal = "";
                    // Starts at 1 so the header placeholder never enters the id string.
                    for (int i = 1; i < mItemArray.size(); i++) {
                        songIdArrayGlobal = songIdArrayGlobal + " " + ((NewsFeedItem) mItemArray.get(i).second).getId();
                    }
                }
            }
        });
        // Together with the two callbacks below, keeps the header pinned at position 0: it can
        // neither be dragged nor have a row dropped onto it.
        mDragListView.setCanNotDragAboveTopItem(true);
        mDragListView.setDragListCallback(new DragListView.DragListCallbackAdapter() {
            @Override
            public boolean canDragItemAtPosition(int position) {
                return position != 0 ? true : false;
            }

            @Override
            public boolean canDropItemAtPosition(int position) {
                return position != 0 ? true : false;
            }
        });

        setupListRecyclerView();

        // Built once per view with this fragment as the result target; onActivityResult forwards
        // results to it.
        thumbImagePicker = new PlaylistThumbImagePicker(getLifecycleActivity(), mPickImageDelegate,
                ImagePicker.fromFragment(EditPlaylistFragment.this));
        return view;
    }

    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        // This fragment is passed as the HeaderItemClick listener, which routes thumbnail clicks
        // and delete-all to onHeaderItemClicked and onDeleteAll.
        listAdapter = new ItemAdapter(EditPlaylistFragment.this, getLifecycleActivity(), playlist, mItemArray, R.layout.item_aap_playlist_song, R.id.ivDragDropView, false, false);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        // The floating row shown while dragging is filled by MyDragItem from the row being
        // dragged.
        mDragListView.setCustomDragItem(new MyDragItem(getLifecycleActivity(), R.layout.item_aap_playlist_song));
    }

    @SuppressLint("InflateParams")

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getLifecycleActivity();
        switch (v.getId()) {
            case R.id.tvDone:
                // Blocks the UI thread until a pending thumbnail move ends so fullFilePath is
                // final.
                awaitThumbMove();
                if (playlist != null) {
                    // The order is set before the name is validated, so the in-memory playlist
                    // holds the new order even when an alert stops the save; nothing is persisted
                    // until updatePlaylist.
                    playlist.setSongIdArray(songIdArrayGlobal);
                    String playlistName = listAdapter.getPlaylistName();
                    if (StringUtils.isBlank(playlistName)) {
                        AppUtils.showAlertDialogOneButton(getBaseActivity(), getString(R.string.playlist_name_msg));
                    } else if (playlistName.equals(playlist.getName())) {

                        // An unchanged name skips the duplicate check, which would otherwise match
                        // the playlist itself.
                        if (!StringUtils.isBlank(fullFilePath)) {
                            playlist.setThumb(fullFilePath);
                        }

                        updatePlaylist(activity, playlistName);
                    } else {
                        // A changed name must not match any stored playlist, or the save is
                        // refused with an alert.
                        if (AppDelegate.getInstance().getDataContext().isPlaylistAlreadyInserted(playlistName)) {
                            AppUtils.showAlertDialogOneButton(getBaseActivity(), getString(R.string.playlist_already_exist));
                        } else {
                            if (!StringUtils.isBlank(fullFilePath)) {
                                playlist.setThumb(fullFilePath);
                            }
                            playlist.setName(playlistName);
                            updatePlaylist(activity, playlistName);
                        }
                    }

                }

                break;


            case R.id.tvCancel:
                // Leaving without saving requires confirmation.
                showAlertDialog(getLifecycleActivity(),getString(R.string.edit_playlist_cancel_alert_msg));
                break;

            default:
                break;
        }
    }

    @SuppressLint("InflateParams")
    private void showAlertDialog(final Activity activity, String message) {

        // Not cancelable, so only a button closes it: OK finishes the activity with result code 0,
        // the value of Activity.RESULT_CANCELED, and the negative button just dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity()).setTitle(R.string.client_name).setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                activity.setResult(0);
                activity.finish();
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Dialog buttons exist only after show(), so the recoloring has to follow it.
        Button bf = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button bf2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (bf != null) {
            bf.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
        if (bf2 != null) {
            bf2.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }

    }

    /**
     * Copies the field to a local before joining; it returns at once when no thumbnail was picked,
     * and on interruption it restores the interrupt flag and continues without waiting.
     */
    private void awaitThumbMove() {
        Thread moveThread = thumbMoveThread;
        if (moveThread == null) return;
        try {
            moveThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Persists the playlist, then finishes with RESULT_OK and extras carrying a refresh flag, the
     * description and the validated name as the title.
     */
    private void updatePlaylist(FragmentActivity activity, String playlistName) {
        AppDelegate.getInstance().getDataContext().updatePlaylist(playlist);
        activity.setResult(Activity.RESULT_OK,
                new Intent()
                        .putExtra(DO_REFRESH, true)
                        .putExtra(DESCRIPTION, playlist.getDescription())
                        .putExtra(TITLE, playlistName));
        activity.finish();
    }

    /**
     * Floating drag view built by copying the dragged row's texts and logo into a fresh row
     * layout.
     */
    private static class MyDragItem extends DragItem {

        MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.textview_row_title)).getText();
            CharSequence album = ((TextView) clickedView.findViewById(R.id.textview_row_album_name)).getText();
            CharSequence releaseDate = ((TextView) clickedView.findViewById(R.id.textview_row_release_date)).getText();
            CharSequence tvDescription = ((TextView) clickedView.findViewById(R.id.textview_row_description)).getText();
            CharSequence tvDuration = ((TextView) clickedView.findViewById(R.id.textview_row_duration)).getText();
            Drawable logoDrawable = ((ImageView) clickedView.findViewById(R.id.meta_data_logo)).getDrawable();
            setTextVisibility((TextView) dragView.findViewById(R.id.textview_row_title), text, true);
            setTextVisibility((TextView) dragView.findViewById(R.id.textview_row_album_name), album, true);
            setTextVisibility((TextView) dragView.findViewById(R.id.textview_row_release_date), releaseDate, true);
            setTextVisibility((TextView) dragView.findViewById(R.id.textview_row_description), tvDescription, true);
            setTextVisibility((TextView) dragView.findViewById(R.id.textview_row_duration), tvDuration, true);

            ((ImageView) dragView.findViewById(R.id.iv_more_less)).setVisibility(View.GONE);
            ((ImageView) dragView.findViewById(R.id.meta_data_logo)).setImageDrawable(logoDrawable);
            // Sets the row background explicitly so the floating view is drawn with the list item
            // color.
            dragView.findViewById(R.id.row_root_layour).setBackgroundColor(dragView.getResources().getColor(R.color.list_item_background));
        }

        /**
         * Shows the text only when it is non-null, non-blank and the flag is true; otherwise the
         * view is GONE. Every caller here passes true.
         */
        private static void setTextVisibility(TextView tv, CharSequence title, boolean shouldHide) {
            if (title == null || !shouldHide) {
                tv.setVisibility(View.GONE);
            } else {
                if (StringUtils.isBlank(title.toString())) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(title);
                }
            }
        }
    }

    /**
     * Stores the clicked view so the cropped-image callback can set its bitmap. With permissions
     * missing it only requests them; onPermissionGranted calls this method again with the same
     * view, which then opens the picker.
     */
    @Override
    public void onHeaderItemClicked(View view) {
        if (view.getId() == R.id.ivPlaylistThumb) {
            ivPlaylistThumb = (ImageView) view;
            if (!isPermissionGranted(view)) return;

            thumbImagePicker.pick();
        }
    }

    @Override
    public void onDeleteAll() {

        FragmentActivity activity = getLifecycleActivity();
        if (activity == null) {
            return;
        }
        activity.setResult(Activity.RESULT_OK,
                new Intent()
                        .putExtra(IS_DELETED, true));
        activity.finish();
    }

    /**
     * Creates a fresh helper on each call and replaces the field, so permission results go to the
     * latest callbacks. Only the thumbnail view is guarded; any other view returns true.
     */
    private boolean isPermissionGranted(final View v) {

        if (v.getId() == R.id.ivPlaylistThumb) {
            permissionHelper = PermissionHelper.getInstance(getLifecycleActivity(), new OnPermissionCallback() {

                // Limits the explanation dialog to once per helper, so once per header click.
                private boolean hasAskedFor = false;

                @Override
                public void onPermissionGranted(@NonNull String[] permissionName) {
                    onHeaderItemClicked(v);
                }

                @Override
                public void onPermissionDeclined(@NonNull String[] permissionName) {
                    // Shows an explanation whose button asks again for just the declined
                    // permissions.
                    showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                }

                @Override
                public void onPermissionPermanentlyDeclined(@NonNull String permissionName) {
                    PermissionHelper.showAlertDialog(getLifecycleActivity(), getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                }

                @Override
                public void onPermissionNeedExplanation(@NonNull String[] permissionName) {
                    if (!hasAskedFor) {
                        // Asks again for the full permission array, not only the ones passed in.
                        showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissions);
                        hasAskedFor = true;
                    }
                }
            });

            if (!permissionHelper.isPermissionGranted(permissions)) {
                permissionHelper.request(permissions);
                return false;
            }
            return true;
        }
        return true;

    }

    /**
     * Both the picker and, once one exists, the permission helper get every activity result, and
     * each handles its own request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        thumbImagePicker.onActivityResult(requestCode, resultCode, data);
        if (permissionHelper != null)
            permissionHelper.onActivityForResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Explanation dialog with a single button that re-requests the given permissions through the
     * current helper.
     */
    private void showAlertDialog(String title, String message, final String[] permission) {
        new androidx.appcompat.app.AlertDialog.Builder(getLifecycleActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.request_btn_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionHelper.requestAfterExplanation(permission);
                    }
                })
                .create().show();
    }

    /**
     * Puts a custom centered-title bar with Done and Cancel into the toolbar, clears the default
     * title and removes the content insets. The cast assumes the custom view's parent is a
     * Toolbar.
     */
    private void setCustomActionBar() {
        view = new CustomCenterTextActionBar(getContext(), R.layout.add_new_playlist_layout);
        ActionBarUtils.setCustomView(getBaseActivity(), view);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), true);
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(getBaseActivity(), "");
        ActionBarUtils.setCustomHeaderTitle(getBaseActivity(), getString(R.string.edit_playlist), true);

        TextView tvDone = (TextView) view.findViewById(R.id.tvDone);
        tvDone.setText(getString(R.string.new_update));
        tvDone.setOnClickListener(this);

        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);

        AppUtils.setTextColorOnToggle(getContext(), tvDone);

        AppUtils.setTextColorOnToggle(getContext(), tvCancel);

        AppUtils.changeHeaderBackgroundFromApi(getContext(), view.findViewById(R.id.titleBar));
    }

    @Override
    public void onResume() {
        // Hides any keyboard left open when the screen returns to the foreground.
        super.onResume();
        if (getLifecycleActivity() != null) {
            KeyBoard.hideActivityKeyboard(getLifecycleActivity());
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!isToolbarAlreadyAligned) {
            view.invalidateActionBar();
            isToolbarAlreadyAligned = true;
        }
    }
}
