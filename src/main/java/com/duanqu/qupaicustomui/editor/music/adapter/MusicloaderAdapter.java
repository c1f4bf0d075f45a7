/*
 * Binds a list of MusicPOJO to rows inflated from px_music_item, showing each song's name and
 * artist. setMusicInfos replaces the whole list and redraws every row. addListData appends a page
 * and announces only the new range.
 */
package com.duanqu.qupaicustomui.editor.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.editor.music.pojo.MusicPOJO;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of songs (name and artist). The list given to setMusicInfos is kept as it is and later
 * pages are appended to it, so the caller's list and the rows stay the same.
 */
public class MusicloaderAdapter extends RecyclerView.Adapter<MusicloaderAdapter.MusicHolder> {

    private final LayoutInflater inflater;
    /**
     * Never null: setMusicInfos turns null into an empty list, so getItemCount and addListData
     * need no null check.
     */
    private List<MusicPOJO> musicInfos = new ArrayList<>();

    public MusicloaderAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setMusicInfos(List<MusicPOJO> musicInfos) {
        this.musicInfos = musicInfos == null ? new ArrayList<MusicPOJO>() : musicInfos;
        notifyDataSetChanged();
    }

    public void addListData(List<MusicPOJO> more) {
        // With nothing to add, no notification is sent either.
        if (more == null || more.isEmpty()) {
            return;
        }
        // The insert notification starts at the old size: 20 rows plus 10 more announces rows 20
        // to 29 as inserted.
        int start = musicInfos.size();
        musicInfos.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicHolder(inflater.inflate(R.layout.px_music_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        MusicPOJO music = musicInfos.get(position);
        holder.name.setText(music.name);
        // Setting empty text for a missing artist clears whatever a recycled row showed before.
        holder.artist.setText(TextUtils.isEmpty(music.artist) ? "" : music.artist);
    }

    @Override
    public int getItemCount() {
        return musicInfos.size();
    }

    static class MusicHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView artist;

        MusicHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.music_name);
            artist = (TextView) itemView.findViewById(R.id.music_artist);
        }
    }
}
