/*
 * Shows tracks as rows with a title, an artist and a duration text, reading from the list the
 * fragment passed in rather than a copy. Binding the last row calls the fragment's loadMore to
 * fetch the next page. Tapping a row puts a player for that track into the activity's container
 * through the fragment's parent fragment manager.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.freedomlabs.free.music.archive.R;

import app.model.Track;
import app.ui.lists.MediaListFragment;
import app.ui.lists.TrackPlayerFragment;

import java.util.List;

/**
 * Track rows. Binding the last row asks the fragment for the next page, and a tap opens the player
 * above the list.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {

    private final MediaListFragment<Track> fragment;
    private final List<Track> items;

    public TrackAdapter(MediaListFragment<Track> fragment, List<Track> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Track track = items.get(position);
        holder.title.setText(track.getTitle());
        holder.artist.setText(track.getArtist());
        holder.duration.setText(track.getDurationText());
        // The listener is replaced on every bind and captures the track at the bound position. A
        // recycled row therefore opens the track it now shows, not the one it first held.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add, rather than replace, keeps the list fragment alive underneath the player.
                // addToBackStack lets Back remove the player and return to the list with its
                // scroll position and loaded pages intact.
                fragment.getParentFragmentManager().beginTransaction()
                        .add(R.id.container, TrackPlayerFragment.newInstance(track))
                        .addToBackStack(null)
                        .commit();
            }
        });
        // Binding the final row asks the fragment for another page. Repeated binds of that row
        // reach loadMore again.
        if (position == items.size() - 1) {
            fragment.loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;
        final TextView duration;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.track_title);
            artist = view.findViewById(R.id.track_artist);
            duration = view.findViewById(R.id.track_duration);
        }
    }
}
