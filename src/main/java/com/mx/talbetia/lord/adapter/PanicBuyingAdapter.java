/*
 * Backs a two-column list of panic-buying goods, where row n shows entries 2n and 2n+1 of the
 * goods map list. getView inflates a row or reuses one, and on inflation sizes both cells once
 * through a pre-draw listener. It then calls addGoods for each filled cell, which binds status,
 * name, price, issue, progress and remaining count from string keys and wires the buy and share
 * buttons. The buy button opens order checkout when the shared user map holds a non-empty token,
 * and the login screen otherwise. setPicture passes image loading to the application-wide loader.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.MyPBCheckOrderActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.store4247.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class PanicBuyingAdapter extends BaseAdapter{
	/**
	 * Last measured width of the first cell in pixels, written by the pre-draw listener. sum_width
	 * is that int after adding 0.5f and casting back, so it equals width (for example, 320 gives
	 * 320).
	 */
	private int width;
	private int sum_width;
	private Context context;
	/**
	 * Each entry is one goods item keyed by status, name, price, issue, paytotal, bid, picture and
	 * shareurl. The adapter only reads the list.
	 */
	private ArrayList<LinkedHashTreeMap<String,Object>> list;
	private LayoutInflater mInflater = null;

	public PanicBuyingAdapter(Context context,ArrayList<LinkedHashTreeMap<String,Object>> list){
		this.context=context;
		this.list=list;
		mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		// two goods are shown per row
		if (list!=null) {
			// Rounds up so an odd last item still gets a row: 5 goods give 5/2+1 = 3 rows, the
			// last holding one item, while 4 goods give 2.
			if (list.size()%2==0) {
				return list.size()/2;
			}else {
				return list.size()/2+1;
			}
			
		}else {
			return 0;
		}
		
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		// The view lookups and the sizing listener run only when a new row is inflated. Recycled
		// rows get their holder back from the tag set below.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.home_panicbuying_item, null);
			holder.layout=(RelativeLayout)convertView.findViewById(R.string.address_cant_be_empty);
			holder.single_lay=(RelativeLayout)convertView.findViewById(R.string.fill_new_password);
			holder.goods_image=(ImageView)convertView.findViewById(R.string.please_leave_message_input);
			holder.goods_state=(TextView)convertView.findViewById(R.string.old_password_empty);
			holder.goods_content=(TextView)convertView.findViewById(R.string.sure_to_submit);
			holder.total_required=(TextView)convertView.findViewById(R.string.modify_failure);
			holder.each_number=(TextView)convertView.findViewById(R.string.address_is_empty);
			holder.progress_bar=(ProgressBar)convertView.findViewById(R.string.add_new_address);
			holder.has_involvedin=(TextView)convertView.findViewById(R.string.address);
			holder.the_surplus=(TextView)convertView.findViewById(R.string.mobile_phone_number);
			holder.rightoff_involved_in=(TextView)convertView.findViewById(R.string.nomore_data);
			holder.share_btn=(TextView)convertView.findViewById(R.string.new_password_empty);

			// The second-cell views mirror the first-cell set one for one, so addGoods can bind
			// either set.
			holder.layout_2=(RelativeLayout)convertView.findViewById(R.string.price_zero_submitted_invalid2);
			holder.single_lay_2=(RelativeLayout)convertView.findViewById(R.string.contact_phone_number);
			holder.goods_image_2=(ImageView)convertView.findViewById(R.string.not_enough_integral);
			holder.goods_state_2=(TextView)convertView.findViewById(R.string.mobile_phone);
			holder.goods_content_2=(TextView)convertView.findViewById(R.string.orders_submitted_fail);
			holder.total_required_2=(TextView)convertView.findViewById(R.string.contact_address);
			holder.each_number_2=(TextView)convertView.findViewById(R.string.zip_code);
			holder.progress_bar_2=(ProgressBar)convertView.findViewById(R.string.set_default_address);
			holder.has_involvedin_2=(TextView)convertView.findViewById(R.string.save);
			holder.the_surplus_2=(TextView)convertView.findViewById(R.string.submit_goods_information);
			holder.rightoff_involved_in_2=(TextView)convertView.findViewById(R.string.add_anew_address);
			holder.share_btn_2=(TextView)convertView.findViewById(R.string.choose_contact_address);
			// These are final locals so the anonymous listener can capture both cells.
			final RelativeLayout lay_one=holder.single_lay;
			final RelativeLayout lay_two=holder.single_lay_2;

			// make both cells square, but at least 145dp high
			lay_one.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
						// Removing the listener first makes the resize run once per inflated row
						// instead of before every draw.
						lay_one.getViewTreeObserver().removeOnPreDrawListener(this);
						width=lay_one.getMeasuredWidth();
						sum_width=(int)(width + 0.5f);
						// 145dp converted to pixels for this screen's density, e.g. 435 px at
						// density 3.0.
						int min_height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)145.0, context.getResources().getDisplayMetrics()));
						RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)lay_one.getLayoutParams();
						
						// A 120 px wide cell under a 435 px minimum gets height 435, and a 500 px
						// wide cell gets 500, which keeps it square. The second cell is sized from
						// the first cell's width, so both share one height.
						if (sum_width<min_height) {
							params.height=min_height;
						}else {
							params.height=sum_width;
						}
						lay_one.setLayoutParams(params);
						RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams)lay_two.getLayoutParams();
						if (sum_width<min_height) {
							params2.height=min_height;
						}else {
							params2.height=sum_width;
						}
						lay_two.setLayoutParams(params2);
				
					// Returning true lets the current draw pass go ahead.
					return true;
				}
			});
			
			convertView.setTag(holder);
			
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		
		
		// i picks the cell: 0 binds item 2*position and 1 binds item 2*position+1. Each cell is
		// hidden before the bounds check, so a recycled row shows nothing stale in a cell with no
		// item.
		for (int i = 0; i < 2; i++) {
			
			int j;

			if (i==0) {
				j=position*2;
				holder.layout.setVisibility(View.INVISIBLE);
				
			}else {
				j=position*2+1;
				holder.layout_2.setVisibility(View.INVISIBLE);
			}
			
			// Past the end of the list, the second cell stays invisible and the loop stops. For
			// example, with 5 goods, row 2 and i=1 give j=5 > 4.
			if ( j > list.size()-1) {
				holder.layout_2.setVisibility(View.INVISIBLE);
				break;
			}else {
				switch (i) {
				case 0:
					holder.layout.setVisibility(View.VISIBLE);
					
					addGoods(j,holder.goods_state,holder.goods_content,holder.total_required,holder.each_number,holder.goods_image,holder.progress_bar,holder.has_involvedin,holder.the_surplus,holder.rightoff_involved_in,holder.share_btn);
					break;
				case 1:
					holder.layout_2.setVisibility(View.VISIBLE);
					addGoods(j,holder.goods_state_2,holder.goods_content_2,holder.total_required_2,holder.each_number_2,holder.goods_image_2,holder.progress_bar_2,holder.has_involvedin_2,holder.the_surplus_2,holder.rightoff_involved_in_2,holder.share_btn_2);
					break;
				}
			}
			
		}	
		
		return convertView;
	}
	
	/**
	 * Binds the goods entry at list index position to one cell's views. It sets fresh click
	 * listeners, replacing those left from an earlier binding of a recycled row.
	 */
	public void addGoods(final int position,TextView goods_state,TextView goods_content,TextView total_required,TextView each_number,ImageView goods_image,ProgressBar progress_bar,TextView has_involvedin,TextView the_surplus,TextView rightoff_involved_in,TextView share_btn){
		
		// Status "2" selects the white text on the green ellipse; any other or missing status
		// selects the red-cornered style with the fixed colour below.
		if (list!=null && list.get(position).get("status")!=null && list.get(position).get("status").equals("2")) {
			goods_state.setText(context.getResources().getString(R.id.wvPopwin));	
			goods_state.setBackgroundResource(R.drawable.ellipse_green_background_bg);
			goods_state.setTextColor(Color.WHITE);

		}else {
			goods_state.setText(context.getResources().getString(R.id.popLayoutId));
			goods_state.setBackgroundResource(R.drawable.shape_corner_red2);
			goods_state.setTextColor(0xfff82552);
		}
		// The name is also the share text. goods_content is only set when a non-empty name exists.
		String mShareContent="";
		if (list!=null && list.get(position).get("name")!=null && !list.get(position).get("name").equals("")) {
			mShareContent=list.get(position).get("name").toString();
			goods_content.setText(TextViewUtil.StringFilter(list.get(position).get("name").toString()));
			
		}
		int price=0;
		// Price is parsed as a float and truncated: "19.9" gives 19. A missing, empty or
		// non-positive value leaves 0, and a non-numeric string makes parseFloat throw.
		if (list!=null && list.get(position).get("price")!=null && !list.get(position).get("price").equals("") && list.get(position).get("price").toString().length() != 0 && Float.parseFloat(list.get(position).get("price").toString())>0) {
			price=(int)(Float.parseFloat(list.get(position).get("price").toString()));
		}
		// String.format fills the price into the resource template, and the same price becomes the
		// progress bar maximum.
		total_required.setText(String.format(context.getResources().getString(R.id.item_popupwindows_cancel), price));
		progress_bar.setMax(price);
		if (list!=null && list.get(position).get("issue")!=null && !list.get(position).get("issue").equals("")) {
			each_number.setText(context.getResources().getString(R.id.item_grida_image)+list.get(position).get("issue").toString());
		}
		
		int paytotal=0;
		// paytotal follows the same parse-and-truncate rule as price and becomes the progress
		// value, so the bar shows paytotal out of price.
		if (list!=null && list.get(position).get("paytotal")!=null && !list.get(position).get("paytotal").equals("") && list.get(position).get("paytotal").toString().length() != 0 && Float.parseFloat(list.get(position).get("paytotal").toString())>0) {
			paytotal=(int)(Float.parseFloat(list.get(position).get("paytotal").toString()));
			
		}
		
		has_involvedin.setText(paytotal+context.getResources().getString(R.id.item_single_select_root));
		
		progress_bar.setProgress(paytotal);
		
		int the_rightoff_involved_in=0;
		// Remaining count is price minus paytotal, floored at zero: price 100 and paytotal 30 show
		// 70, while paytotal 120 shows 0.
		if ((price-paytotal)>=0) {
			the_rightoff_involved_in=price-paytotal;
			the_surplus.setText(""+the_rightoff_involved_in);	
		}else {
			the_surplus.setText("0");	
		}
		
		final TextView buyLayout=rightoff_involved_in;
		// The click handler looks the entry up in the list when tapped, not when bound.
		buyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A tap does nothing unless the entry has a non-empty bid. Otherwise the button
				// plays the helper's animation with factor 0.85 before navigating.
				if (list!=null && !list.equals("")&& list.get(position)!=null && list.get(position).get("bid")!=null && !list.get(position).get("bid").equals("")) {
					ServiceDialog.ButtonClickZoomInAnimation(buyLayout, 0.85f);
					// Checkout needs a non-empty token in the shared user map. It receives the bid
					// and the fixed from value PBCOrder as intent extras.
					if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&!Database.USER_MAP.get("token").equals("")) {
						Intent intent=new Intent();
						intent.setClass(context, MyPBCheckOrderActivity.class);
						intent.putExtra("bid",list.get(position).get("bid").toString());
						intent.putExtra("from","PBCOrder");
						context.startActivity(intent);
					}else {
						
						Intent intent=new Intent();
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
						
					}
				}	
			}
		});
		
		String pictureurl="";
		
		// A missing picture leaves an empty URL, which is still passed to setPicture.
		if (list!=null && list.get(position).get("picture")!=null && !list.get(position).get("picture").equals("")) {
			pictureurl=list.get(position).get("picture").toString();	
		}
		setPicture(pictureurl,goods_image,ImageView.ScaleType.FIT_CENTER);	
		// Share text and picture URL are fixed when the cell is bound, while shareurl is read when
		// the button is tapped.
		final String shareContent_temp=mShareContent;
		final String pictureurl_temp=pictureurl;
		share_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Sharing needs a non-empty shareurl; ShareUtil then gets the name, the picture
				// URL and that link.
				if (list!=null && !list.equals("")&& list.get(position)!=null && list.get(position).get("shareurl")!=null && !list.get(position).get("shareurl").equals("")) {
					ServiceDialog.ButtonClickZoomInAnimation(view, 0.75f);
					ShareUtil.initOnekeyShare(context,shareContent_temp, pictureurl_temp,list.get(position).get("shareurl").toString());
				}
			}
		});
		
		
	}	
	/**
	 * Holds the views of one row's two cells; fields ending in _2 belong to the second cell.
	 */
	public class ViewHolder{
		public RelativeLayout layout,single_lay,layout_2,single_lay_2;
		public ImageView goods_image,goods_image_2;
		public TextView goods_state,goods_state_2,goods_content,goods_content_2;
		public TextView total_required,total_required_2,each_number,each_number_2;
		public ProgressBar progress_bar,progress_bar_2;
		public TextView has_involvedin,has_involvedin_2,the_surplus,the_surplus_2;
		public TextView rightoff_involved_in,rightoff_involved_in_2,share_btn,share_btn_2;
	
	}
	
	/**
	 * Starts a load into imageView using the application's shared loader and options. Each
	 * callback reapplies the requested scale type. A completed load turns adjustViewBounds on, a
	 * cancelled one turns it off, and failure or start leave it unchanged.
	 */
	private void setPicture(String detailPic,final ImageView imageView,final ImageView.ScaleType mScaleType) {	
		MyApplication.getInstance().imageLoader.displayImage(detailPic,imageView,MyApplication.getInstance().options,new ImageLoadingListener() {
		
			//Image loading cancelled
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				final ImageView view=(ImageView)arg1;
				if (view!=null) {
					view.setAdjustViewBounds(false);
					view.setScaleType(mScaleType);
				}
			}
			//Image loading is complete
			@Override
			public void onLoadingComplete(String mImageUrl, View arg1, Bitmap arg2) {
				ImageView view=(ImageView)arg1;
				if (view!=null) {
					view.setAdjustViewBounds(true);
					view.setScaleType(mScaleType);
				}
			}
			//Failed image loading
			@Override
			public void onLoadingFailed(String mImageUrl, View arg1, FailReason arg2) {
				
				ImageView view=(ImageView)arg1;
				if (view!=null) {
					view.setScaleType(mScaleType);
				}
			}
			//Loading started
			@Override
			public void onLoadingStarted(String mImageUrl, View arg1) {
				
				ImageView view=(ImageView)arg1;
				if (view!=null) {
					view.setScaleType(mScaleType);
				}
			}		
		});	
	}



}
