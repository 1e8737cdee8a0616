/*
 * Decides its role in onCreate from what the intent extras decode to. With no event, it fetches
 * the itinerary asynchronously and fills the list once the response arrives. With an event, it
 * hides the list, titles the screen with the event's name and shows ItineraryInfoFragment. A row
 * tap starts this same class again with the tapped event packed into the extras through
 * ConversionHelper, so that second instance takes the event branch. When the fetch succeeds with
 * nothing in it, the message view is shown instead of an empty list.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.ItineraryEvents;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.data.BaseRecyclerViewAdapter;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.ItineraryInfoFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;


/**
 * The community's itinerary: its events, in date order. A tap opens the event's info (this screen
 * again, carrying the event in its extras, where ItineraryInfoFragment reads it).
 */
public class ItineraryListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itinerary_list);
        setTitle(R.string.txt_itinerary);
        // objectFromBundle may give back any object or null. Only an ItineraryEvents instance
        // selects the event role, so a launch with no extras falls through to the list.
        Object event = ConversionHelper.objectFromBundle(getIntent().getExtras());
        if (event instanceof ItineraryEvents) {
            findViewById(R.id.rv_events).setVisibility(View.GONE);
            setTitle(((ItineraryEvents) event).getEvent_name());
            // Only on a first creation. After a recreation the fragment manager restores the info
            // fragment itself, and seguing again would add it a second time.
            if (savedInstanceState == null) getSegueBuilderTo(ItineraryInfoFragment.class).segueTo();
        } else {
            showEvents();
        }
    }

    private void showEvents() {
        RecyclerView list = findViewById(R.id.rv_events);
        list.setLayoutManager(new LinearLayoutManager(this));
        EventsAdapter adapter = new EventsAdapter();
        adapter.setOnSubItemClickListener((view, event, position) -> {
            Intent intent = new Intent(this, ItineraryListActivity.class);
            intent.putExtras(ConversionHelper.bundleFromObject(event));
            startActivity(intent);
        });
        list.setAdapter(adapter);
        showProgressDialog(R.string.dialog_msg_wait);
        // The callback checks isFinishing before anything else, so a response that arrives after
        // the user has left does not touch the dialog or views of a closing screen.
        RestContext.getHomeScreenEventsDataAsync(response -> {
            if (isFinishing()) return;
            dismissProgressDialog();
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            // The adapter starts empty here, because showEvents runs once per onCreate on a fresh
            // adapter. The events are added only after a success.
            adapter.addAll(((ItineraryResponse) response).getItinerary_events());
            // The check runs after the add, so a successful response with zero events gives
            // getItemCount 0 and the message becomes VISIBLE.
            findViewById(R.id.tv_message).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        });
    }

    private class EventsAdapter extends BaseRecyclerViewAdapter<ItineraryEvents, RecyclerView.ViewHolder> {
        EventsAdapter() {
            super(ItineraryListActivity.this);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_itinerary_event, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ItineraryEvents event = getItem(position);
            // A null item leaves the row unbound, and it keeps whatever its views already held.
            if (event == null) return;
            ((TextView) holder.itemView.findViewById(R.id.tv_event_name)).setText(event.getEvent_name());
            ((TextView) holder.itemView.findViewById(R.id.tv_event_date)).setText(DateUtils.formatEventTime(event.getEvent_date()));
            TextView location = holder.itemView.findViewById(R.id.tv_event_location);
            location.setText(event.getEvent_location());
            // TextUtils.isEmpty is true for both null and "", so a row with no location hides that
            // line instead of leaving a blank gap.
            location.setVisibility(TextUtils.isEmpty(event.getEvent_location()) ? View.GONE : View.VISIBLE);
            // Passes the event and position bound to this row, so the click opens the event that
            // is actually shown.
            holder.itemView.setOnClickListener(v -> redirectToSubItemClick(v, event, position));
        }
    }
}
