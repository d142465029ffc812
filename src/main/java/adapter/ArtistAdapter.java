/*
 * Shows artists as grid cells with an image and a name, using the same grid cell layout and image
 * handling as the album cells. The adapter keeps the caller's list rather than a copy, so entries
 * appended to it become new positions. Binding the last position asks the fragment for the next
 * page, which is how the artist list grows as the user scrolls.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.freedomlabs.free.music.archive.R;
import com.squareup.picasso.Picasso;

import app.model.Artist;
import app.ui.lists.MediaListFragment;

import java.util.List;

/**
 * Artist cells: image and name. Binding the last cell asks the fragment for the next page.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ViewHolder> {

    private final MediaListFragment<Artist> fragment;
    private final List<Artist> items;

    public ArtistAdapter(MediaListFragment<Artist> fragment, List<Artist> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Artist artist = items.get(position);
        holder.name.setText(artist.getName());
        // An artist with no image, whether null or an empty string, is loaded as null. Picasso
        // then leaves the no-cover drawable showing instead of rejecting the empty path. That
        // drawable also covers the loading and failed states.
        String image = artist.getImage();
        Picasso.get().load(image == null || image.isEmpty() ? null : image).placeholder(R.drawable.album_no_cover).error(R.drawable.album_no_cover).into(holder.image);
        // Fires again whenever the last position is rebound. The fragment, not this adapter, keeps
        // duplicate page requests from starting.
        if (position == items.size() - 1) {
            fragment.loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_image);
            name = view.findViewById(R.id.item_name);
        }
    }
}
