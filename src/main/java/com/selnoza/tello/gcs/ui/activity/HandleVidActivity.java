/*
 * Shows a swipeable set of video thumbnails, each with a play button, above a horizontal strip of
 * small thumbnails, and offers share, crop, VR play and delete for the current item. Three
 * parallel lists arrive in the intent extras: video paths, thumbnail paths and sizes. They must
 * stay the same length, because every page indexes all three by position. The pager and the strip
 * are kept in step through currentIndex: swiping moves the strip's highlight, and tapping a strip
 * item moves the pager. Deleting removes the files and the list entries together and rebuilds the
 * pager from the shorter lists.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnoza.tello.R;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.manager.ActivityStack;
import com.selnoza.tello.common.base.BaseActivity;
import com.selnoza.tello.common.utils.FileUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.MarginAnimationUtils;
import com.selnoza.tello.common.utils.PathListHolder;
import com.selnoza.tello.common.utils.StringUtils;
import com.selnoza.tello.common.utils.TimeUtils;
import com.selnoza.tello.common.vr360.VRPlayerActivity;
import com.selnoza.tello.community.activity.ZOPlayVideoActivity;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.engine.videoEdit.VideoCropActivity;
import com.selnoza.tello.gcs.ui.adapter.holder.BigPictureAdapter;
import com.selnoza.tello.gcs.ui.widgets.HackyViewPager;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 多图浏览界面
 */
public class HandleVidActivity extends BaseActivity{
	private File currentFile;
	private ActivityStack cacheManager;
	private List<String> pathList;
	private List<String> thumbPathList;
	private String currentThumbPath;
	private String currentPath;
	private PicturePagerAdapter pagerAdapter;

	@Bind(R.id.han_pic_img)
	HackyViewPager hackyViewPager;
	@Bind(R.id.hand_act_back)
	ImageView handActBack;  //返回键
	private int startPosition;
	private RecyclerView.LayoutManager layoutManager;
	private BigPictureAdapter bigPictureAdapter;
	private int currentIndex;

	@Bind(R.id.recyclerView_big)
	RecyclerView mRecyclerViewBig;
	private String selectedPath;
	//全屏切换
	private TapToggleListener tapListener;
	@Bind(R.id.rl_delete_cancel)
	RelativeLayout reDeleteCancel;
	@Bind(R.id.rl_cancel)
	RelativeLayout rlCancel;
	@Bind(R.id.rl_delete)
	RelativeLayout rlDelete;

	@Bind(R.id.share)
	ImageView share;
	@Bind(R.id.top_layout)
	RelativeLayout top_layout;
	@Bind(R.id.delete)
	ImageView delete;
	@Bind(R.id.vr_play)
	ImageButton vrPlay;


	private int screenWidth;
	private boolean controlsVisible = true;   //是否显示按钮
	private int offset = 0;


	@Override
	protected boolean isEventBusEnabled() {
		return false;
	}

	@Override
	protected void handleEvent(EventCenter eventCenter) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.log("TAGE","HandleVidActivity()-onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_dehaze_before2);
		ButterKnife.bind(this);
		// The frame height from ScreenConfig is used as this value. If the config has not been filled
		// in yet (0 or negative), 1920 is used instead.
		screenWidth = ScreenConfig.frameHeight;  //自动适配

		if(screenWidth <= 0){
			screenWidth = 1920;
		}

		cacheManager = ActivityStack.getInstance();
		// Without extras the lists stay null, so the pager has zero pages and selectedPath is left
		// unset.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			startPosition = bundle.getInt("page");
			PathListHolder pathHolder = (PathListHolder)bundle.get("pathList");
			PathListHolder thumbpathHolder = (PathListHolder)bundle.get("thumbpathList");
			PathListHolder mySizeHolder = (PathListHolder)bundle.get("mySizeList");
			pathList = pathHolder.getList();
			thumbPathList = thumbpathHolder.getList();
			sizeList = mySizeHolder.getList();
		}
		pagerAdapter = new PicturePagerAdapter();  //适配数据
		hackyViewPager.setAdapter(pagerAdapter);
		// The starting page is set before the page listener is registered, so this jump does not
		// reach onPageSelected, which relies on bigPictureAdapter being created further down.
		hackyViewPager.setCurrentItem(startPosition);
		currentIndex = startPosition;
		//获取当前选择的文件绝对路径
		if (pathList != null && pathList.size()>0 && startPosition < pathList.size() ){
			//保证集合大小不小于当前指定位置
			selectedPath = pathList.get(startPosition);
		}
		tapListener = new TapToggleListener();
		// Keeps currentIndex and the highlighted thumbnail in step with the page being shown.
		// Delete, share, crop and VR play read currentIndex.
		hackyViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				currentIndex = i;
				bigPictureAdapter.setSelectedPosition(i);
				mRecyclerViewBig.scrollToPosition(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		// The strip starts highlighted at the start position, because currentIndex equals
		// startPosition at this point.
		bigPictureAdapter = new BigPictureAdapter(thumbPathList,this,currentIndex);
		layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
		mRecyclerViewBig.setLayoutManager(layoutManager);
		mRecyclerViewBig.setHasFixedSize(true);
		mRecyclerViewBig.setAdapter(bigPictureAdapter);
		mRecyclerViewBig.scrollToPosition(startPosition);
		// Tapping a strip item only moves the pager, and onPageSelected then updates the index and
		// highlight when the page actually changes.
		bigPictureAdapter.setOnItemClickListener(new BigPictureAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, String path, int position) {
				hackyViewPager.setCurrentItem(position);
			}
		});
	}

	/**
	 * 关闭按钮
	 */
	@OnClick(R.id.hand_act_back)
	public void hand_act_back(){
		// Posts event code 36 after finishing through the activity stack, the same code the back
		// key path posts.
		cacheManager.finishCurrent();
		EventBus.getDefault().post(new EventCenter<>(36));
	}

	@OnClick(R.id.delete)
	public void delete(){
		// Only reveals the three confirmation panels, and nothing is deleted until rl_delete is
		// tapped.
		rlCancel.setVisibility(View.VISIBLE);
		rlDelete.setVisibility(View.VISIBLE);
		reDeleteCancel.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.rl_delete_cancel)
	public void rlDeleteCancel(){
		rlCancel.setVisibility(View.GONE);
		rlDelete.setVisibility(View.GONE);
		reDeleteCancel.setVisibility(View.GONE);
	}
	@OnClick(R.id.rl_delete)
	public void rlDelete(){
		// Deletes the thumbnail file and the video file of the current item and removes its entry
		// from all three lists at the same index. Example with three items: at index 2 the size
		// equals 2 + 1, so the first branch runs, the lists shrink to two and the view jumps back
		// to item 0. At index 1 the else branch runs and the pager stays at index 1, which now
		// shows what was the third item.
		if (thumbPathList.size() == currentIndex + 1 ){
			//删除的是数组中最后的一个图片
			currentThumbPath = thumbPathList.get(currentIndex);
			FileUtils.deleteFile(currentThumbPath);
			selectedPath = pathList.get(currentIndex);
			//把数组删除
			thumbPathList.remove(currentIndex);
			sizeList.remove(currentIndex);
			pathList.remove(currentIndex);

			// 重新设置适配器
			hackyViewPager.setAdapter(pagerAdapter);
			// Together with setting the adapter again just above, this makes both the pager and
			// the strip rebuild from the shortened lists.
			bigPictureAdapter.notifyDataSetChanged();
			currentIndex =0;
			hackyViewPager.setCurrentItem(0);
			bigPictureAdapter.setSelectedPosition(0);
			// When the last remaining item has been deleted the screen closes, since there is
			// nothing left to show.
			if (thumbPathList.size() == 0){
				HandleVidActivity.this.finish();
			}
		}else{
			//删除的不是数组中的最后一张
			currentThumbPath = thumbPathList.get(currentIndex);
			FileUtils.deleteFile(currentThumbPath);
			selectedPath = pathList.get(currentIndex);
			//把数组删除
			thumbPathList.remove(currentIndex);
			sizeList.remove(currentIndex);
			pathList.remove(currentIndex);

			// 重新设置适配器
			hackyViewPager.setAdapter(pagerAdapter);
			bigPictureAdapter.notifyDataSetChanged();
			if (thumbPathList.size() == currentIndex) //最后一张
				hackyViewPager.setCurrentItem(0);
			else
				hackyViewPager.setCurrentItem(currentIndex);
		}

		// Both branches set selectedPath to the removed video path, so the video file is deleted
		// here after its thumbnail.
		FileUtils.deleteFile(selectedPath);

		rlCancel.setVisibility(View.GONE);
		rlDelete.setVisibility(View.GONE);
		reDeleteCancel.setVisibility(View.GONE);

		EventBus.getDefault().post(new EventCenter<>(255));
	}

	@OnClick(R.id.rl_cancel)
	public void rlCancel(){
		rlCancel.setVisibility(View.GONE);
		rlDelete.setVisibility(View.GONE);
		reDeleteCancel.setVisibility(View.GONE);
	}
	// 本地加载图片
	public void loadImage(String path, ImageView imageView) {
		// Glide shows the default photo placeholder while loading, skips the fade-in and caches
		// both the source and the result on disk.
		Glide.with(this).load(path).placeholder(R.mipmap.ic_gf_default_photo).dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
	}
	public void loadImage(File file, ImageView imageView) {
		loadImage(file.getAbsolutePath(),imageView);
	}

	/**
	 * 分享功能
	 */
	@OnClick(R.id.share)
	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/*");
		// Shares the video at currentIndex as a file Uri with a video MIME type, through a chooser
		// with no title.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathList.get(currentIndex))));
		startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * 裁剪功能: the crop screen over the whole video shown, from its first frame.
	 */
	@OnClick(R.id.crop)
	public void crop() {
		String path = pathList.get(currentIndex);
		// videoDuration is passed in milliseconds but end_time in whole seconds. A 65432 ms video
		// gives videoDuration 65432 and end_time 65, with both starts at 0.
		long duration = TimeUtils.getVideoDurationMillis(path);
		Intent intent = new Intent(this, VideoCropActivity.class);
		intent.putExtra("videoPath", path);
		intent.putExtra("videoPosition", 0);
		intent.putExtra("videoDuration", (int) duration);
		intent.putExtra("start_time", 0);
		intent.putExtra("end_time", (int) (duration / 1000));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on release only. Super is not called for back, so back never reaches
		// the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			//点击了返回键的事件
			if (event.getAction() == KeyEvent.ACTION_UP) {
				this.finish();
				EventBus.getDefault().post(new EventCenter<>(36));;
			}
			// Returning false for both press and release reports the back key as not consumed.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onDestroy() {
		LogUtils.log("TAGE","HandleVidActivity()-onDestroy()");
		super.onDestroy();
		// The pager's child pages are removed and the field is cleared before ButterKnife.unbind
		// nulls the remaining bound views.
		if (hackyViewPager!=null){
			hackyViewPager.removeAllViews();
			hackyViewPager = null;
		}
		ButterKnife.unbind(this);
	}

	/**
	 * 设置适配器
	 */
	class PicturePagerAdapter extends PagerAdapter {
		/**
		 * instantiateItem returns the page view itself, which is why isViewFromObject can compare
		 * by identity and destroyItem can remove the object directly.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = createPageView(container, position);
			return view;
		}

		@Override
		public int getCount() {
			return pathList == null ? 0 : pathList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public View createPageView(ViewGroup container, int position) {
			FrameLayout frameLayout = new FrameLayout(container.getContext());
			ImageView iv = new ImageView(container.getContext());
			PhotoView photoView = new PhotoView(container.getContext());
			iv.setImageResource(R.mipmap.ic_playback_video_play);
			iv.setPadding(30, 30, 30, 30);
			FrameLayout.LayoutParams flLpChild2 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			flLpChild2.gravity = Gravity.CENTER;
			iv.setLayoutParams(flLpChild2);
			// The tag carries the page position so that the click code below can find this page's
			// video path.
			iv.setTag(position);
			//TODO 当前的图片路径
			currentPath = pathList.get(position);
			// These fields are overwritten each time a page is built, and the pager also builds
			// neighbouring pages. Afterwards they hold the last page built rather than the one on
			// screen.
			currentThumbPath = thumbPathList.get(position);
			currentSize = sizeList.get(position);
			Log.e("TAG","currentImagePath=" +  currentThumbPath);
			Log.e("TAG","currentSize=" +  currentSize);
			Log.e("TAG","pathList=" +  currentPath);
			Log.e("TAG","-------------------");
			currentFile = new File(currentThumbPath);
			loadImage(currentFile, photoView);

			photoView.setOnViewTapListener(tapListener);  // 手势操作
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the play icon opens the video player for this page's path and closes
					// this screen.
					if (pathList.get((int)(view.getTag())) != null){
						ZOPlayVideoActivity.start(HandleVidActivity.this, pathList.get(((int) view.getTag())), "", "");
						Log.e("TAG","666==" +  pathList.get(( (int)(view.getTag())) ));
						HandleVidActivity.this.finish();

					}
				}
			});
			frameLayout.addView(photoView);
			frameLayout.addView(iv);
			// The frame fills the pager, with the thumbnail beneath and the centred play icon on
			// top, because the children are added in that order.
			container.addView(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return frameLayout;
		}
	}
	private class TapToggleListener implements PhotoViewAttacher.OnViewTapListener {
		@Override
		public void onViewTap(View view, float x, float y) {
			// Each tap slides top_layout out or back by its own height over 400 ms. With a height
			// of 120, the top margin goes from 0 to -120 on hiding and from -120 back to 0 on
			// showing.
			if (controlsVisible){
				//返回的按钮变成不显示
				controlsVisible = false;
				MarginAnimationUtils.animateTopMargin(0,-top_layout.getHeight(),top_layout,0,400L);

			}else{
				//返回的按钮变成显示
				controlsVisible = true;
				MarginAnimationUtils.animateTopMargin(-top_layout.getHeight(),0,top_layout,0,400L);
			}

		}
	}

	private  List<String> sizeList;
	private  String currentSize;

	@OnClick(R.id.vr_play)
	public void onClick() {
		String vr_url = pathList.get(currentIndex);
		// Starts the VR player only for a non-empty path whose file exists, and otherwise the tap
		// does nothing.
		if (!StringUtils.isEmpty(vr_url)) {
			if (new File(vr_url).exists()) {
				Intent intent = new Intent(this, VRPlayerActivity.class);
				intent.putExtra("pathVR",vr_url);

				startActivity(intent);
			}
		}
	}
}
