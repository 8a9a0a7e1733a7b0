/*
 * Feeds a RecyclerView from a list of Model.Message. Each row is inflated from message_list_row,
 * and onBindViewHolder fills its text and date views from the message at that row's position.
 */
package com.mc.pouland.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mc.pouland.Model.Message;
import com.mc.pouland.R;

import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MyViewHolder> {

    /**
     * Kept by reference, not copied. Changing the list from outside needs a RecyclerView notify
     * call, or the count and the rows fall out of step.
     */
    private List<Message> messagesList;

    public MessagesAdapter(List<Message> messagesList) {
        this.messagesList = messagesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position runs from 0 to getItemCount() - 1, so it always indexes the same list that
        // size() counted.
        Message message = messagesList.get(position);
        holder.text.setText(message.getText());
        holder.date.setText(message.getDate());
    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView text, date;

        public MyViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.txt_message);
            date = view.findViewById(R.id.txt_date);
        }
    }
}
