/*
 * Binds each album in the list to a grid cell that shows its title and loads its cover through
 * Picasso. A tap hands an AlbumDetailFragment for that album to FragmentNavigator as the DETAIL
 * screen. The onTop flag given at construction is passed along unchanged. The constructor keeps
 * the caller's list itself, so items added to it show once the adapter is notified.
 */
package studio.zalsazo.songspkdownloader.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import studio.zalsazo.songspkdownloader.R;
import studio.zalsazo.songspkdownloader.fragment.AlbumDetailFragment;
import studio.zalsazo.songspkdownloader.model.AlbumDataItem;
import studio.zalsazo.songspkdownloader.scroll.ImageLoadScrollListener;
import studio.zalsazo.songspkdownloader.util.FragmentNavigator;

/**
 * Grid cells of cover and title; a tap opens the album's screen.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private ArrayList<AlbumDataItem> albums;
    private Context context;
    /**
     * Passed as the last argument to FragmentNavigator.showScreen on each tap.
     */
    private boolean onTop;

    public AlbumAdapter(ArrayList<AlbumDataItem> albums, Context context, boolean onTop) {
        this.albums = albums;
        this.context = context;
        this.onTop = onTop;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;

        ViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.album_cover);
            title = view.findViewById(R.id.album_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below can capture this album.
        final AlbumDataItem album = albums.get(position);
        holder.title.setText(album.getTitle());
        // Tagged so that ImageLoadScrollListener pauses these loads while the grid scrolls.
        Picasso.with(context)
                .load(album.getThumbUrl())
                .placeholder(R.drawable.background)
                .fit()
                .tag(ImageLoadScrollListener.pauseTag)
                .into(holder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be an AppCompatActivity, since its fragment manager is taken
                // through the cast; any other context fails on the first tap.
                FragmentNavigator.showScreen(((AppCompatActivity) context).getSupportFragmentManager(),
                        AlbumDetailFragment.newInstance(album), FragmentNavigator.Screen.DETAIL, onTop);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id is the url's hash, so two items with the same url share an id, and distinct urls
        // can collide.
        return albums.get(position).getUrl().hashCode();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
}
