/*
 * Shows one Sina Weibo status passed in through the launching intent's extras. The screen shows
 * the author's avatar, a verification mark, the author's name, the time and the text, plus an
 * optional thumbnail and an optional retweeted status. Two buttons show the repost and comment
 * counts. init runs its steps in a fixed order: title bar, read the Status and Count extras, look
 * up the views, fill them, then attach the button listeners. Tapping a thumbnail opens a
 * full-screen popup with the larger image. The repost and comment buttons each start another
 * activity with the status id, text, author name and a retweet flag.
 */
package com.ralrorix.module.officialweibo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.TimeUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.framework.weibo.Count;
import com.ralrorix.framework.weibo.Status;
import com.ralrorix.quechao.R;

public class SinaWeiboItemActivity extends CommonBaseActivity {

    private AsyncImageView icon;
    private ImageView v;
    private TextView name;
    private TextView createTime;
    private TextView content;
    private AsyncImageView content_pic;

    private LinearLayout sub;
    private TextView subContent;
    private AsyncImageView subPic;

    private Button repostBtn;
    private Button commentBtn;

    /**
     * Filled from the intent in initStatus and read by setData and onClick; both stay null when
     * the intent carries no extras.
     */
    private Status mStatus;
    private Count mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_weibo_item_layout);
        init();
    }

    private void init() {
        initTitlebar(getString(R.string.sinaWeiboItem));
        // initStatus has to run before setData, because setData reads mStatus and mCount without
        // checking them, and findViews has to run before it too, because the view fields are null
        // until then.
        initStatus();
        findViews();
        setData();
        setListeners();
    }

    private void setData() {
    	/*新浪用户头像*/
        icon.setUrl(mStatus.getUser().getProfileImageURL().toString());
        /*新浪认证用户画V*/
        if (mStatus.getUser().isVerified()) {
            // Only verified authors get the V badge; everyone else has it removed from the layout.
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
        /*转发数与评论数*/
        repostBtn.setText(String.valueOf(mCount.getRt()));
        commentBtn.setText(String.valueOf(mCount.getComments()));
        /*新浪用户名，发表时间，发表内容*/
        name.setText(mStatus.getUser().getScreenName());
        createTime.setText(TimeUtil.getTimeStr(mStatus.getCreatedAt()));
        content.setText(mStatus.getText());
        
        

        /*发表原文含有图片*/
        String contentUrl = mStatus.getThumbnail_pic();
        // An empty thumbnail URL hides the picture with GONE, so the layout keeps no blank space
        // for it.
        if (!ToolUtil.isEmpty(contentUrl)) {
        	content_pic.setUrl(contentUrl);
            content_pic.setVisibility(View.VISIBLE);
        } else {
            content_pic.setVisibility(View.GONE);
        }
        /*转发原文、转发原文内容、以及是否包含图片*/
        if (mStatus.getRetweeted_status() != null) {
            sub.setVisibility(View.VISIBLE);
            // For a retweeted status by user A whose text is hi, the sub view shows "@A:hi".
            String subContentText = "@"+mStatus.getRetweeted_status().getUser().getScreenName()+":"+ mStatus.getRetweeted_status().getText();
            subContent.setText(subContentText);
            String subContentUrl = mStatus.getRetweeted_status().getThumbnail_pic();
            if (!ToolUtil.isEmpty(subContentUrl)) {
                subPic.setUrl(subContentUrl);
                subPic.setVisibility(View.VISIBLE);
            } else {
                subPic.setVisibility(View.GONE);
            }
        } else {
            sub.setVisibility(View.GONE);
        }
        // The popup loads the medium-size picture (bmiddle) rather than the thumbnail shown
        // inline.
        content_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popImageView(mStatus.getBmiddle_pic());
            }
        });
        subPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retweeted status's medium picture is looked up when the click happens, not
                // when the listener is set.
                popImageView(mStatus.getRetweeted_status().getBmiddle_pic());
            }
        });
    }

    private void initStatus() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The keys extra_status and extra_count must match the ones the launching screen used.
            mStatus = (Status) bundle.getSerializable("extra_status");
            mCount = (Count) bundle.getSerializable("extra_count");
        }
    }

    private void setListeners() {
        // The activity is the listener for both buttons, and onClick tells them apart by view id.
        repostBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
    }

    private void findViews() {
        icon = (AsyncImageView) findViewById(R.id.sina_weibo_item_icon);
        v = (ImageView) findViewById(R.id.sina_weibo_item_v);
        name = (TextView) findViewById(R.id.sina_weibo_item_name);
        createTime = (TextView) findViewById(R.id.sina_weibo_item_createTime);
        content = (TextView) findViewById(R.id.sina_weibo_item_content);
        content_pic = (AsyncImageView) findViewById(R.id.sina_weibo_item_content_pic);
        
        sub = (LinearLayout) findViewById(R.id.sina_weibo_item_sub);
        subContent = (TextView) findViewById(R.id.sina_weibo_item_subContent);
        subPic = (AsyncImageView) findViewById(R.id.sina_weibo_item_subPic);
        
        repostBtn = (Button) findViewById(R.id.sina_weibo_item_repost_Btn);
        commentBtn = (Button) findViewById(R.id.sina_weibo_item_comment_Btn);
    }
    
    private void popImageView(String str){
    	// The layout is inflated with no parent, so its root LinearLayout becomes the popup's
    	// content view.
    	LinearLayout v = (LinearLayout) mLayoutInflater.inflate(R.layout.pop_image, null);
        AsyncImageView iv = (AsyncImageView) v.findViewById(R.id.pop_image_photo);
        iv.setUrl(str);
        
        // The popup fills the screen and is focusable, so it takes touches away from the activity
        // beneath it.
        final PopupWindow mPopupWindow = new PopupWindow(v,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true); // 创建PopupWindow实例
        // A PopupWindow needs a background drawable before it responds to outside touches and the
        // back key.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);  // 设置动画    		
        // content_pic only supplies a window to attach to; the popup is placed at the screen's
        // center.
        mPopupWindow.showAtLocation(content_pic, Gravity.CENTER, 0, 0);
    	// A tap anywhere on the popup's content closes it.
    	v.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			mPopupWindow.dismiss();
    		}    		
    	});
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sina_weibo_item_repost_Btn: {
                Intent intent = new Intent();
                intent.setClass(this, SinaWeiboRepostActivity.class);
                /*转发原微博Id*/
                intent.putExtra("extra_status_id", ""+mStatus.getId());
                /*转发原微博内容*/
                intent.putExtra(SinaWeiboActivity.REPOST_TEXT, mStatus.getText());
                /*源微博发布用户名*/
                intent.putExtra(SinaWeiboActivity.REPOST_USER, mStatus.getUser().getScreenName());
                /*源微博中是否转发过其他用户微博*/
                if (mStatus.getRetweeted_status() != null) {
                    // The repost screen uses this flag to prefill its input with "//@author:text".
                    intent.putExtra(SinaWeiboActivity.REPOST_HAS_RETWEET, true);
                } else {
                    intent.putExtra(SinaWeiboActivity.REPOST_HAS_RETWEET, false);
                }
                
                startActivity(intent);
                break;
            }
            case R.id.sina_weibo_item_comment_Btn: {
                Intent intent = new Intent();
                intent.setClass(this, SinaWeiboCommentListActivity.class);
                // The comment list gets the same id, author and text extras as the repost screen.
                intent.putExtra("extra_status_id", ""+mStatus.getId());
                intent.putExtra(SinaWeiboActivity.REPOST_USER, mStatus.getUser().getScreenName());
                intent.putExtra(SinaWeiboActivity.REPOST_TEXT, mStatus.getText());
                
                if (mStatus.getRetweeted_status() != null) {
                    intent.putExtra(SinaWeiboActivity.REPOST_HAS_RETWEET, true);
                } else {
                    intent.putExtra(SinaWeiboActivity.REPOST_HAS_RETWEET, false);
                }
                
                startActivity(intent);
            }
        }
        // Every click is also passed to the base class after the switch, including clicks that
        // neither case matched.
        super.onClick(v);
    }
}
