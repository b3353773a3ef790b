/*
 * Binds each track in the list to a row with its title and a download button. A row tap passes the
 * track's streamUrl to PlayerController to play. The button builds a SongDownloader for the track
 * with the hosting MainActivity as its listener, so a queued download ends in the activity's
 * snackbar.
 */
package studio.zalsazo.songspkdownloader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import studio.zalsazo.songspkdownloader.MainActivity;
import studio.zalsazo.songspkdownloader.R;
import studio.zalsazo.songspkdownloader.model.SongDataItem;
import studio.zalsazo.songspkdownloader.util.PlayerController;
import studio.zalsazo.songspkdownloader.util.SongDownloader;

/**
 * A row a track: a tap plays its stream, the button downloads it.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {

    private ArrayList<SongDataItem> songs;
    private Context context;

    public SongAdapter(ArrayList<SongDataItem> songs, Context context) {
        this.songs = songs;
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View download;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.song_title);
            download = view.findViewById(R.id.download_button);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so both click listeners can capture this track.
        final SongDataItem song = songs.get(position);
        holder.title.setText(song.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the stream url, not url, which is the download link.
                PlayerController.playSong(song.getStreamUrl());
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // True marks the item as a track, so the file is saved to the public Music folder.
                SongDownloader downloader = new SongDownloader(context, song, true);
                // The context must be a MainActivity, or the cast throws on tap. The listener is
                // set before startDownload because startDownload reports right after it queues the
                // request.
                downloader.downloadListener = (MainActivity) context; downloader.startDownload();
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
