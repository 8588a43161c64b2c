/*
 * Each row is a single TextView holding a title. A tap seeks the shared player to the window at
 * that row's position, which is the same VideoItem because PlayerManager adds media items in
 * playlist order.
 */
package com.evbevia.videoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevia.videoplayer.PlayerManager;
import com.evbevia.videoplayer.model.VideoItem;
import com.google.android.exoplayer2.Player;
import com.hd.sx.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

/** The playlist panel's rows, one a video with its title; a tap on a row plays that video. */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<VideoItem> items = new ArrayList<>();

    public PlaylistAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws every row.
     */
    public void setItems(List<VideoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. The inflated
        // row root must be a TextView for onBindViewHolder's cast.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getTitle());
        holder.itemView.setOnClickListener(view -> {
            Player player = PlayerManager.getInstance().getPlayer();
            // The position is read at tap time, not captured at bind time, so it stays right if
            // rows shift after binding.
            player.seekTo(holder.getAdapterPosition(), 0);
            player.setPlayWhenReady(true);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
