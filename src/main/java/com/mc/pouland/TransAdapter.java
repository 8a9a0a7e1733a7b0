/*
 * Shows a list of transaction rows in a RecyclerView. Each row shows an amount that animates
 * upward, a date line and a status label colored by a numeric code. The adapter keeps the list
 * reference it is given, so the caller and deleteItem both change the same list that is drawn.
 * Tapping a row whose status is 3 opens an error dialog holding that row's problem text.
 */
package com.mc.pouland;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.daasuu.cat.CountAnimationTextView;

import java.text.DecimalFormat;
import java.util.List;

public class TransAdapter extends RecyclerView.Adapter<TransAdapter.ProductViewHolder> {

    //this context we will use to inflate the layout
    private Context mCtx;

    public View view;

    public static String[] result;
    //we are storing all the products in a list
    private List<TransProduct> productList;
    /**
     * Stores the caller's list itself, not a copy, so later changes to it must be followed by a
     * notify call to show up.
     */
    public TransAdapter(Context mCtx, List<TransProduct> productList) {
        this.mCtx = mCtx;
        this.productList = productList;
    }

    /**
     * The size is read before clear() because it is zero afterwards. For example, with 5 rows this
     * reports positions 0 to 4 as removed.
     */
    public void deleteItem() {
        int size = productList.size();
        productList.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }
    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {
        //getting the product of the specified position
        final TransProduct product = productList.get(position);


        //binding the data with the viewholder views
        Glide.with(mCtx);


        holder.rowLayout.setTag(position);
        // Counts from 0 up to the amount with grouping separators, so 1500000 is shown as
        // "1,500,000".
        holder.countText.setDecimalFormat(new DecimalFormat("###,###,###")).countAnimation(0, product.getMoney());
        holder.dateText.setText("زمان ثبت : "+product.getDate());
        // Codes 0 and 2 are yellow, 1 is green and 3 is red. Any other code sets nothing, so a
        // reused row keeps the text and color from its earlier binding.
        if (product.getStatus() == 0){
            holder.statusText.setTextColor(Color.YELLOW);
            holder.statusText.setText("در انتظار تایید");
        }
        else if (product.getStatus() == 2){
            holder.statusText.setTextColor(Color.YELLOW);
            holder.statusText.setText("تایید شده");
        }
        else if (product.getStatus() == 1){
            holder.statusText.setTextColor(Color.GREEN);
            holder.statusText.setText("پرداخت شده");
        }
        else if (product.getStatus() == 3){
            holder.statusText.setTextColor(Color.RED);
            holder.statusText.setText("تایید نشده");
        }



        // The listener captures this row's product, but only status 3 reacts to a tap.
        holder.rowLayout.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view) {

                if (product.getStatus() == 3){
                    dialog = new SweetAlertDialog(mCtx,SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText("عملیات ناموفق");
                    dialog.setContentText(String.valueOf(product.getProblem()));
                    dialog.setConfirmText("فهمیدم");
                    dialog.show();

                    // The content view is looked up after show(), once the dialog's views exist,
                    // and is then forced to four lines so long problem text wraps.
                    TextView text = dialog.findViewById(R.id.content_text);
                    text.setMaxLines(4);
                    text.setSingleLine(false);
                    text.setLines(4);
                }



            }
        });

    }

    /**
     * Holds the most recently created error dialog; each tap on a status-3 row replaces it.
     */
    SweetAlertDialog dialog;

    /**
     * Inflates each row with a null parent, so the row root's layout parameters are not resolved
     * against the RecyclerView.
     */
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating and returning our view holder
        view = LayoutInflater.from(mCtx).inflate(R.layout.trans_list, null);
        return new ProductViewHolder(view);
    }





    /**
     * Looks up the row's four views once per inflated row, so binding does not search the layout
     * again.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        CountAnimationTextView countText;
        TextView dateText,statusText;
        RelativeLayout rowLayout;
        public ProductViewHolder(View itemView) {
            super(itemView);

            countText = itemView.findViewById(R.id.int_trans);
            dateText = itemView.findViewById(R.id.trans_date);
            statusText = itemView.findViewById(R.id.trans_status);
            rowLayout = itemView.findViewById(R.id.row_trans);

        }
    }
}
