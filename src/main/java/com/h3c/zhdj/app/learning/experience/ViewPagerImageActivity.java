/*
 * Shows a full-screen pager over the image URLs passed as "image_list", opening at "position",
 * with an "n/total" counter. Each page is an ImageView created in instantiateItem and kept in
 * mImageViews by index so destroyItem can remove it. Glide fills each page and sends the stored
 * token only to URLs that CommonUtils.isOwnServer accepts. Without a network connection the page
 * only shows a toast after setup; loads still run and fall back to the failure image.
 */
package com.h3c.zhdj.app.learning.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.CommonUtils;
import com.h3c.zhdj.app.utils.NetStatusUtils;
import com.h3c.zhdj.app.utils.SharedPrefUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ViewPagerImageActivity extends Activity{

    private ArrayList<String> listPhotos;
    private ViewPager viewPager;
    private TextView photosNum;
    private int selectPosition;
    private PagerAdapter adapter;
    /**
     * One slot per URL, indexed by page position and sized once from the list.
     */
    private ImageView[] mImageViews;
    private ImageView appraiseBack;

    private static final String TAG = "ViewPagerImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_images_layout);
        initView();


        if(!NetStatusUtils.isNetworkAvailable(this)){
            AlertUtil.toastText(getResources().getString(R.string.net_make_image_load_failed));
        }

    }

    public void initView(){
        viewPager = findViewById(R.id.img_viewpager);
        photosNum = findViewById(R.id.photos_num);
        appraiseBack = findViewById(R.id.appraise_back);
        appraiseBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            listPhotos = intent.getStringArrayListExtra("image_list");
            selectPosition = intent.getIntExtra("position", 0);
            mImageViews = new ImageView[listPhotos.size()];
            // The counter is 1-based; opening at index 2 of 5 shows "3/5".
            photosNum.setText((selectPosition+1)+"/"+listPhotos.size());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    selectPosition = position;
                    photosNum.setText((selectPosition+1)+"/"+listPhotos.size());
                }

            });

            adapter = new PagerAdapter() {

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Removes the view stored for this position. The slot is overwritten when the
                    // page is created again.
                    container.removeView(mImageViews[position]);
                }

                @Override
                public int getCount() {
                    return listPhotos.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    //获得实例
                    ImageView view = new ImageView(ViewPagerImageActivity.this);
                    mImageViews[position] = view;

                    try {

                        RequestOptions options = new RequestOptions()
                                .placeholder(R.mipmap.image_load_failed) // 占位图片
                                .error(R.mipmap.image_load_failed) //加载失败显示的设置图片
                                .priority(Priority.HIGH);
                        LazyHeaders.Builder headers = new LazyHeaders.Builder();
                        // The token goes to the app's own server alone, not to other hosts that the summary names.
                        if (CommonUtils.isOwnServer(ViewPagerImageActivity.this, listPhotos.get(position))) {
                            headers.addHeader("Authorization", (String) SharedPrefUtils.getParam(ViewPagerImageActivity.this, "token", ""));
                        }
                        GlideUrl glideUrl = new GlideUrl(listPhotos.get(position),headers
                                .build());
                        // Glide shows the error image for failed loads. The catch only covers
                        // exceptions thrown while building the request, which leaves the ImageView
                        // empty.
                        Glide.with(ViewPagerImageActivity.this).asBitmap()
                                .load(glideUrl)
                                .apply(options)
                                .into(view);
                    } catch (Exception e) {
                    }

                    //将实例加入viewPager容器中
                    container.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    //返回实例
                    return view;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // The page object returned by instantiateItem is the view itself.
                    return view == object;
                }


            };
            viewPager.setAdapter(adapter);
            setDefaultItem(selectPosition);
        }
    }

    /**
     * Writes ViewPager's private mCurItem field through reflection, then notifies the adapter and
     * calls setCurrentItem. If the field lookup fails, the exception is printed and setCurrentItem
     * still moves the pager to position.
     */
    private void setDefaultItem(int position){
        try {
            Class pageClass = Class.forName("android.support.v4.view.ViewPager");
            Field declaredField = pageClass.getDeclaredField("mCurItem");
            declaredField.setAccessible(true);
            declaredField.setInt(viewPager, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
    }


}
