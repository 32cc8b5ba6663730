/*
 * Shows RedeemModel items in a RecyclerView and fills each row through ViewHolder.setView. The
 * caller replaces the whole list with setListItems and may register a button-click listener and a
 * row long-click listener. Both listeners get a null parent and the bind-time index as both
 * position and id. Each bind compares the user's points from GameManager with the item's cost to
 * choose the button text and colour. It also starts an ImageDownloader whose bitmap is shown only
 * while the ImageView's tag is still the same model.
 */
package com.galretec.ttskompas.utility.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.model.RedeemModel;
import com.galretec.ttskompas.utility.image.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class RedeemAdapter extends RecyclerView.Adapter<RedeemAdapter.ViewHolder> {
    protected List<RedeemModel> listItems;
    protected int layoutItem;
    protected Context context;
    /**
     * Passed to every ImageDownloader as its size option.
     */
    private int screenWidth;
    protected AdapterView.OnItemClickListener onItemClickListener;
    protected AdapterView.OnItemLongClickListener onButtonLongClickListener;

    public RedeemAdapter(Context context, int screenWidth) {
        this.context    = context;
        listItems       = new ArrayList<>();
        layoutItem      = R.layout.item_redeem;
        this.screenWidth     = screenWidth;
    }

    /**
     * onCreateViewHolder reads this value, so it only affects rows created after the call. The
     * layout needs views with the ids image, title, description, point and button, because the
     * ViewHolder looks them all up and sets a listener on the button without a null check.
     */
    public void setLayoutItem(int layoutName){
        layoutItem = layoutName;
    }

    public void setOnButtonClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnButtonLongClickListener(AdapterView.OnItemLongClickListener onLongClickListener){
        this.onButtonLongClickListener = onLongClickListener;
    }

    /**
     * The list is kept by reference, and every visible row is rebound afterwards.
     */
    public void setListItems(List<RedeemModel> listItems){
        this.listItems = listItems;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = (LayoutInflater)viewGroup.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent supplies layout params, and attachToRoot is false because RecyclerView adds
        // the row itself.
        View view = layoutInflater.inflate(layoutItem, viewGroup, false);
        RedeemAdapter.ViewHolder viewHolder = new RedeemAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        RedeemModel item = listItems.get(i);
        viewHolder.setView(item, i);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView image;
        TextView title, description, point;
        Button button;
        /**
         * Index from the last setView call, read by both click handlers.
         */
        int position;

        public ViewHolder(final View itemView) {
            super(itemView);
            image           = itemView.findViewById(R.id.image);
            title           = itemView.findViewById(R.id.title);
            description     = itemView.findViewById(R.id.description);
            point           = itemView.findViewById(R.id.point);
            button          = itemView.findViewById(R.id.button);

            // Taps are taken only on the button, while long presses are taken on the whole row.
            button.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onItemClickListener != null){
                // There is no AdapterView here, so parent is null and the row index also serves as
                // the id.
                onItemClickListener.onItemClick(null, itemView, position, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(onButtonLongClickListener != null){
                onButtonLongClickListener.onItemLongClick(null, itemView, position, position);
                // Returning true consumes the long press; without a listener, false lets the view
                // continue its normal handling.
                return true;
            }
            return false;
        }

        public void setView(RedeemModel redeemModel, int position){
            this.position = position;
            title.setText(redeemModel.getTitle());
            description.setText(redeemModel.getDescription());
            // For example, a cost of 500 shows "500 poin".
            point.setText(redeemModel.getPoint() + " poin");

            // Equal points count as enough: a user with 500 points sees "Tukarkan" in green_kompas
            // on an item costing 500. Only the text and colour change, and the click listener
            // fires in both cases.
            if (GameManager.getInstance(context).getPointInUser() >= redeemModel.getPoint()) {
                button.setText("Tukarkan");
                button.setBackgroundColor(context.getResources().getColor(R.color.green_kompas));
            }else{
                button.setText("Tidak Cukup");
                button.setBackgroundColor(context.getResources().getColor(R.color.abumuda_kompas));
            }

            String url  = redeemModel.getImageUrl();
            // Until this bind's download ends the row shows the placeholder; a late result of an
            // earlier bind (the image is tagged with another item by then) is recycled unseen.
            image.setImageResource(R.drawable.placeholder_image);
            image.setTag(redeemModel);
            ImageDownloader imageDownloader  = new ImageDownloader(url, context, new ImageDownloader.OnImageFinishDownload(){
                @Override
                public void onFinish(Bitmap result, int returnCode) {
                    // The tag is compared by reference, so a rebind of this holder to another
                    // model, even an equal one, rejects the old result.
                    if(result!=null && image.getTag()==redeemModel){
                        image.setImageBitmap(result);
                    }else{
                        if(result!=null){
                            result.recycle();
                            result=null;
                        }
                    }
                }
            });
            // The download is sized against the screen width given to the constructor.
            imageDownloader.setSizeOption(screenWidth,true);
            imageDownloader.execute();
        }
    }
}
