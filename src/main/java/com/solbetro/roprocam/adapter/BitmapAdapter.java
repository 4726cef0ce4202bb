/*
 * Backs a grid of file thumbnails from a list of BitmapEntity objects. Each cell shows the
 * entity's bitmap or a placeholder, a check mark whose image follows the selection, and a video
 * badge for .mov files. Drawing a selected cell also adds its file name to the shared
 * Commend.deleteFileList. The constructor builds the image display options and initialises the
 * shared ImageLoader with the application context.
 */
package com.solbetro.roprocam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dkhs.roundviewbyd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.vo.BitmapEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BitmapAdapter  extends BaseAdapter  {
	LayoutInflater inflater;
	/**
	 * Kept by reference, not copied, so edits by the caller appear after notifyDataSetChanged.
	 */
	private ArrayList<BitmapEntity> dataList;
	String[] imageUrls = new String[10];
	private Context context;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions	options ;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public BitmapAdapter(Context context, ArrayList<BitmapEntity> dataList,LayoutInflater inflater) {
		this.context = context;
		this.dataList = dataList; 
		this.inflater = inflater;
		options = new DisplayImageOptions.Builder()
		 // 设置在下载过程中
				.showStubImage(R.drawable.picture_no).showImageForEmptyUri(R.drawable.picture_no) // URI为空或是错误时显示的图片
				.showImageOnFail(R.drawable.picture_no).cacheInMemory(true)
				// 设置下载的图片是否在内存中
				.cacheOnDisc(true)
				// 设置下载的是否在SD卡中
		                               .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext()).build();
		imageLoader.init(config);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}
	

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items are inserted or removed.
		return position;
	}
	
	/**
	 * Holds the three child views found once per inflated cell and stored as its tag, so recycled
	 * cells skip findViewById.
	 */
	class ViewHolder {
		ImageView imageView;
		ImageView video_file_type_img;
		 ImageView file_select_img;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final BitmapEntity entity = dataList.get(position);
		ViewHolder holder;
		// Recycled cells keep old images and visibility, so every branch below sets each view
		// again.
		if (convertView == null) {
			view = (RelativeLayout) inflater .inflate(R.layout.item_grid_image, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view .findViewById(R.id.image);
			holder.video_file_type_img =  (ImageView) view .findViewById(R.id.video_file_type_img);
			holder.file_select_img =  (ImageView) view .findViewById(R.id.file_select_img);
			view.setTag(holder); 

		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag(); 
		}
	   // Both branches show the same placeholder for an entity with no bitmap, whether or not it
	   // is a video.
	   if(entity.getBitmap() == null){
	  	 if (entity.getFileName().endsWith(".mov") || entity.getFileName().endsWith(".MOV")) {
	  		holder.imageView.setImageResource(R.drawable.picture_no);
	  	 }else{
	  		holder.imageView.setImageResource(R.drawable.picture_no); 
	  	 }
	   }else{
		   holder.imageView.setImageBitmap(entity.getBitmap());
	   }
		if(entity.isSelect()){
			// The contains check stops duplicate names. An entity that is no longer selected is
			// not removed from the list here.
			if(!Commend.deleteFileList.contains(entity.getFileName())){
				Commend.deleteFileList.add(entity.getFileName());
			}
			holder.file_select_img.setImageResource(R.drawable.downloadfile_checked);
		}else{
			holder.file_select_img.setImageResource(R.drawable.downloadfile_checked_flag);
		}
		// isSelectFlag controls whether the mark is visible at all; isSelect only picks which
		// image it shows.
		if(entity.isSelectFlag()){
			holder.file_select_img.setVisibility(View.VISIBLE);
		}else {
			holder.file_select_img.setVisibility(View.GONE);
		}
		// The test is case-sensitive: "a.mov" and "a.MOV" get the badge, but "a.Mov" does not.
		if (entity.getFileName().endsWith(".mov") || entity.getFileName().endsWith(".MOV")) {
			holder.video_file_type_img.setVisibility(View.VISIBLE);
		}else {
			holder.video_file_type_img.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The static,
	 * synchronized list is shared by all adapters, so each URI fades once per process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
