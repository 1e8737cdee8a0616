/*
 * Keeps the filter's chosen genre ids in a list, and redraws every row after any change so the
 * all-genres box follows the others. An empty list means all genres, so the all-genres box is
 * drawn checked exactly when nothing else is. setItems resets both the genres and the selection,
 * and getSelectedGenreIds hands out a copy.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The genre filter of a drawer: a check box a genre. The genre with id -1 stands for all genres:
 * checking it clears the others, and checking another genre clears it.
 */
public class GenreFilterAdapter extends RecyclerView.Adapter<GenreFilterAdapter.GenreHolder> {
    public static final int ALL_GENRES_ID = -1;

    private final Context context;
    private final List<GenreItem> genres = new ArrayList<>();
    /**
     * Ids of chosen genres, each at most once; empty stands for all genres.
     */
    private final List<Integer> selected = new ArrayList<>();

    public GenreFilterAdapter(Context context) {
        this.context = context;
    }

    /** Shows these genres, none of them chosen. */
    public void setItems(List<GenreItem> items) {
        genres.clear();
        // New items always start with nothing chosen, which shows the all-genres box as checked.
        selected.clear();
        if (items != null) genres.addAll(items);
        notifyDataSetChanged();
    }

    /** The ids of the genres chosen (empty for all genres). */
    public ArrayList<Integer> getSelectedGenreIds() {
        // A copy, so the caller cannot change the adapter's selection through it.
        return new ArrayList<>(selected);
    }

    @NonNull
    @Override
    public GenreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GenreHolder(LayoutInflater.from(context).inflate(R.layout.item_genre_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GenreHolder holder, int position) {
        final GenreItem genre = genres.get(position);
        // The old listener is removed before setChecked, so restoring a recycled box's state does
        // not count as a user change.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(genre.getName());
        holder.checkBox.setChecked(genre.getId() == ALL_GENRES_ID ? selected.isEmpty() : selected.contains(genre.getId()));
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (genre.getId() == ALL_GENRES_ID) {
                // Clears the selection on both checking and unchecking: unchecking the all-genres
                // box also empties the list, so after the redraw it shows as checked again.
                selected.clear();
            } else if (checked) {
                // The contains check stops the same id being added twice.
                if (!selected.contains(genre.getId())) selected.add(genre.getId());
            } else {
                // Boxed so that remove works by value: with id 3, remove(3) would drop the element
                // at index 3 instead.
                selected.remove(Integer.valueOf(genre.getId()));
            }
            // The redraw is posted, so it runs after this check change has been handled rather
            // than inside it.
            button.post(this::notifyDataSetChanged);
        });
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    static class GenreHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        GenreHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_genre);
        }
    }
}
