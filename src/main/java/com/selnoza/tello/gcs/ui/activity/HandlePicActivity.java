/*
 * Shows the photos named in the intent in a swipeable pager with a horizontal thumbnail strip kept
 * in step with it, and shares or deletes the photo at currentIndex. Swiping updates currentIndex
 * and the strip through onPageSelected; tapping a thumbnail moves the pager, which then takes the
 * same path. Deletion goes through a confirmation layer, removes one index from all three lists
 * and rebuilds the pages. The pager adapter reads pathList directly, so its count follows every
 * removal.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.selnoza.tello.R;
import com.selnoza.tello.common.base.BaseActivity;
import com.selnoza.tello.common.utils.FileUtils;
import com.selnoza.tello.common.utils.PathListHolder;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.adapter.holder.BigPictureAdapter;
import com.selnoza.tello.gcs.ui.widgets.HackyViewPager;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uk.co.senab.photoview.PhotoView;

/**
 * 多图浏览界面 for photos: pages through the gallery's photos with a thumbnail strip, like
 * HandleVidActivity does for videos, and shares or deletes the one shown. It shares
 * HandleVidActivity's layout, without the VR and crop buttons.
 */
public class HandlePicActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Parallel lists from PictureFragment; for photos the thumbnail is the photo itself.
	 */
	private List<String> pathList;
	private List<String> thumbPathList;
	private List<String> sizeList;
	private int currentIndex;
	private HackyViewPager viewPager;
	private PhotoPagerAdapter pagerAdapter;
	private BigPictureAdapter bigPictureAdapter;
	private RecyclerView recyclerView;
	private View deleteConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_dehaze_before2);
		Bundle bundle = getIntent().getExtras();
		// The three lists must have the same length and order, since deleteCurrent removes the
		// same index from each.
		currentIndex = bundle.getInt("page");
		pathList = ((PathListHolder) bundle.get("pathList")).getList();
		thumbPathList = ((PathListHolder) bundle.get("thumbpathList")).getList();
		sizeList = ((PathListHolder) bundle.get("mySizeList")).getList();

		findViewById(R.id.vr_play).setVisibility(View.GONE);
		findViewById(R.id.crop).setVisibility(View.GONE);
		deleteConfirm = findViewById(R.id.rl_delete_cancel);
		// rl_delete_cancel and rl_cancel fall to the default branch, which only hides the
		// confirmation layer.
		for (int id : new int[]{R.id.hand_act_back, R.id.share, R.id.delete, R.id.rl_delete_cancel, R.id.rl_cancel, R.id.rl_delete}) {
			findViewById(id).setOnClickListener(this);
		}
		viewPager = (HackyViewPager) findViewById(R.id.han_pic_img);
		pagerAdapter = new PhotoPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);
		// The listener uses bigPictureAdapter and recyclerView, which are assigned below. It is
		// added after the first setCurrentItem, so that call does not reach it.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				bigPictureAdapter.setSelectedPosition(position);
				recyclerView.scrollToPosition(position);
			}
		});

		// The strip starts with currentIndex marked as selected, matching the page already set on
		// the pager.
		bigPictureAdapter = new BigPictureAdapter(thumbPathList, this, currentIndex);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView_big);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(bigPictureAdapter);
		recyclerView.scrollToPosition(currentIndex);
		bigPictureAdapter.setOnItemClickListener(new BigPictureAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, String path, int position) {
				// Moving the pager fires onPageSelected, which updates currentIndex, the selection
				// and the strip scroll.
				viewPager.setCurrentItem(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hand_act_back:
				onBackPressed();
				break;
			case R.id.share:
				// Shares a file URI for the photo at currentIndex, through a chooser with no
				// title.
				Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*")
						.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathList.get(currentIndex))));
				startActivity(Intent.createChooser(intent, null));
				break;
			case R.id.delete:
				// Delete only shows the confirmation layer; the file is removed when rl_delete is
				// tapped.
				deleteConfirm.setVisibility(View.VISIBLE);
				break;
			case R.id.rl_delete:
				deleteConfirm.setVisibility(View.GONE);
				deleteCurrent();
				break;
			default:
				deleteConfirm.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Deletes the photo shown and stays on the same place in the list; after the last photo it
	 * closes. Event 255 makes the gallery reload when it comes back.
	 */
	private void deleteCurrent() {
		// remove returns the path, which is then deleted from storage.
		FileUtils.deleteFile(pathList.remove(currentIndex));
		thumbPathList.remove(currentIndex);
		sizeList.remove(currentIndex);
		EventBus.getDefault().post(new EventCenter<>(255));
		if (pathList.isEmpty()) {
			finish();
			return;
		}
		// Keeps the same position unless the last photo went. With three photos, deleting index 2
		// leaves two and moves to index 1; deleting index 0 stays at 0, now showing the former
		// second photo.
		currentIndex = Math.min(currentIndex, pathList.size() - 1);
		// Set again so the pages already built are dropped.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);
		bigPictureAdapter.setSelectedPosition(currentIndex);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Event 36 is posted on every back, including the back button in the layout, which routes
		// here.
		EventBus.getDefault().post(new EventCenter<>(36));
	}

	@Override
	protected boolean isEventBusEnabled() {
		return false;
	}

	@Override
	protected void handleEvent(EventCenter eventCenter) {
	}

	/**
	 * instantiateItem returns the PhotoView itself, so isViewFromObject compares by identity and
	 * destroyItem removes that same view.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Each page loads its photo from the file path, showing the placeholder until the
			// image is ready.
			Glide.with(HandlePicActivity.this).load(pathList.get(position))
					.placeholder(R.mipmap.ic_gf_default_photo).dontAnimate().into(photoView);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
