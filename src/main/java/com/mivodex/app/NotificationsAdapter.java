/*
 * RecyclerView adapter that shows notification titles and messages held in two parallel lists,
 * where index i of each list fills row i. The item count comes from the titles list, so the
 * messages list must be at least as long. Each row's views are cached in a NotificationsViewHolder
 * and refilled on every bind.
 */
package com.mivodex.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationsViewHolder> {

    private ArrayList<String> titlesList = new ArrayList<>();
    private ArrayList<String> messageList = new ArrayList<>();

    public NotificationsAdapter(ArrayList<String> title, ArrayList<String> message) {
        this.titlesList = title;
        this.messageList = message;
    }

    @Override
    public NotificationsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with attachToRoot set to false, so the row takes the RecyclerView's layout
        // params but is not added to it; RecyclerView attaches it itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notificaions_list_item, viewGroup, false);
        NotificationsViewHolder notificationsViewHolder = new NotificationsViewHolder(view);
        return notificationsViewHolder;
    }

    @Override
    public void onBindViewHolder(NotificationsViewHolder notificationsViewHolder, int i) {
        // Holders are recycled between positions, so both TextViews are set on every bind to
        // overwrite the previous row's text.
        String title = titlesList.get(i);
        String message = messageList.get(i);

        notificationsViewHolder.title.setText(title);
        notificationsViewHolder.message.setText(message);
    }

    @Override
    public int getItemCount() {
        return titlesList.size();
    }

    /**
     * Looks up the two TextViews once per inflated row, so binding does not call findViewById
     * again.
     */
    public class NotificationsViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView message;

        public NotificationsViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.note_title);
            message = itemView.findViewById(R.id.note_message);
        }
    }
}
