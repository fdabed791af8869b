/*
 * Lists CaptureRecord entries in a RecyclerView, one text line per record, showing its label and
 * left and right values. Row taps go to an optional listener. Each holder is built with the fixed
 * forwardListener, which calls whatever logClickListener is at tap time. Because of this, holders
 * never keep the logClickListener reference themselves.
 */
package com.dallatro.visualrecognition.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.gaze.CaptureRecord;

import java.util.List;
import java.util.Locale;

public class MatchLogAdapter extends RecyclerView.Adapter<MatchLogAdapter.MatchLogViewHolder> {
    private List<CaptureRecord> logs = null;
    private OnLogClickListener logClickListener;
    /**
     * The indirection lets holders created before logClickListener is assigned still reach it.
     */
    private OnLogClickListener forwardListener = new OnLogClickListener() {
        @Override
        public void onLogClick(int position, CaptureRecord log) {
            if (logClickListener != null) {
                logClickListener.onLogClick(position, log);
            }
        }
    };

    public interface OnLogClickListener {
        void onLogClick(int position, CaptureRecord log);
    }

    protected static class MatchLogViewHolder extends RecyclerView.ViewHolder {
        /**
         * Updated by bindLog and read by the click handler at tap time.
         */
        public CaptureRecord log;
        public TextView logText;

        public MatchLogViewHolder(View itemView, OnLogClickListener listener) {
            super(itemView);

            logText = itemView.findViewById(R.id.tv_log);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position comes from getAdapterPosition when tapped, so it follows
                        // the recycled holder's current row.
                        listener.onLogClick(getAdapterPosition(), log);
                    }
                }
            });
        }

        public void bindLog(CaptureRecord log) {
            this.log = log;
        }
    }

    @NonNull
    @Override
    public MatchLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_log, parent, false);
        return new MatchLogViewHolder(view, forwardListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MatchLogViewHolder holder, int position) {
        CaptureRecord log = logs.get(position);
        holder.bindLog(log);
        // A null record clears the line, so a recycled holder shows no stale text.
        if (log == null) {
            holder.logText.setText("");
        } else {
            // Shows the label, then L: and R: with two decimals each. Example: label A, left 0.5
            // and right 1.234 give A,L:0.50,R:1.23.
            StringBuilder tooltip = new StringBuilder()
                    .append(log.label)
                    .append(",")
                    .append("L:")
                    .append(String.format("%.2f", log.leftValue, Locale.getDefault()))
                    .append(",")
                    .append("R:")
                    .append(String.format("%.2f", log.rightValue, Locale.getDefault()));
            holder.logText.setText(tooltip);
        }
    }

    /**
     * Replaces the shown records with the given list (kept by reference); null empties the log.
     */
    public void setLogs(List<CaptureRecord> logs) {
        this.logs = logs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return logs == null ? 0 : logs.size();
    }
}
