/*
 * Binds a list of sessions into rows that show an image, a favorite marker and a title, with an
 * optional search term marked in red. Tapping a row opens SessionActivity with the session, the
 * term and the session's tag id. The row's more button builds a popup that can share the session
 * or toggle its favorite state. The toggle changes the shared list in place, tells the host
 * activity through updateSessionsFavoriteState, and redraws every row. popupWindowObj keeps the
 * popup opened last, so a rebind or a favorite click can close it.
 */
package com.valtavel.dastan.adapters;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavel.dastan.R;
import com.valtavel.dastan.activity.MyActivity;
import com.valtavel.dastan.activity.SessionActivity;
import com.valtavel.dastan.activity.TagActivity;
import com.valtavel.dastan.entities.SessionEntity;
import com.valtavel.dastan.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class SessionsAdapter extends RecyclerView.Adapter<SessionsAdapter.ViewHolder> {

    MyActivity activity;
    LayoutInflater inflater;
    ArrayList<SessionEntity> sessions;
    /**
     * An empty string turns highlighting off. It must not be null, because onBindViewHolder calls
     * equals on it. It is also passed on to SessionActivity.
     */
    String highlightedText;
    /**
     * Shared by all rows: it holds only the popup opened most recently from any row's more button.
     */
    PopupWindow popupWindowObj;

    /**
     * The list is kept by reference, not copied, so removals made by the favorite toggle change
     * the caller's list too.
     */
    public SessionsAdapter(MyActivity activity, ArrayList<SessionEntity> sessions, String highlightedText) {
        this.activity = activity;
        this.sessions = sessions;
        this.highlightedText = highlightedText;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public SessionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_session, parent, false);
        SessionsAdapter.ViewHolder vh = new SessionsAdapter.ViewHolder(v, viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(final SessionsAdapter.ViewHolder holder, final int position) {

        setImage(sessions.get(position), holder.image);
        holder.favIcon.setVisibility(sessions.get(position).isFavorite() ? View.VISIBLE : View.GONE);

        // The match is exact and case-sensitive, and every occurrence is wrapped. For example,
        // title "Red Fox" with "Fox" becomes "Red <font color='red'>Fox</font>". Both are escaped
        // first, so they read as plain text.
        if (!highlightedText.equals("")) {
            String term = TextUtils.htmlEncode(highlightedText);
            String textToHighlight = TextUtils.htmlEncode(sessions.get(position).getTitle())
                    .replace(term, "<font color='red'>" + term + "</font>");
            holder.title.setText(Html.fromHtml(textToHighlight));
        } else
            holder.title.setText(sessions.get(position).getTitle());

        // Any popup still open when a row is rebound is closed, for example after
        // notifyDataSetChanged runs from a favorite toggle.
        if (popupWindowObj != null)
            popupWindowObj.dismiss();

        holder.moreBtn.setOnClickListener(view -> {
            // Each tap builds a new popup and stores it, so the favorite handler can dismiss the
            // one now showing.
            popupWindowObj = popupDisplay(position);
            // The popup is placed below the button, shifted 40 pixels left and 18 pixels down.
            popupWindowObj.showAsDropDown(holder.moreBtn, -40, 18);
        });

        // The session travels as an Intent extra, so SessionEntity has to be Parcelable or
        // Serializable.
        holder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(activity, SessionActivity.class)
                .putExtra("session", sessions.get(position))
                .putExtra("text", highlightedText)
                .putExtra("tid", sessions.get(position).getTagId())));
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    /**
     * Only the field changes; the caller must notify the adapter before visible rows show the new
     * term.
     */
    public void setHighlightedText(String text) {
        highlightedText = text;
    }

    /**
     * Picks the image source. If the URL is empty, it uses the drawable resource named by
     * imagePath. If both the URL and the path are set, it uses the local file when it exists and
     * the URL when it does not. If only the URL is set, it uses the URL. Every branch resizes to
     * 200x150 with center crop and shows noimage while loading and on failure.
     */
    public void setImage(SessionEntity session, ImageView image) {
        if (session.getImageUrl().equals("")) {
            int imageResourceId = activity.getResources()
                    .getIdentifier(session.getImagePath(), "drawable", activity.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, for example when the path is
            // empty, so noimage is used.
            if (imageResourceId == 0) {
                imageResourceId = R.drawable.noimage;
            }

            Picasso.get()
                    .load(imageResourceId)
                    .resize(200, 150)
                    .centerCrop()
                    .error(R.drawable.noimage)
                    .placeholder(R.drawable.noimage)
                    .into(image);
        } else if (!session.getImagePath().equals("")) {
            // In this branch imagePath is used as a full file path.
            File file = new File(session.getImagePath());

            if (file.exists()) {
                Picasso.get()
                        .load(file)
                        .resize(200, 150)
                        .centerCrop()
                        .error(R.drawable.noimage)
                        .placeholder(R.drawable.noimage)
                        .into(image);
            } else {
                Picasso.get()
                        .load(session.getImageUrl())
                        .resize(200, 150)
                        .centerCrop()
                        .error(R.drawable.noimage)
                        .placeholder(R.drawable.noimage)
                        .into(image);
            }
        } else {
            Picasso.get()
                    .load(session.getImageUrl())
                    .resize(200, 150)
                    .centerCrop()
                    .error(R.drawable.noimage)
                    .placeholder(R.drawable.noimage)
                    .into(image);
        }

    }

    /**
     * Builds the popup but does not show it. The caller shows it and stores it in popupWindowObj.
     */
    public PopupWindow popupDisplay(final int position) {
        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(activity);

        // inflate the popup menu layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_menu, null);

        // set pop up window focusable
        popupWindow.setFocusable(true);
        // WRAP_CONTENT in both directions sizes the popup to the inflated menu.
        popupWindow.setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);

        final TextView shareBtn = view.findViewById(R.id.share);
        final TextView favoriteBtn = view.findViewById(R.id.favorite);
        // The label shows the action that applies to the session's current state.
        favoriteBtn.setText(sessions.get(position).isFavorite() ? activity.getString(R.string.remove_from_favorite)
                : activity.getString(R.string.add_to_favorite));

        shareBtn.setOnClickListener(v -> {
            Utils.shareSession(activity, sessions.get(position));
        });

        // Unfavoriting removes the row from the list in every activity except TagActivity, which
        // is matched by exact class, so a subclass of it would also remove the row. After the
        // change, the host activity gets the updated entity, the popup closes, and the whole list
        // redraws because positions may have shifted.
        favoriteBtn.setOnClickListener(v -> {
            SessionEntity session = sessions.get(position);
            if (session.isFavorite()) {
                favoriteBtn.setText(activity.getString(R.string.add_to_favorite));
                session.setFavorite(false);
                if (activity.getClass() != TagActivity.class)
                    sessions.remove(position);
            } else {
                favoriteBtn.setText(activity.getString(R.string.remove_from_favorite));
                session.setFavorite(true);
            }
            activity.updateSessionsFavoriteState(session);
            // This closes whatever popup popupWindowObj holds, which is the one opened by the
            // latest more-button tap.
            popupWindowObj.dismiss();
            notifyDataSetChanged();
        });

        return popupWindow;
    }

    /**
     * Holds the row's subviews so each bind reuses them instead of looking them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView favIcon;
        TextView title;
        Button moreBtn;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            favIcon = itemView.findViewById(R.id.favBtn);
            title = itemView.findViewById(R.id.title);
            moreBtn = itemView.findViewById(R.id.btn_more);
        }
    }
}
