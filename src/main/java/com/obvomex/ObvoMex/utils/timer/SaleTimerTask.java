package com.obvomex.ObvoMex.utils.timer;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

/**
 * Ticks once a second (on a Timer) and updates the sale clocks of the product rows on screen:
 * the time left until each sale ends by the server's clock, then "Sale ended" with Buy turned
 * off. The screens keep the maps of visible rows up to date as they scroll.
 */
public class SaleTimerTask extends TimerTask {

    private final Activity activity;
    private final ListView listView;
    private final RecyclerView recyclerView;
    private final MerchandiseHomeScreenAdapter merchandiseAdapter;
    private final Map<Integer, NewsFeedAdapter.MerchandiseViewHolder> viewHolderMap = new HashMap<>();
    private final Map<Integer, MerchandiseHomeScreenAdapter.EventsViewHolder> eventsViewHolderHashMap = new HashMap<>();
    /** The local clock less the server's, so server time is the local time minus this. */
    private volatile long elapsed_time;
    private volatile boolean finished;

    /** For the home screen's merchandise strip. */
    public SaleTimerTask(Activity activity, RecyclerView recyclerView, MerchandiseHomeScreenAdapter adapter) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.merchandiseAdapter = adapter;
        this.listView = null;
    }

    /** For a card list, whose product rows are keyed by their list position. */
    public SaleTimerTask(Activity activity, List<Response> items, ListView listView, NewsFeedAdapter adapter) {
        this.activity = activity;
        this.listView = listView;
        this.recyclerView = null;
        this.merchandiseAdapter = null;
    }

    public Map<Integer, NewsFeedAdapter.MerchandiseViewHolder> getViewHolderMap() {
        return viewHolderMap;
    }

    public Map<Integer, MerchandiseHomeScreenAdapter.EventsViewHolder> getEventsViewHolderHashMap() {
        return eventsViewHolderHashMap;
    }

    public void setElapsed_time(long elapsed_time) {
        this.elapsed_time = elapsed_time;
    }

    /** Stops the clocks; later ticks do nothing. */
    public void finishTask() {
        finished = true;
        cancel();
    }

    @Override
    public void run() {
        if (finished || activity == null) return;
        activity.runOnUiThread(() -> {
            if (finished) return;
            long serverNow = System.currentTimeMillis() - elapsed_time;
            synchronized (eventsViewHolderHashMap) {
                for (Map.Entry<Integer, MerchandiseHomeScreenAdapter.EventsViewHolder> e : eventsViewHolderHashMap.entrySet()) {
                    if (e.getValue() == null || merchandiseAdapter == null) continue;
                    List<NewsFeedItem> items = merchandiseAdapter.getNewsFeedItems();
                    if (items == null || e.getKey() >= items.size()) continue;
                    show(items.get(e.getKey()), e.getValue().saleTimer, e.getValue().btnBuy, serverNow);
                }
            }
            synchronized (viewHolderMap) {
                for (Map.Entry<Integer, NewsFeedAdapter.MerchandiseViewHolder> e : viewHolderMap.entrySet()) {
                    if (e.getValue() == null || listView == null || e.getKey() >= listView.getCount()) continue;
                    Object item = listView.getItemAtPosition(e.getKey());
                    if (item instanceof NewsFeedItem) show((NewsFeedItem) item, e.getValue().saleTimer, e.getValue().getBuyButton(), serverNow);
                }
            }
        });
    }

    private void show(NewsFeedItem item, TextView clock, Button buy, long serverNow) {
        if (clock == null || item.getContent() == null || item.getContent().getSale_end_time() <= 0) {
            if (clock != null) clock.setVisibility(View.GONE);
            return;
        }
        clock.setVisibility(View.VISIBLE);
        long left = item.getContent().getSale_end_time() - serverNow;
        if (left <= 0) {
            clock.setText(R.string.sale_ended);
            if (buy != null) buy.setEnabled(false);
            return;
        }
        long seconds = left / 1000;
        clock.setText(activity.getString(R.string.sale_ends_in,
                String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60)));
    }
}
