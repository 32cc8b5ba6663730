/*
 * Shows gifts from a list the adapter owns and callers fill through getListHadiahKompetisi. Each
 * bind sets the name and description, resets the picture to the placeholder and, when the gift has
 * an image URI, starts an ImageDownloader. Every bind stamps the holder with the current time, and
 * a download's callback shows its bitmap only if the holder still has that stamp. The Detail
 * button opens HadiahDetailActivity for the row's gift, while a tap on the whole row goes to the
 * optional item-click listener.
 */
package com.galretec.ttskompas.utility.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.model.ModelGiftItem;
import com.galretec.ttskompas.screen.HadiahDetailActivity;
import com.galretec.ttskompas.utility.image.ImageDownloader;
import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;

public class HadiahKompetisiAdapter extends RecyclerView.Adapter<HadiahKompetisiAdapter.MyViewHolder> {
    /**
     * Callers change this list in place and must call a notify method afterwards, since the
     * adapter never notifies itself.
     */
    private final ArrayList<ModelGiftItem> listHadiahKompetisi = new ArrayList<ModelGiftItem>();
    private AdapterView.OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * Measured once in the constructor; its width is the size passed to every download.
     */
    private Point screenSize;
    public HadiahKompetisiAdapter(Context context) {
        this.context = context;
        screenSize = AppUtility.getScreenSize(context);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ArrayList<ModelGiftItem> getListHadiahKompetisi() {
        return listHadiahKompetisi;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the layout_* attributes on the row's root view are not applied, and
        // RecyclerView gives the row its default layout params.
        View view = layoutInflater.inflate(R.layout.item_hadiah_kompetisi, null);
        final MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ModelGiftItem itemGift = listHadiahKompetisi.get(position);
        // Example: a row bound at 1000 ms is bound again for another gift at 1500 ms; the first
        // download's callback still holds 1000, which no longer equals holder.identity, so its
        // bitmap is recycled instead of shown.
        final long identiti = System.currentTimeMillis();
        holder.identity = identiti;
        holder.position = position;
        holder.imgUrl = itemGift.getImageUri();
        holder.txt_gift_name.setText(itemGift.getName());
        holder.txt_gift_desc.setText(itemGift.getDescription());

        // The earlier gift's picture goes, also when this gift has no image or its download fails.
        holder.img_item_hadiah.setImageResource(R.drawable.placeholder_image);
        // A null URI starts no download, so the row keeps the placeholder.
        if (holder.imgUrl != null) {
            ImageDownloader imageDownloader = new ImageDownloader(
                    holder.imgUrl, context,
                    new ImageDownloader.OnImageFinishDownload() {
                @Override
                public void onFinish(Bitmap result, int returnCode) {
                    if (result != null && holder.identity == identiti) {
                        holder.img_item_hadiah.setImageBitmap(result);
                        // Keeps the last bitmap shown in this row.
                        holder.bitmap = result;
                    } else if (result != null) {
                        result.recycle();
                        result = null;
                    }
                }
            });
            imageDownloader.setSizeOption(screenSize.x, true);
            imageDownloader.execute();
        }

        // A new listener on each bind captures this item, so the button opens the gift the row
        // shows now.
        holder.btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HadiahDetailActivity.class);
                intent.putExtra("giftId",itemGift.getGift_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listHadiahKompetisi.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String imgUrl;
        Bitmap bitmap;
        ImageView img_item_hadiah;
        TextView txt_gift_name;
        TextView txt_gift_desc;
        Button btn_detail;
        long identity;
        int position;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            img_item_hadiah = (ImageView) itemView.findViewById(R.id.img_item_hadiah);
            txt_gift_name = (TextView) itemView.findViewById(R.id.txt_gift_name);
            txt_gift_desc = (TextView) itemView.findViewById(R.id.txt_gift_desc);
            btn_detail = (Button) itemView.findViewById(R.id.btn_detail);
        }

        @Override
        public void onClick(View v) {
            if(onItemClickListener != null){
                // A row tap only reports the bound index, with a null parent and an id of 0.
                onItemClickListener.onItemClick(null, v, position, 0);
            }
        }
    }
}
