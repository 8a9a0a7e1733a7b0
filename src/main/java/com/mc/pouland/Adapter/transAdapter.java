/*
 * Shows payout requests in a RecyclerView. Each row is inflated from transactions_list_row, and
 * onBindViewHolder copies the four display strings of the Transactions at that position into four
 * TextViews, which the holder looks up once per row.
 */
package com.mc.pouland.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mc.pouland.Model.Transactions;
import com.mc.pouland.R;

import java.util.List;

public class transAdapter extends RecyclerView.Adapter<transAdapter.MyViewHolder> {

    /**
     * Held by reference. getItemCount reads its size on every call, so the adapter must be
     * notified after the list changes.
     */
    private List<Transactions> transactionsList;

    public transAdapter(List<Transactions> transactionsList) {
        this.transactionsList = transactionsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transactions_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Transactions transactions = transactionsList.get(position);
        // Every Transactions getter returns a String, so this calls setText(CharSequence) and
        // shows the text as is; an int here would be taken as a resource id.
        holder.money.setText(transactions.getMoney());
        holder.requestDate.setText(transactions.getRequestDate());
        holder.paymentDate.setText(transactions.getPaymentDate());
        holder.status.setText(transactions.getStatus());
    }

    @Override
    public int getItemCount() {
        return transactionsList.size();
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter. Its four views
     * are found once here and reused on every rebind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView money, requestDate, paymentDate, status;

        public MyViewHolder(View view) {
            super(view);
            money = view.findViewById(R.id.txt_money);
            requestDate = view.findViewById(R.id.txt_request_date);
            paymentDate = view.findViewById(R.id.txt_payment_date);
            status = view.findViewById(R.id.txt_status);
        }
    }
}
