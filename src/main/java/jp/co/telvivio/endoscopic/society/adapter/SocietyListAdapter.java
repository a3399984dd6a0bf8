/*
 * Shows societies as rows of up to three tappable images in a RecyclerView. Each SocietyListItem
 * supplies three optional CommonListData slots, and onBindViewHolder loads each slot's image from
 * a file through FileManager and hides empty slots. On tap it posts an EventOnSelectSociety to the
 * default EventBus carrying the slot's mInformation and the first comma-separated part of its
 * mContentsType. Images are decoded synchronously while binding.
 */
package jp.co.telvivio.endoscopic.society.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.co.telvivio.endoscopic.society.data.SocietyListItem;
import jp.co.telvivio.endoscopic.society.database.CommonListData;
import jp.co.telvivio.endoscopic.society.event.EventOnSelectSociety;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.draderel.jses.R;

import org.greenrobot.eventbus.EventBus;

public class SocietyListAdapter extends RecyclerView.Adapter<SocietyListAdapter.ViewHolder> {
    /**
     * Held as given; getItemCount reads its size on each call, and each entry fills one row.
     */
    private final List<SocietyListItem> mSocietyListItem;
    public SocietyListAdapter(List<SocietyListItem> societyListItems){
        this.mSocietyListItem = societyListItems;
    };
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; passing
        // parent still applies its layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_society,parent,false);
        return new SocietyListAdapter.ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull SocietyListAdapter.ViewHolder holder, int position) {
        final SocietyListItem societyListItem = mSocietyListItem.get(position);
        // An empty slot is made INVISIBLE rather than GONE, so it keeps its space and the
        // remaining images stay in their columns; recycled holders are reset either way.
        if(societyListItem.societyListItem1 != null) {
            CommonListData societyListItem1 = societyListItem.societyListItem1;
            viewSocietyImage(holder.imageViewSociety1, societyListItem1.mImageName);
            holder.imageViewSociety1.setVisibility(View.VISIBLE);
            holder.imageViewSociety1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the part before the first comma of mContentsType is sent: "pdf,web"
                    // gives "pdf", and a value without a comma is sent whole.
                    EventBus.getDefault().post(new EventOnSelectSociety(societyListItem.societyListItem1.mInformation,
                                                                        societyListItem.societyListItem1.mContentsType.split(",")[0]));
                }
            });
        } else {
            holder.imageViewSociety1.setVisibility(View.INVISIBLE);
        }
        if(societyListItem.societyListItem2 != null) {
            CommonListData societyListItem2 = societyListItem.societyListItem2;
            viewSocietyImage(holder.imageViewSociety2,societyListItem2.mImageName);
            holder.imageViewSociety2.setVisibility(View.VISIBLE);
            holder.imageViewSociety2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new EventOnSelectSociety(societyListItem.societyListItem2.mInformation,
                                                                        societyListItem.societyListItem2.mContentsType.split(",")[0]));
                }
            });
        } else {
            holder.imageViewSociety2.setVisibility(View.INVISIBLE);
        }
        if(societyListItem.societyListItem3 != null) {
            CommonListData societyListItem3 = societyListItem.societyListItem3;
            viewSocietyImage(holder.imageViewSociety3,societyListItem3.mImageName);
            holder.imageViewSociety3.setVisibility(View.VISIBLE);
            holder.imageViewSociety3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new EventOnSelectSociety(societyListItem.societyListItem3.mInformation,
                                                                        societyListItem.societyListItem3.mContentsType.split(",")[0]));
                }
            });
        } else {
            holder.imageViewSociety3.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public int getItemCount() {
        return mSocietyListItem.size();
    }
    /**
     * Looks up the three image views once per inflated row, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageViewSociety1;
        ImageView imageViewSociety2;
        ImageView imageViewSociety3;
        public ViewHolder(View itemView){
            super(itemView);
            imageViewSociety1 = itemView.findViewById(R.id.imageViewSociety1);
            imageViewSociety2 = itemView.findViewById(R.id.imageViewSociety2);
            imageViewSociety3 = itemView.findViewById(R.id.imageViewSociety3);
        }
    }
    /**
     * When the file is absent, this shows the placeholder, so a recycled view does not keep the
     * bitmap it showed before.
     */
    private void viewSocietyImage(final ImageView imageViewSociety, String info_image) {
        if((!FileManager.isFileExists(info_image, imageViewSociety.getContext()))) {
            imageViewSociety.setImageResource(R.drawable.society_placeholder);
            return;
        }
        try{
            File file = null;
            file = FileManager.getFile(info_image, imageViewSociety.getContext());
            InputStream in = new FileInputStream(file);
            // decodeStream returns null for data it cannot decode, which clears the view; an
            // IOException is only printed, and the view keeps its previous image.
            Bitmap Bmp = BitmapFactory.decodeStream(in);
            in.close();
            imageViewSociety.setImageBitmap(Bmp);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
