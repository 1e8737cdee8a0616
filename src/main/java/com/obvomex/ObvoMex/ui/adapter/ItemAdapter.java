/*
 * Extends the drag-list library's adapter over pairs of a stable id and a feed item. Index 0 of
 * the list always renders as the header, and every later index as a song row. The header binds the
 * playlist name into an EditText, whose edits are kept in playlistName for getPlaylistName; it
 * shows the cover from a local file path and routes cover and delete taps to HeaderItemClick. Song
 * rows show the item's title, album, artist, duration and image. The library reads drag behaviour
 * from each ViewHolder, which is built with the grab handle id and long-press flag given to the
 * constructor.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The rows of the playlist editor (DragListView): row 0 is the header (the playlist's name to
 * edit, its cover and "delete playlist"), the others its songs, each dragged by its handle. The
 * list given is the one the adapter reorders, so the caller reads the new order from it.
 */
public class ItemAdapter extends DragItemAdapter<Pair<Long, NewsFeedItem>, ItemAdapter.ViewHolder> {

    /** Told of taps in the header. */
    public interface HeaderItemClick {
        /** The cover (ivPlaylistThumb) was tapped. */
        void onHeaderItemClicked(View view);

        /** The user asked to delete the whole playlist. */
        void onDeleteAll();
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SONG = 1;

    private final HeaderItemClick headerItemClick;
    private final Activity activity;
    private final Playlist playlist;
    private final int layoutId;
    private final int grabHandleId;
    private final boolean dragOnLongPress;
    private final boolean showMoreOptions;
    /**
     * Starts as the playlist's saved name and follows each edit in the header, so it holds unsaved
     * text until the caller reads it.
     */
    private String playlistName;

    public ItemAdapter(HeaderItemClick headerItemClick, Activity activity, Playlist playlist,
                       ArrayList<Pair<Long, NewsFeedItem>> list, int layoutId, int grabHandleId,
                       boolean dragOnLongPress, boolean showMoreOptions) {
        this.headerItemClick = headerItemClick;
        this.activity = activity;
        this.playlist = playlist;
        this.layoutId = layoutId;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        this.showMoreOptions = showMoreOptions;
        this.playlistName = playlist == null ? "" : playlist.getName();
        // The list is used as given, so it needs an entry at index 0 to stand for the header. That
        // entry's second value is never read, but its first is still the header row's id.
        setItemList(list == null ? new ArrayList<>() : list);
    }

    /** The name as the user has typed it in the header. */
    public String getPlaylistName() {
        return playlistName == null ? "" : playlistName.trim();
    }

    @Override
    public long getUniqueItemId(int position) {
        // The Long of each pair is the id the library uses to track rows, so each entry, the
        // header included, needs its own id.
        return mItemList.get(position).first;
    }

    @Override
    public int getItemViewType(int position) {
        // Decided by position alone, not by what the entry holds.
        return position == 0 ? TYPE_HEADER : TYPE_SONG;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(viewType == TYPE_HEADER ? R.layout.item_edit_playlist_header : layoutId, parent, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The library's own binding runs before this adapter fills the row.
        super.onBindViewHolder(holder, position);
        if (holder.viewType == TYPE_HEADER) {
            bindHeader(holder);
        } else {
            bindSong(holder, mItemList.get(position).second);
        }
    }

    private void bindHeader(ViewHolder holder) {
        EditText name = holder.itemView.findViewById(R.id.et_playlist_name);
        // The tag marks an EditText that is already set up, so its text and watcher are applied
        // only once. Otherwise a rebind would reset the user's typing to the saved name and stack
        // another watcher on the same field.
        if (name.getTag() == null) {
            name.setText(playlistName);
            name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    playlistName = s.toString();
                }
            });
            name.setTag(Boolean.TRUE);
        }
        ImageView thumb = holder.itemView.findViewById(R.id.ivPlaylistThumb);
        // The cover is drawn only when the thumb path names an existing file; otherwise the
        // layout's own image stays.
        if (playlist != null && !StringUtils.isBlank(playlist.getThumb()) && new File(playlist.getThumb()).exists()) {
            thumb.setImageBitmap(BitmapFactory.decodeFile(playlist.getThumb()));
        }
        thumb.setOnClickListener(headerItemClick::onHeaderItemClicked);
        holder.itemView.findViewById(R.id.tv_delete_playlist).setOnClickListener(v -> headerItemClick.onDeleteAll());
    }

    private void bindSong(ViewHolder holder, NewsFeedItem item) {
        // A missing item or content binds an empty NewsFeedItemContent instead of failing.
        NewsFeedItemContent content = item == null || item.getContent() == null ? new NewsFeedItemContent() : item.getContent();
        setText(holder.itemView.findViewById(R.id.textview_row_title), content.getTitle());
        setText(holder.itemView.findViewById(R.id.textview_row_album_name), content.getAlbum_name());
        // Passing null always hides the release date row.
        setText(holder.itemView.findViewById(R.id.textview_row_release_date), null);
        setText(holder.itemView.findViewById(R.id.textview_row_description), content.getArtist());
        int seconds = content.getDuration();
        // Shown as minutes and zero-padded seconds: 125 becomes 2:05 and 3605 becomes 60:05, while
        // 0 or less hides the field. Locale.US keeps the digits ASCII.
        setText(holder.itemView.findViewById(R.id.textview_row_duration),
                seconds > 0 ? String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60) : null);
        ImageHelper.displayDefaultImage(content.getImageUrl(), (ImageView) holder.itemView.findViewById(R.id.meta_data_logo));
        holder.itemView.findViewById(R.id.iv_more_less).setVisibility(showMoreOptions ? View.VISIBLE : View.GONE);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Blank text sets the view to GONE, so empty fields take no room in the row.
        view.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        final int viewType;

        ViewHolder(View itemView, int viewType) {
            super(itemView, grabHandleId, dragOnLongPress);
            this.viewType = viewType;
        }
    }
}
