/*
 * Lists ModelPoinItemAvailable gifts in a RecyclerView. Callers fill it by changing the list
 * returned by getListTukarPoin and must notify the adapter themselves, since no method here does.
 * Each bind fills the texts, starts an ImageDownloader when the item has an image URI, and sets up
 * the button from the item's user_point_button_message. "POINT KURANG" turns the button grey, and
 * "TUKAR" attaches a handler that opens showPopupTukarPoin on the hosting activity. Tapping the
 * row itself sends the bind-time position to onItemClickListener.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.model.ModelPoinItemAvailable;
import com.galretec.ttskompas.screen.HadiahActivity2;
import com.galretec.ttskompas.screen.HadiahActivityFromNotificationBar;
import com.galretec.ttskompas.utility.image.ImageDownloader;
import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;

/***
 * Adapter untuk Daftar Item Hadiah TUkar Poin
 *
 */

public class TukarPoinAdapter extends RecyclerView.Adapter<TukarPoinAdapter.MyViewHolder>{

    /**
     * Created empty and never replaced, so getListTukarPoin is the only way its contents change.
     */
    private final ArrayList<ModelPoinItemAvailable> listTukarPoin = new ArrayList<>();
    private Context context;
    private Point screenSize;
    private AdapterView.OnItemClickListener onItemClickListener;

    public TukarPoinAdapter(Context context)
    {
        this.context = context;
        // The screen size is read once, and only its width is used, as the download size.
        this.screenSize = AppUtility.getScreenSize(this.context);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ArrayList<ModelPoinItemAvailable> getListTukarPoin() {
        return listTukarPoin;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent passed, the root's XML layout attributes are not turned into layout
        // params, and RecyclerView supplies defaults instead.
        View view = layoutInflater.inflate(R.layout.item_tukar_poin, null);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ModelPoinItemAvailable itemGift = listTukarPoin.get(position);
        // Read by the row click handler in MyViewHolder.
        holder.position = position;

        // The bind time marks this bind on the holder; the download callback applies its bitmap
        // only if the holder still carries the same mark, so a later bind of this holder wins.
        final long identiti = System.currentTimeMillis(); //for multiple threading
        holder.identity = identiti;
        // The cost is kept on the holder, and the redeem handler reads it from there at click
        // time.
        holder.poin = itemGift.getCost();
        holder.imgUrl = itemGift.getImageUri();

        holder.txt_gift_name.setText(itemGift.getName());
        holder.txt_gift_desc.setText(itemGift.getDescription());
        // Appending "" turns the numeric cost into text, e.g. 250 becomes "250".
        holder.txt_poin.setText(itemGift.getCost()+"");

        // The message must not be null, since it is set here and compared with equals below.
        holder.btn_tukar_poin.setText(itemGift.getUser_point_button_message());

        //Pengaturan Gambar
        // The earlier item's picture goes, also when this item has no image or its download fails.
        holder.img_item_hadiah.setImageResource(R.drawable.placeholder_image);
        if(holder.imgUrl!=null){
            ImageDownloader imageDownloader  = new ImageDownloader(holder.imgUrl, context, new ImageDownloader.OnImageFinishDownload(){
                @Override
                public void onFinish(Bitmap result, int returnCode) {
                    // An accepted bitmap is also kept in holder.bitmap.
                    if(result!=null && holder.identity==identiti){
                        holder.img_item_hadiah.setImageBitmap(result);
                        holder.bitmap = result;
                    }else{
                        if(result!=null){
                            result.recycle();
                            result=null;
                        }
                    }
                }
            });
            imageDownloader.setSizeOption(screenSize.x,true);
            imageDownloader.execute();
        }

        // A reused holder starts again from the layout's button, with no redeem handler.
        holder.btn_tukar_poin.setBackgroundResource(R.drawable.button_green);
        holder.btn_tukar_poin.setOnClickListener(null);
        //Set button untuk point kurang
        if(itemGift.getUser_point_button_message().equals("POINT KURANG") && holder.identity==identiti){
            holder.btn_tukar_poin.setBackgroundColor(context.getResources().getColor(R.color.abumuda_kompas));
        }
        // Only the exact text TUKAR attaches a redeem handler.
        if(itemGift.getUser_point_button_message().equals("TUKAR") && holder.identity==identiti){
            holder.btn_tukar_poin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any context that is not HadiahActivityFromNotificationBar is cast to
                    // HadiahActivity2, so the adapter must be built with one of these two
                    // activities or this click throws ClassCastException.
                    if (context instanceof HadiahActivityFromNotificationBar) {
                        ((HadiahActivityFromNotificationBar)context).showPopupTukarPoin(itemGift.getName(),
                                GameManager.getInstance(context).getIdUser(), itemGift.getPoint_redeem_list_id(), holder.poin);
                        return;
                    }
                    ((HadiahActivity2)context).showPopupTukarPoin(
                            itemGift.getName(),
                            GameManager.getInstance(context).getIdUser(),
                            itemGift.getPoint_redeem_list_id(),
                            holder.poin);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listTukarPoin.size();
    }

    /**
     * Besides holding the row views, it handles taps on the whole row, separately from the redeem
     * button.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView img_item_hadiah;
        TextView txt_gift_name;
        TextView txt_gift_desc;
        Button btn_tukar_poin;
        TextView txt_poin;
        int position;
        long poin, identity;
        String imgUrl;
        /**
         * The last downloaded bitmap accepted for this holder.
         */
        Bitmap bitmap;

        public MyViewHolder(final View itemView) {
            super(itemView);
            // Registered on the whole row, so tapping the row reports it even when the button has
            // no handler.
            itemView.setOnClickListener(this);
            img_item_hadiah             =  (ImageView) itemView.findViewById(R.id.img_item_hadiah);
            txt_gift_name               =  (TextView) itemView.findViewById(R.id.txt_gift_name);
            txt_gift_desc               =  (TextView) itemView.findViewById(R.id.txt_gift_desc);
            btn_tukar_poin              =  (Button) itemView.findViewById(R.id.btn_tukar_poin);
            txt_poin                    =  (TextView) itemView.findViewById(R.id.txt_poin);



        }

        @Override
        public void onClick(View v) {
            if(onItemClickListener!=null){
                // Passes the row's bind-time position with 0 as the id, unlike RedeemAdapter,
                // which passes the index twice.
                onItemClickListener.onItemClick(null, v, position, 0);
            }
        }
    }
}
