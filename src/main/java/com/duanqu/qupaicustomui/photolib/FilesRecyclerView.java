/*
 * A file-browser list that installs its own MergeAdapter from every constructor. setMediaData
 * copies a list of MediaBase entries into a field shared with the adapter and triggers a rebind.
 * Each row shows a MediaItem (name, thumbnail, size and time) or a MediaFolderItem (name and
 * folder icon). Each item view is tagged with its holder, so one adapter-wide click handler can
 * recover the adapter position and forward it with the adapter to the registered
 * OnCustomItemClickListener.
 */
package com.duanqu.qupaicustomui.photolib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.duanqu.qupaicustomui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesRecyclerView extends RecyclerView{
    MergeAdapter mMergeAdapter;

    public FilesRecyclerView(Context context) {
        super(context);
        init();
    }

    public FilesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilesRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init(){
        mMergeAdapter = new MergeAdapter();
        setAdapter(mMergeAdapter);
    }

    /**
     * The view owns this list and the inner adapter reads it directly, so both see the same
     * contents.
     */
    List<MediaBase> mMediaItems=new ArrayList<>();

    public void setMediaData(List<MediaBase> data){
        mMediaItems.clear();
        // Entries are copied, so later changes to the caller's list are not seen until
        // setMediaData runs again.
        mMediaItems.addAll(data);
        mMergeAdapter.notifyDataSetChanged();
    }

    public void cleanData(){
        mMergeAdapter.cleanData();
    }

    public class MergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item,parent,false);
            // One handler serves every row; it relies on the holder tag set in MergeViewHolder's
            // constructor.
            itemView.setOnClickListener(this);
            return new MergeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof  MergeViewHolder){
                ((MergeViewHolder)holder).refresh(position);
            }
        }

        @Override
        public int getItemCount() {
            return mMediaItems==null?0: mMediaItems.size() ;
        }

        private OnCustomItemClickListener _OnItemClickListener;
        @Override
        public void onClick(View v) {
            // The tag is the ViewHolder stored by setTag(this), and getAdapterPosition gives the
            // row's current index in the adapter.
            int position = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
            if(_OnItemClickListener!=null)
                _OnItemClickListener.onItemClick(this, position);
        }
        public void setOnItemClickListener(OnCustomItemClickListener _OnItemClickListener) {
            this._OnItemClickListener = _OnItemClickListener;
        }
        public MediaBase getItem(int position){
            return mMediaItems.get(position);
        }
        /**
         * Empties the shared list, so the view itself shows no rows afterwards.
         */
        public void cleanData(){
            if(mMediaItems!=null)mMediaItems.clear();
            notifyDataSetChanged();
        }

        class MergeViewHolder extends RecyclerView.ViewHolder{
            ImageView icon;
            TextView icon_text,file_type;
            View line;
            public MergeViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView)itemView.findViewById(R.id.icon);
                icon_text = (TextView) itemView.findViewById(R.id.icon_text);
                file_type = (TextView) itemView.findViewById(R.id.file_type);
                line = itemView.findViewById(R.id.line);
                // Storing the holder on its view lets onClick map a clicked view back to its
                // position.
                itemView.setTag(this);
            }
            /**
             * A MediaItem with an image file gets a 120x120 Glide thumbnail, otherwise a default
             * movie icon, and its size and time are joined by two spaces. A folder hides the size
             * and time line and gets the fixed folder icon.
             */
            public  void refresh(int pos){
                MediaBase media = mMediaItems.get(pos);
                if(media instanceof  MediaItem){
                    MediaItem item = ((MediaItem) media);
                    icon_text.setText(item.getName());
                    file_type.setVisibility(View.VISIBLE);
                    File f = media.getImageFile();
                    if(f!=null){
                        Glide.with(getContext()).load(f).override(120,120).into(icon);
                    }
                    else
                        Glide.with(getContext()).load(R.drawable.mz_ic_list_movie_small).override(120,120).into(icon);
                    file_type.setText(item.getSizeString()+"  "+item.getFileTime());

                }
                else if(media instanceof MediaFolderItem){
                    MediaFolderItem item = ((MediaFolderItem) media);
                    icon_text.setText(item.getName());
                    file_type.setVisibility(View.GONE);
                    icon.setImageResource(R.drawable.ic_folder_video);
                }
            }
        }
    }
    /**
     * MergeAdapter.onClick ignores the returned boolean.
     */
    public interface  OnCustomItemClickListener{
        public boolean onItemClick(MergeAdapter adapter, int position);
    }
}
