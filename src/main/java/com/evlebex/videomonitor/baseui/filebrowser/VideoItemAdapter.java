/*
 * Shows media files as RecyclerView rows with path, formatted size, thumbnail, and mark and delete
 * buttons, and reports user actions to a VideoItemListener. setMediaFiles swaps in the caller's
 * list by reference and refreshes all rows. onBindViewHolder reads that list and attaches new
 * click listeners on each bind, each capturing the row's file and position. The adapter never
 * changes a file's mark flag; it tells the listener the requested state and updates only the
 * button's look.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evlebex.R;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VideoItemAdapter extends RecyclerView.Adapter<VideoItemAdapter.VideoViewHolder>
{

    private Context context;
    private VideoItemListener listener;
    private List<MediaFile> mediaFiles;

    public VideoItemAdapter(Context context, VideoItemListener listener)
    {
        this.context = context;
        this.listener = listener;

        // Starts with an empty list so getItemCount is 0 before setMediaFiles is called.
        mediaFiles = new ArrayList<>();
    }

    public void setMediaFiles(@NonNull List<MediaFile> mediaFiles)
    {
        this.mediaFiles = mediaFiles;
        // notifyDataSetChanged rebinds every visible row because the whole list may differ.
        notifyDataSetChanged();
    }

    public MediaFile getMediaFile(int index){
        return mediaFiles.get(index);
    }

    public List<MediaFile> getMediaFiles(){
        return mediaFiles;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_files_item_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, final int position)
    {
        // position is the adapter position at bind time, and the listeners below capture it.
        final MediaFile mediaFile = mediaFiles.get(position);
        holder.nameView.setText(mediaFile.getAbsolutePath());
        holder.sizeView.setText(formatSize(mediaFile.getSize()));
        holder.rootLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onItemClick(mediaFile, position);
                }
            }
        });

        holder.markView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With no listener, taps on the mark button change nothing, not even its look.
                if (listener != null) {
                    // The stored flag decides the requested state: a marked file asks for false
                    // and an unmarked one for true, and the button shows that state at once.
                    if(mediaFile.isMarked()) {
                        listener.onItemSelect(mediaFile, position, false);
                        holder.markView.setSelected(false);
                    }
                    else {
                        listener.onItemSelect(mediaFile, position, true);
                        holder.markView.setSelected(true);
                    }
                }
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null) {
                    listener.onItemDelete(mediaFile, position);
                }
            }
        });

        // Set on every bind because holders are reused and may still show the previous row's
        // state.
        if(mediaFile.isMarked()){
            holder.markView.setSelected(true);
        }
        else {
            holder.markView.setSelected(false);
        }

        // Audio is the fallback placeholder, and the video and picture types replace it.
        int defaultRes = R.drawable.frg_files_audio;
        if(mediaFile.getType() == MediaFileType.VIDEO){
            defaultRes = R.drawable.frg_files_video;
        }
        else if(mediaFile.getType() == MediaFileType.PICTURE){
            defaultRes = R.drawable.frg_files_picture;
        }
        // Glide loads from the file path; centerCrop fills the thumbnail view, and the type
        // placeholder shows until the load finishes.
        Glide.with(context).load(mediaFile.getAbsolutePath()).thumbnail().apply(new RequestOptions().centerCrop().placeholder(defaultRes)).into(holder.thumbnailView);
    }

    @Override
    public int getItemCount()
    {
        return mediaFiles.size();
    }

    private static String formatSize(long size) {

        // Each branch divides by the unit it names; for example, 1536 gives 1.50KB and 500 gives
        // 500.00B. A negative size falls into the byte branch.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");

        // Zero is handled on its own because the #.00 pattern would render it as .00.
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            //< 1kb
            return decimalFormat.format(size) + "B";
        } else if (size < 1048576) {
            //< 1mb
            return decimalFormat.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            //< 1g
            return decimalFormat.format((double) size / 1048576) + "MB";
        } else {
            //> 1g
            return decimalFormat.format((double) size / 1073741824) + "GB";
        }
    }

    /**
     * Callbacks fired from row clicks; position is the bind-time position, and isSelect is the
     * requested mark state.
     */
    public interface VideoItemListener
    {
        void onItemClick(MediaFile mediaFile, int position);
        void onItemSelect(MediaFile mediaFile, int position, boolean isSelect);
        void onItemDelete(MediaFile mediaFile, int position);
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind only sets their
     * content.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout rootLayout;
        public ImageView thumbnailView;
        public TextView nameView;
        public TextView sizeView;
        public ImageView markView;
        public ImageView deleteView;

        public VideoViewHolder(View itemView)
        {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.frg_files_item_video_root);
            thumbnailView = itemView.findViewById(R.id.frg_files_item_video_img);
            nameView = itemView.findViewById(R.id.frg_files_item_video_name);
            sizeView = itemView.findViewById(R.id.frg_files_item_video_size);
            markView = itemView.findViewById(R.id.frg_files_item_video_mark);
            deleteView = itemView.findViewById(R.id.frg_files_item_video_delete);
        }
    }
}
