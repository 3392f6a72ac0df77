/*
 * Binds a list of VideoModel items to rows, inflating either the given layout or the feed's row
 * layout found by name. Each row shows the title and a line with the author and view count. Its
 * background is light blue for the selected video and white otherwise, and unless compact it shows
 * a thumbnail loaded by Picasso.
 */
package com.norratia.android.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.utils.CountFormatter;
import com.norratia.android.ui.utils.ResourceLookup;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of videos: thumbnail (left out when compact), title, author and counts. The selected video's
 * row is highlighted.
 */
public class VideoListAdapter extends ArrayAdapter<VideoModel> {
    private final int rowLayout;
    private final boolean compact;
    private final Typeface typeface;
    private final VideoModel selected;

    /** A resource of 0 takes the feed's row layout; typeface and selected may be null. */
    public VideoListAdapter(Context context, int resource, List<VideoModel> videos, boolean compact, Typeface typeface, VideoModel selected) {
        super(context, resource, videos);
        // With resource 0 the row layout is looked up by name.
        this.rowLayout = resource != 0 ? resource : ResourceLookup.getIdentifier("layout", "z_norratia_feed_item");
        this.compact = compact;
        this.typeface = typeface;
        this.selected = selected;
    }

    /** The video at the position, or null outside the list. */
    public VideoModel getVideo(int position) {
        // Out-of-range positions, negative or past the end, give null instead of throwing.
        return position >= 0 && position < getCount() ? getItem(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and fully rebound, so every field, including background and
        // thumbnail visibility, is set on each call.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        VideoModel video = getItem(position);
        TextView title = (TextView) row.findViewById(ResourceLookup.getIdentifier("id", "rowTitle"));
        TextView details = (TextView) row.findViewById(ResourceLookup.getIdentifier("id", "rowDetails"));
        ImageView thumbnail = (ImageView) row.findViewById(ResourceLookup.getIdentifier("id", "rowThumbnail"));
        title.setText(video.title);
        // The author and " · " prefix is left out when there is no user or no username.
        details.setText((video.user != null && video.user.username != null ? video.user.username + " · " : "")
                + CountFormatter.format(video.view_count) + " views");
        if (typeface != null) {
            title.setTypeface(typeface);
            details.setTypeface(typeface);
        }
        // The selected video is matched by identity, not equals, so only that exact object is
        // highlighted; with selected null, no row is.
        row.setBackgroundColor(video == selected ? 0xFFDCEBFF : 0xFFFFFFFF);
        thumbnail.setVisibility(compact ? View.GONE : View.VISIBLE);
        if (!compact && video.thumbnails != null) {
            // Tagging each load with the video id lets Picasso pause, resume or cancel loads as a
            // group.
            Picasso.with(getContext()).load(video.thumbnails.regular).tag(video.video_id).into(thumbnail);
        }
        return row;
    }
}
