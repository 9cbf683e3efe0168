/*
 * Binds a list of tags into rows that show a title, a session count, a background image and a
 * new-sessions marker. The title is the English one when the saved language is "en". That check
 * runs once, in the constructor, so a later language change needs a new adapter. Tapping a row
 * stores the tag in the static DataStore.currentTag and opens TagActivity with the tag id as an
 * extra.
 */
package com.valtavel.dastan.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavel.dastan.R;
import com.valtavel.dastan.activity.MyActivity;
import com.valtavel.dastan.activity.TagActivity;
import com.valtavel.dastan.entities.TagEntity;
import com.valtavel.dastan.utils.Constants;
import com.valtavel.dastan.utils.DataStore;
import com.valtavel.dastan.utils.PreferenceManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.ViewHolder> {

    MyActivity activity;
    LayoutInflater inflater;
    ArrayList<TagEntity> tags;
    private boolean isEnglish = false;

    public TagsAdapter(MyActivity activity, ArrayList<TagEntity> tags) {
        this.activity = activity;
        this.tags = tags;
        inflater = LayoutInflater.from(activity);
        // Matches "en" in any letter case. Any other saved value, including an empty one, selects
        // the default title.
        isEnglish = PreferenceManager.getInstance(activity).getLanguage().toLowerCase().equalsIgnoreCase("en");
    }

    @Override
    public TagsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.list_row_tag, parent, false);
        TagsAdapter.ViewHolder vh = new TagsAdapter.ViewHolder(v, viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(final TagsAdapter.ViewHolder holder, final int position) {

        holder.title.setText(isEnglish ? tags.get(position).getEn_title() : tags.get(position).getTitle());
        // For example, 12 sessions become "12 " followed by the R.string.unit text.
        holder.recipeNumber.setText(tags.get(position).getSessionNumber() + " " + activity.getString(R.string.unit));
        setBackgroundImage(tags.get(position), holder.background);
        // INVISIBLE keeps the icon's space, so the row layout does not shift between tags with and
        // without new sessions.
        holder.newIcon.setVisibility(tags.get(position).hasNewSessions() ? View.VISIBLE : View.INVISIBLE);

        try {
            holder.itemView.setOnClickListener(v -> {
                // The tag object goes into shared static state alongside the id extra, so both are
                // set before TagActivity starts.
                DataStore.currentTag = tags.get(position);
                activity.startActivity(new Intent(activity, TagActivity.class).putExtra("tid", tags.get(position).getId()));
            });
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * Uses the same source choice as SessionsAdapter.setImage, with two differences: the local
     * path is relative to Constants.ROOT_PATH, and Picasso is given no resize, placeholder or
     * error image.
     */
    public void setBackgroundImage(TagEntity tag, ImageView background) {
        if (tag.getBackgroundUrl().equals("")) {
            int imageResourceId = activity.getResources()
                    .getIdentifier(tag.getBackgroundPath(), "drawable", activity.getPackageName());
            if (imageResourceId == 0) {
                imageResourceId = R.drawable.noimage;
            }

            Picasso.get()
                    .load(imageResourceId)
                    .into(background);
        } else if (!tag.getBackgroundPath().equals("")) {
            // For example, a backgroundPath of "b.jpg" becomes Constants.ROOT_PATH followed by
            // "/b.jpg".
            String path = Constants.ROOT_PATH + "/" + tag.getBackgroundPath();
            File file = new File(path);

            if (file.exists()) {
                Picasso.get()
                        .load(file)
                        .into(background);
            } else {
                Picasso.get()
                        .load(tag.getBackgroundUrl())
                        .into(background);
            }
        } else {
            Picasso.get()
                    .load(tag.getBackgroundUrl())
                    .into(background);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView background;
        ImageView newIcon;
        TextView title;
        TextView recipeNumber;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            background = itemView.findViewById(R.id.backImage);
            newIcon = itemView.findViewById(R.id.iconNew);
            title = itemView.findViewById(R.id.title);
            recipeNumber = itemView.findViewById(R.id.recipeNumber);
        }
    }
}
