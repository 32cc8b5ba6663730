/*
 * Lists push-notification messages from a list the adapter owns and callers fill through
 * getListPushNotif. Each bind shows the campaign name and the modified date formatted by one
 * shared SimpleDateFormat, resets the picture to the placeholder and, when the message has an
 * image URI, starts an ImageDownloader. A bind stamps the holder with the current time, so a
 * download that finishes after the row was bound again sees a different stamp and recycles its
 * bitmap. Tapping a row reports its bound index to the optional item-click listener.
 */
package com.galretec.ttskompas.utility.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.model.ModelPushNotifMessege;
import com.galretec.ttskompas.utility.image.ImageDownloader;
import com.radyalabs.irfan.util.AppUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NotificationAdapter extends  RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    /**
     * Callers change this list in place and must call a notify method afterwards, since the
     * adapter never notifies itself.
     */
    private final ArrayList<ModelPushNotifMessege> listPushNotif = new ArrayList<ModelPushNotifMessege>();
    private AdapterView.OnItemClickListener onItemClickListener;
    private Context context;
    private Point screenSize;
    /**
     * One formatter, built in the constructor, serves every bind.
     */
    private SimpleDateFormat sdf;
    public NotificationAdapter(Context context) {
        this.context = context;
        screenSize = AppUtility.getScreenSize(context);
        // The pattern uses HH, a 24-hour clock, so 14:05 shows as 14:05; month names follow the
        // default locale.
        sdf = new SimpleDateFormat("dd-MMMM-yyyy HH:mm");
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ArrayList<ModelPushNotifMessege> getListPushNotif() {
        return listPushNotif;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_notification, null);
        final MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ModelPushNotifMessege itemNotif = listPushNotif.get(position);
        // Example: bound at 2000 ms, bound again at 2600 ms for another message; the older
        // callback holds 2000, fails the identity check and recycles its bitmap.
        final long identiti = System.currentTimeMillis();
        holder.identity = identiti;
        holder.position = position;
        // A null entry skips everything below, so a recycled row keeps the previous message's text
        // and picture.
        if (itemNotif != null) {
            holder.imgUrl = itemNotif.getMsg_imageuri();
            // The earlier message's picture goes, also when this one has no image or its download
            // fails.
            holder.img_notification.setImageResource(R.drawable.placeholder_image);
            // With no image URI no download starts and the placeholder stays.
            if (holder.imgUrl != null) {
                ImageDownloader imageDownloader = new ImageDownloader(
                        holder.imgUrl, context,
                        new ImageDownloader.OnImageFinishDownload() {
                            @Override
                            public void onFinish(Bitmap result, int returnCode) {
                                if (result != null && holder.identity == identiti) {
                                    holder.img_notification.setImageBitmap(result);
                                    holder.bitmap = result;
                                } else if (result != null) {
                                    result.recycle();
                                    result = null;
                                }
                            }
                        });
                // The screen width measured in the constructor is the size passed to every
                // download.
                imageDownloader.setSizeOption(screenSize.x, true);
                imageDownloader.execute();
            }
            // holder.date keeps the formatted text that goes into the date field.
            holder.date = sdf.format(itemNotif.getMsg_modifieddate());
            holder.txt_notification_name.setText(itemNotif.getCampaign_name());
            holder.txt_notification_date.setText(holder.date);
        }
    }

    @Override
    public int getItemCount() {
        return listPushNotif.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String imgUrl;
        String date;
        Bitmap bitmap;
        ImageView img_notification;
        TextView txt_notification_name;
        TextView txt_notification_date;
        long identity;
        int position;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            img_notification = (ImageView) itemView.findViewById(R.id.img_notification);
            txt_notification_name = (TextView) itemView.findViewById(R.id.txt_notification_name);
            txt_notification_date = (TextView) itemView.findViewById(R.id.txt_notification_date);
        }

        @Override
        public void onClick(View v) {
            if(onItemClickListener != null){
                // A row tap reports a null parent, the bound index and an id of 0.
                onItemClickListener.onItemClick(null, v, position, 0);
            }
        }
    }
}
