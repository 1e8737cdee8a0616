package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of audio tracks (a player's queue, search results, downloads): title, album or artist,
 * the lock of a track the user has not unlocked, the download state and the options button. The
 * track playing is marked; a loader row can close the list while the next page loads.
 */
public class AudioPlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told of taps on a row (view is the row, or its options button) and of finished files. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void updateDownloadedItem(NewsFeedItem newsFeedItem);
    }

    private static final int TYPE_TRACK = 0;
    private static final int TYPE_LOADER = 1;

    private final Context context;
    private final boolean isDownloadScreen;
    private final boolean showPosition;
    private final boolean showMoreOptions;
    private final List<NewsFeedItem> items = new ArrayList<>();
    private NewsFeedPagination pagination;
    private OnItemClickListener listener;
    private boolean showLoader;
    private String playingId;

    /**
     * @param isDownloadScreen rows of downloaded files
     * @param showPosition     rows numbered (an album's order)
     * @param showMoreOptions  rows with the options button (add to playlist, download)
     */
    public AudioPlayerAdapter(Context context, boolean isDownloadScreen, boolean showPosition, boolean showMoreOptions) {
        this.context = context;
        this.isDownloadScreen = isDownloadScreen;
        this.showPosition = showPosition;
        this.showMoreOptions = showMoreOptions;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Adds a page of tracks at the end. */
    public void updateList(List<NewsFeedItem> tracks) {
        if (tracks != null) items.addAll(tracks);
        notifyDataSetChanged();
    }

    /** The adapter's own list: changes to it change the rows (call notifyDataSetChanged). */
    public List<NewsFeedItem> getItems() {
        return items;
    }

    public NewsFeedItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    public void addLoader() {
        if (!showLoader) {
            showLoader = true;
            notifyItemInserted(items.size());
        }
    }

    public void removeLoader() {
        if (showLoader) {
            showLoader = false;
            notifyItemRemoved(items.size());
        }
    }

    /** Marks the track with this id as the one playing (null: none). */
    public void setPlayingId(String id) {
        playingId = id;
        notifyDataSetChanged();
    }

    /**
     * Shows a track's download: active with percent below 100 while it runs, active with 100 (or
     * with the file already there) once done; inactive when it failed or the file was removed.
     */
    public void updateDownloading(NewsFeedItem item, int percent, boolean active) {
        for (int i = 0; i < items.size(); i++) {
            NewsFeedItem row = items.get(i);
            if (!row.getId().equals(item.getId())) continue;
            row.setPercent(percent);
            if (!active) {
                row.setIsDownloading(false);
                row.isExistingFile = false;
            } else if (percent >= 100 || (percent == 0 && item.isExistingFile)) {
                row.setIsDownloading(false);
                row.isExistingFile = true;
            } else {
                row.setIsDownloading(true);
            }
            notifyItemChanged(i);
            if (row.isExistingFile && listener != null && percent >= 100) listener.updateDownloadedItem(row);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_TRACK : TYPE_LOADER;
    }

    @Override
    public int getItemCount() {
        return items.size() + (showLoader ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_LOADER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_list_loader, parent, false)) {
            };
        }
        return new TrackHolder(inflater.inflate(R.layout.item_audio_track, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof TrackHolder)) return;
        final TrackHolder row = (TrackHolder) holder;
        NewsFeedItem item = items.get(position);
        NewsFeedItemContent content = item.getContent() == null ? new NewsFeedItemContent() : item.getContent();
        String title = content.getTitle();
        row.title.setText(showPosition ? (position + 1) + ". " + title : title);
        String subtitle = !StringUtils.isBlank(content.getAlbum_name()) ? content.getAlbum_name() : content.getArtist();
        row.subtitle.setText(subtitle);
        row.subtitle.setVisibility(StringUtils.isBlank(subtitle) ? View.GONE : View.VISIBLE);
        row.lock.setVisibility(item.getUnlockType() != 0 && !isDownloadScreen ? View.VISIBLE : View.GONE);
        row.more.setVisibility(showMoreOptions ? View.VISIBLE : View.GONE);
        row.progress.setVisibility(item.isDownloading() ? View.VISIBLE : View.GONE);
        row.progress.setProgress(item.getPercent());
        row.downloaded.setVisibility(item.isExistingFile && !item.isDownloading() ? View.VISIBLE : View.GONE);
        boolean playing = playingId != null && playingId.equals(item.getId());
        row.title.setTextColor(playing ? AppUtils.getObvomexPrimaryColorCms(context)
                : context.getResources().getColor(R.color.aap_track_title));
        row.itemView.setOnClickListener(v -> click(v, row));
        row.more.setOnClickListener(v -> click(v, row));
    }

    private void click(View v, RecyclerView.ViewHolder row) {
        int position = row.getBindingAdapterPosition();
        if (listener != null && position != RecyclerView.NO_POSITION && position < items.size()) {
            listener.onItemClick(v, position);
        }
    }

    static class TrackHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final ImageView lock;
        final ImageView more;
        final ProgressBar progress;
        final ImageView downloaded;

        TrackHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_track_title);
            subtitle = itemView.findViewById(R.id.tv_track_subtitle);
            lock = itemView.findViewById(R.id.iv_track_lock);
            more = itemView.findViewById(R.id.iv_more_options);
            progress = itemView.findViewById(R.id.pb_download);
            downloaded = itemView.findViewById(R.id.iv_downloaded);
        }
    }
}
