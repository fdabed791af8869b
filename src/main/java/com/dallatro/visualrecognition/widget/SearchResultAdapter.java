/*
 * RecyclerView adapter that shows each scored label as one plain TextView reading the label, a
 * space and the score.
 */
package com.dallatro.visualrecognition.widget;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallatro.visualrecognition.inference.ScoredLabel;

import java.util.List;

/**
 * Lists recognised labels with their scores.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.Holder> {
    /**
     * The caller's list is kept by reference, so the item count and contents follow it. The
     * adapter itself makes no notify calls when the list changes.
     */
    private final List<ScoredLabel> items;

    public SearchResultAdapter(List<ScoredLabel> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ScoredLabel item = items.get(position);
        // The score is appended by string concatenation, with no formatting or rounding.
        holder.text.setText(item.getLabel() + " " + item.getScore());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView view) {
            super(view);
            text = view;
        }
    }
}
