/*
 * Binds a list of itinerary events to RecyclerView rows, each showing the event's name, formatted
 * date and location. Tapping a row opens the event's external URL with an ACTION_VIEW intent. The
 * list passed in is held as given and read on each bind, so changes to it show only after the
 * caller notifies the adapter.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.ItineraryEvents;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

/**
 * The home screen's events strip: each itinerary event's name, date and place; an event with a
 * link opens it.
 */
public class EventsItineraryAdapter extends RecyclerView.Adapter<EventsItineraryAdapter.EventHolder> {

    private final Context context;
    private final ItineraryResponse itinerary;
    private final List<ItineraryEvents> events;

    public EventsItineraryAdapter(Context context, ItineraryResponse itinerary, List<ItineraryEvents> events) {
        this.context = context;
        this.itinerary = itinerary;
        this.events = events;
    }

    @NonNull
    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EventHolder(LayoutInflater.from(context).inflate(R.layout.item_home_event, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EventHolder holder, int position) {
        // Positions range over getItemCount, so they index the held list directly.
        final ItineraryEvents event = events.get(position);
        holder.name.setText(event.getEvent_name());
        holder.date.setText(DateUtils.formatEventTime(event.getEvent_date()));
        holder.location.setText(event.getEvent_location());
        holder.itemView.setOnClickListener(v -> {
            // A blank or missing URL makes the tap do nothing. Otherwise the URL is parsed and
            // handed to whatever app handles the view intent.
            if (!StringUtils.isBlank(event.getExternal_url())) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.getExternal_url())));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null event list gives an empty strip instead of an exception.
        return events == null ? 0 : events.size();
    }

    static class EventHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView date;
        final TextView location;

        EventHolder(View view) {
            super(view);
            // The views are looked up once per holder, and each bind only sets their text.
            name = view.findViewById(R.id.event_name);
            date = view.findViewById(R.id.event_date);
            location = view.findViewById(R.id.event_location);
        }
    }
}
