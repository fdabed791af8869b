/*
 * Shows a list of CalibrateData names in a RecyclerView and passes row, delete and import taps to
 * listeners set by the caller. The delete and import icons each need two taps. The first tap tints
 * the icon and marks it selected, and a second tap within one second confirms and calls the
 * listener. A posted Runnable clears the armed state if no second tap comes. When a listener is
 * not set, its taps do nothing.
 */
package com.dallatro.visualrecognition.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.vr.room.CalibrateData;

import java.util.List;

public class CalibrateDataAdapter extends RecyclerView.Adapter<CalibrateDataAdapter.CalibrateViewHolder> {
    /**
     * Kept by reference. A null list counts as empty in getItemCount and onBindViewHolder.
     */
    private List<CalibrateData> items;
    private OnItemClickListener itemClickListener;
    private OnDeleteListener deleteListener;
    private OnImportListener importListener;

    public interface OnItemClickListener {
        void onItemClick(int position, CalibrateData data);
    }

    public interface OnDeleteListener {
        void onDeleteClick(int position, CalibrateData data);
    }

    public interface OnImportListener {
        void onImportClick(int position, CalibrateData data);
    }

    protected static class CalibrateViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView deleteView;
        private ImageView importView;
        /**
         * The record last bound, which the click handlers read at tap time, so a recycled holder
         * reports its current row.
         */
        private CalibrateData item;

        public CalibrateViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tv_item);
            deleteView = itemView.findViewById(R.id.iv_delete);
            importView = itemView.findViewById(R.id.iv_import);
        }

        public CalibrateData getItem() {
            return item;
        }

        /**
         * A null item, given when the position is past the list, shows an empty label.
         */
        public void bind(CalibrateData item) {
            this.item = item;
            if (textView != null) {
                textView.setText(item == null ? "" : item.getName());
            }
        }
    }

    @NonNull
    @Override
    public CalibrateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calibrate_data_list, parent, false);
        CalibrateViewHolder holder = new CalibrateViewHolder(view);

        // Listeners are attached once per holder here, not on each bind. They read the position
        // and item from the holder when tapped, so they follow rebinding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // During removal, getAdapterPosition can return RecyclerView.NO_POSITION (-1),
                    // which is passed on as the position.
                    itemClickListener.onItemClick(holder.getAdapterPosition(), holder.getItem());
                }
            }
        });

        // Undoes the armed state of the delete icon. It is posted to run one second after the
        // first tap.
        Runnable resetDelete = new Runnable() {
            @Override
            public void run() {
                holder.deleteView.setImageTintList(ColorStateList.valueOf(Color.BLACK));
                holder.deleteView.setSelected(false);
            }
        };

        Runnable resetImport = new Runnable() {
            @Override
            public void run() {
                holder.importView.setImageTintList(ColorStateList.valueOf(Color.BLACK));
                holder.importView.setSelected(false);
            }
        };

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected flag holds the armed state. Example: a tap at t=0 turns the icon
                // red and posts resetDelete for t=1000 ms. A tap at t=400 finds it selected,
                // cancels the reset and calls the listener. A tap at t=1200 finds it already reset
                // and arms it again.
                if (!v.isSelected()) {
                    holder.deleteView.setImageTintList(ColorStateList.valueOf(Color.RED));
                    holder.deleteView.postDelayed(resetDelete, 1000);
                    holder.deleteView.setSelected(true);
                } else {
                    holder.deleteView.setImageTintList(ColorStateList.valueOf(Color.BLACK));
                    // Dropping the pending reset keeps it from firing later on a row that may have
                    // been rebound.
                    holder.deleteView.removeCallbacks(resetDelete);
                    holder.deleteView.setSelected(false);
                    if (deleteListener != null) {
                        deleteListener.onDeleteClick(holder.getAdapterPosition(), holder.getItem());
                    }
                }
            }
        });

        // Same two-tap confirmation as delete, tinted green while armed.
        holder.importView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    holder.importView.setImageTintList(ColorStateList.valueOf(Color.GREEN));
                    holder.importView.postDelayed(resetImport, 1000);
                    holder.importView.setSelected(true);
                } else {
                    holder.importView.setImageTintList(ColorStateList.valueOf(Color.BLACK));
                    holder.importView.removeCallbacks(resetImport);
                    holder.importView.setSelected(false);
                    if (importListener != null) {
                        importListener.onImportClick(holder.getAdapterPosition(), holder.getItem());
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CalibrateViewHolder holder, int position) {
        // A null list or an out-of-range position binds null, which clears the label.
        holder.bind(items == null || items.size() <= position ? null : items.get(position));
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setImportListener(OnImportListener listener) {
        this.importListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * notifyDataSetChanged redraws every row. Later changes made to the same list outside show
     * only after another call.
     */
    public void setItems(List<CalibrateData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
