/*
 * Shows a list of HadiahModel rows in a RecyclerView: each bind fills the title and description
 * and starts a fresh ImageDownloader for the row's picture. A tap on the row's button and a long
 * press on the whole row go to AdapterView listeners, with a null parent and the bound index
 * passed as both position and id. setListItems swaps the whole list and refreshes every row. The
 * layout is read when rows are created, so setLayoutItem must run before the RecyclerView makes
 * its rows.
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

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.model.HadiahModel;
import com.galretec.ttskompas.utility.image.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class HadiahAdapter extends RecyclerView.Adapter<HadiahAdapter.ViewHolder> {
    /**
     * setListItems stores the caller's list itself rather than a copy, so later changes to it only
     * reach the screen after a notify call.
     */
    protected List<HadiahModel> listItems;
    protected AdapterView.OnItemClickListener onItemClickListener;
    protected AdapterView.OnItemLongClickListener onButtonLongClickListener;
    protected Context context;
    /**
     * Read in onCreateViewHolder, so setLayoutItem affects only rows created after it; the layout
     * needs the ids image, title, description and button, since the ViewHolder attaches a listener
     * to button without a check.
     */
    protected int layoutItem;
    private int screenWidth;

    /**
     * Starts with an empty list, so item count is zero until setListItems runs; screenWidth is
     * passed to each image download as its size option.
     */
    public HadiahAdapter(Context context, int screenWidth) {
        this.context = context;
        this.listItems = new ArrayList<>();
        this.layoutItem = R.layout.item_hadiah;
        this.screenWidth = screenWidth;
    }

    public void setLayoutItem(int layoutItem) {
        this.layoutItem = layoutItem;
    }

    public void setOnButtonClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnButtonLongClickListener(AdapterView.OnItemLongClickListener onLongClickListener) {
        onButtonLongClickListener = onLongClickListener;
    }

    /**
     * The list must not be null, because getItemCount calls size on it; notifyDataSetChanged makes
     * every visible row bind again.
     */
    public void setListItems(List<HadiahModel> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }


    @Override
    public HadiahAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View view = inflater.inflate(layoutItem, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HadiahAdapter.ViewHolder viewHolder, int i) {
        HadiahModel item = listItems.get(i);
        viewHolder.setView(item, i);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        ImageView image;
        TextView title;
        TextView description;
        Button button;
        /**
         * Taken from the bind index, so it is only as current as the last bind of this holder.
         */
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.image);
            title = (TextView)itemView.findViewById(R.id.title);
            description = (TextView)itemView.findViewById(R.id.description);
            button = (Button)itemView.findViewById(R.id.button);
            button.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onItemClickListener != null){
                // The listener gets a null parent and the bound index as both position and id, so
                // it must not rely on the parent argument.
                onItemClickListener.onItemClick(null, itemView, position, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // True only when a listener exists, so the long press is consumed then and otherwise
            // left to default handling.
            boolean result = false;
            if(onButtonLongClickListener != null){
                onButtonLongClickListener.onItemLongClick(null, itemView, position, position);
                result = true;
            }
            return result;
        }

        public void setView(HadiahModel model, int pos) {
            position = pos;
            title.setText(model.getTitle());
            description.setText(model.getDescription());
            String url = model.getImageUrl();
            // A new download starts on every bind. Until it ends the row shows the placeholder, and
            // a late result of an earlier bind (the image is tagged with another item by then) is
            // recycled unseen.
            image.setImageResource(R.drawable.placeholder_image);
            image.setTag(model);
            ImageDownloader imageDownloader = new ImageDownloader(url, context,
                    new ImageDownloader.OnImageFinishDownload() {
                        @Override
                        public void onFinish(Bitmap result, int returnCode) {
                            // Reference comparison: the bitmap is shown only if the image is still
                            // tagged with the very model object this bind used.
                            if (result != null && image.getTag() == model) {
                                image.setImageBitmap(result);
                            } else {
                                if (result != null) {
                                    result.recycle();
                                    result = null;
                                }
                            }
                        }
                    });
            // The screen width given to the constructor is the size passed to every download.
            imageDownloader.setSizeOption(screenWidth, true);
            imageDownloader.execute();
        }
    }
}
