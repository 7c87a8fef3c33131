/*
 * A full-screen black pager over the URLs in the "pictureList" extra, with one ImageView per page
 * loaded through the application's image loader; tapping any page finishes the screen.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mx.talbetia.lord.common.exception.MyApplication;

import java.util.ArrayList;

/**
 * The pictures of the "pictureList" extra, one page each, swiped through; a tap closes.
 */
public class ImagePagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList<String> pictures = (ArrayList<String>) getIntent().getSerializableExtra("pictureList");
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(0xFF000000);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing extra gives a null list and so zero pages.
				return pictures == null ? 0 : pictures.size();
			}

			@Override
			public Object instantiateItem(View container, int position) {
				// A fresh ImageView is made for every page and removed again in destroyItem, so
				// page views are never reused.
				ImageView image = new ImageView(ImagePagerActivity.this);
				MyApplication.getInstance().imageLoader.displayImage(pictures.get(position), image, MyApplication.getInstance().options);
				image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				((ViewGroup) container).addView(image);
				return image;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewGroup) container).removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so identity comparison
				// is enough.
				return view == object;
			}
		});
		setContentView(pager);
	}
}
