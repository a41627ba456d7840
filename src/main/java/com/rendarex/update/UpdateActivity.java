/*
 * Shows the update screen. It places a full-screen logo, a progress bar, a message row and two
 * overlapping button rows by pixel positions computed from the display size. An Updater then
 * reports back through mHandler. A delayed first message checks SangoActivity.totalSize: above 6
 * MB the user is offered the left and right buttons, otherwise the download starts at once on a
 * worker thread. Updater codes set the message text or move the bar. NO_NEED_UPDATE launches
 * GameActivity and closes this activity and SangoActivity, and showStart switches between three
 * button and progress states.
 */
package com.rendarex.update;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendarex.SangoWar.SangoActivity;

import java.math.BigDecimal;

import org.cocos2dx.lib.Cocos2dxBaseActivity;

public class UpdateActivity extends Cocos2dxBaseActivity{
	
	private static UpdateActivity	sContext		= null;
	private TextView mTextView						= null;
	private ProgressBar mProgressBar				= null;
	private Button mBtnReStart						= null;
	private Button mBtnLeft							= null;
	private Button mBtnRight						= null;
	private Updater mUpdater 						= null;
	public static long totalSize                 	=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		sContext	= this;
		// Layout, view and string ids are resolved by name through getIdentifier, so the names
		// used here and in ButtonClick must exist in the package's resources.
		setContentView(sContext.getResources().getIdentifier("game_update",  "layout",  sContext.getPackageName()));
				
		Window wd = getWindow();
		wd.getDecorView().setBackgroundColor(Color.BLACK);
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int nScreenWidth = dm.widthPixels;
        int nScreenHeight = dm.heightPixels;
    
        //logo图片
        //------------------------------------------------
        ImageView imgLogo = (ImageView)this.findViewById(sContext.getResources().getIdentifier("img_logo",  "id",  sContext.getPackageName()));
    	AbsoluteLayout.LayoutParams param	= (AbsoluteLayout.LayoutParams)imgLogo.getLayoutParams();
    	
    	// The logo fills the screen, and the centering formula then gives x = y = 0; on 1280x720
    	// it spans 0,0 to 1280,720.
    	param.width	= nScreenWidth;
    	param.height = nScreenHeight;
    	param.x	= nScreenWidth/2 - param.width/2;
    	param.y	= nScreenHeight/2 - param.height/2;
    	imgLogo.setLayoutParams(param);
    	Rect pImgLogoR = new Rect(param.x, param.y, param.x+param.width, param.y+param.height);
    	        
        //进度条
        //-----------------------------------------------
        mProgressBar = (ProgressBar)this.findViewById(sContext.getResources().getIdentifier("pro_update",  "id",  sContext.getPackageName()));
        param	= (AbsoluteLayout.LayoutParams)mProgressBar.getLayoutParams();
        // The bar keeps its layout width, is centered horizontally and sits 50 px below the
        // vertical middle; on a 720 px tall screen y is 410.
        param.x	= nScreenWidth/2 - param.width/2;
        param.y	= nScreenHeight/2 + 50;
        mProgressBar.setLayoutParams(param);
        mProgressBar.setProgress(0);
        
        Rect pProgressR = new Rect(param.x, param.y, param.x + param.width, param.y + param.height);
        
        //消息提示
        //-----------------------------------------------
        LinearLayout pFrame = (LinearLayout)this.findViewById(sContext.getResources().getIdentifier("lay_update",  "id",  sContext.getPackageName()));
        param	= (AbsoluteLayout.LayoutParams)pFrame.getLayoutParams();
        param.width	= nScreenWidth;
        param.x		= 0;
        param.y		= pProgressR.bottom + 10;
        pFrame.setLayoutParams(param);
        
        //*@Reset Data
        mProgressBar.setMax(100);
        
        mTextView = (TextView)this.findViewById(sContext.getResources().getIdentifier("txt_update",  "id",  sContext.getPackageName()));
        mTextView.setText("");
        
        int nBtnY=0;
        
        //启动按钮
        //--------------------------------------------------
        LinearLayout pFrameBtn = (LinearLayout)this.findViewById(sContext.getResources().getIdentifier("lay_btn",  "id",  sContext.getPackageName()));
        param	= (AbsoluteLayout.LayoutParams)pFrameBtn.getLayoutParams();
        param.width	= nScreenWidth;
        param.x		= 0;
        // Both button rows share this y (bar bottom + 100) and overlap, and showStart keeps only
        // one row's buttons visible at a time.
        nBtnY		= pProgressR.bottom + 100;
        param.y		= nBtnY;
        pFrameBtn.setLayoutParams(param);
        
		mBtnReStart = (Button)this.findViewById(sContext.getResources().getIdentifier("btn_start",  "id",  sContext.getPackageName()));
		mBtnReStart.setOnClickListener(new ButtonClick());
        
        //其他按钮
        //-----------------------------------------------------
        pFrameBtn = (LinearLayout)this.findViewById(sContext.getResources().getIdentifier("lay_btn_other",  "id",  sContext.getPackageName()));
        param	= (AbsoluteLayout.LayoutParams)pFrameBtn.getLayoutParams();
        param.width	= nScreenWidth;
        param.x		= 0;
        nBtnY		= pProgressR.bottom + 100;
        param.y		= nBtnY;
        pFrameBtn.setLayoutParams(param);
        
        mBtnLeft = (Button)this.findViewById(sContext.getResources().getIdentifier("btn_left",  "id",  sContext.getPackageName()));
		mBtnLeft.setOnClickListener(new ButtonClick());
		mBtnRight = (Button)this.findViewById(sContext.getResources().getIdentifier("btn_right",  "id",  sContext.getPackageName()));
		mBtnRight.setOnClickListener(new ButtonClick());
        
		// Starts with every button and the bar hidden until the size check in mHandler decides
		// what to show.
		showStart(-1);
		
		//更新
		//----------------------------------------------------
		mUpdater = new Updater(this);
		// Unless an Updater code equals -1, this message lands in the default branch, which runs
		// the size check 100 ms after setup.
		mHandler.sendEmptyMessageDelayed(-1 , 100);

	}
	
	class ButtonClick implements View.OnClickListener{

		public UpdateActivity sContext1		= sContext;
		
		@Override
		public void onClick(View view) {
			// Ids are resolved by name on each click and compared with the tapped view's id: start
			// restarts the app, left closes this and SangoActivity, and right starts the download.
			int nClick = view.getId();
			int nStart = sContext.getResources().getIdentifier("btn_start",  "id",  sContext.getPackageName());
			int nLeft = sContext.getResources().getIdentifier("btn_left",  "id",  sContext.getPackageName());
			int nRight = sContext.getResources().getIdentifier("btn_right",  "id",  sContext.getPackageName());

			if(nClick==nStart){
				sContext.restartApp();
			}else if(nClick==nLeft){
				SangoActivity.finishMe();
				sContext.finish();
			}else if(nClick==nRight){
				sContext.startDownload();
			}
		}
	}
	
	/**
	 * Built during construction on the main thread, so it is bound to the main looper; messages
	 * posted from the Updater thread are handled here, where views may be changed.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
				
			switch (msg.what) {
				
			case Updater.ERROR_PARSE_LOCAL_DATA:
				// An int passed to setText is treated as a string resource id.
				mTextView.setText(UpdateActivity.sContext.getResources().getIdentifier("update_parse_local_data",  "string",  UpdateActivity.sContext.getPackageName()));
				break;
			case Updater.ERROR_NETWORK:
				mTextView.setText(UpdateActivity.sContext.getResources().getIdentifier("update_network",  "string",  UpdateActivity.sContext.getPackageName()));
				break;
			case Updater.ERROR_WRONG_APP_VERSION:
				mTextView.setText(UpdateActivity.sContext.getResources().getIdentifier("update_no_compatible",  "string",  UpdateActivity.sContext.getPackageName()));
				break;
			case Updater.ERROR_PARSE_REMOTE_DATA:
				mTextView.setText(UpdateActivity.sContext.getResources().getIdentifier("update_parse_remote_data",  "string",  UpdateActivity.sContext.getPackageName()));
				break;
			case Updater.ERROR_DOWNLOAD_FILE:
				mTextView.setText(UpdateActivity.sContext.getResources().getIdentifier("update_download_file",  "string",  UpdateActivity.sContext.getPackageName()));
				break;
			case Updater.NO_NEED_UPDATE:
				//更新完成 
				mUpdater = null;
				mTextView.setText(UpdateActivity.sContext.getResources().getIdentifier("update_no_error",  "string",  UpdateActivity.sContext.getPackageName()));
				
				//跳转
				Intent cIntent = new Intent(UpdateActivity.this, GameActivity.class);
			    startActivity(cIntent);
				finish();
				SangoActivity.finishMe();
				break;
				
			case Updater.DOWNLOAD_PROGRESS:
				onDownloadProgress(msg.getData());
				break;
				
			default:
				// 下载量超过 6MB 时先询问用户
				float ffdata = (float)(SangoActivity.totalSize/1024.0/1024.0);
				if(ffdata>6){					
					showStart(0);
					String szTemp = sContext.getString(sContext.getResources().getIdentifier("update_file_size",  "string",  sContext.getPackageName()));
			     	BigDecimal b   =   new   BigDecimal(ffdata);      
					// Half-up rounding to two places only shapes the displayed number; the
					// comparison above uses the unrounded value.
					float fdData   =   b.setScale(2,  BigDecimal.ROUND_HALF_UP).floatValue(); 
			     	szTemp += String.valueOf(fdData);	
			     	String szGB = sContext.getString(sContext.getResources().getIdentifier("update_file_size_end",  "string",  sContext.getPackageName()));
			     	szTemp += szGB;
			     	mTextView.setText(szTemp);
				}else {
					startDownload();
				}
				break;
			}				
			super.handleMessage(msg);
		}
	};
	
	private void onDownloadProgress(Bundle data){
		
		// Each key is optional, so one message can change the text, the bar's maximum or its
		// position on its own; once a total arrives, the bar counts in the reported units instead
		// of the initial 100.
		if(data.containsKey(Updater.DOWNLOAD_FILE)){
			mTextView.setText(sContext.getResources().getIdentifier("update_file_assert",  "string",  sContext.getPackageName()));
		}
		
		if(data.containsKey(Updater.DOWNLOAD_TOTAL_SIZE)){
			mProgressBar.setMax((int)data.getLong(Updater.DOWNLOAD_TOTAL_SIZE));
		}
		
		if(data.containsKey(Updater.DOWNLOAD_SIZE)){
			mProgressBar.setProgress((int)data.getLong(Updater.DOWNLOAD_SIZE));
		}
	}
	
	private void showStart(int nStatus)
	{
		// -1 hides everything, 1 shows the bar with the restart button, and any other value shows
		// the left and right buttons without the bar.
		if(nStatus==-1)
		{
			mBtnReStart.setClickable(false);
			mBtnReStart.setVisibility(View.INVISIBLE);
			mBtnLeft.setClickable(false);
			mBtnLeft.setVisibility(View.INVISIBLE);
			mBtnRight.setClickable(false);
			mBtnRight.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		else if(nStatus==1)
		{//下载中 展示重启
			mProgressBar.setVisibility(View.VISIBLE);
			mBtnReStart.setClickable(true);
			mBtnReStart.setVisibility(View.VISIBLE);
			mBtnLeft.setClickable(false);
			mBtnLeft.setVisibility(View.INVISIBLE);
			mBtnRight.setClickable(false);
			mBtnRight.setVisibility(View.INVISIBLE);
		}
		else
		{//文件过大 展示跳过 重新下载   
			mProgressBar.setVisibility(View.INVISIBLE);
			mBtnReStart.setClickable(false);
			mBtnReStart.setVisibility(View.INVISIBLE);
			mBtnLeft.setClickable(true);
			mBtnLeft.setVisibility(View.VISIBLE);
			mBtnRight.setClickable(true);
			mBtnRight.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Updater.update runs off the main thread. Its exceptions are logged and shown as a download
	 * error, with restart as the way out.
	 */
	private void startDownload()
	{
		// Hiding and disabling the right button first stops a second tap from starting another
		// update thread.
		showStart(1);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e("Updater", "default-----------------------UpdateActivity--handleMessage--what:");
					// mHandler is passed in so the Updater can post progress and result codes back
					// to the main thread.
					mUpdater.update(mHandler);
				} catch (Exception e) {
					Log.e("Updater", "default-----------------------UpdateActivity--update error:", e);
					mHandler.sendEmptyMessage(Updater.ERROR_DOWNLOAD_FILE);
				}
			}
		}).start();
	}
	
	private void restartApp()
	{
		Intent intent	= new Intent(UpdateActivity.this, SangoActivity.class);
		// The start request for SangoActivity is issued before the own process is killed, so this
		// activity ends without its lifecycle callbacks.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
		int nPid = android.os.Process.myPid();
		android.os.Process.killProcess(nPid);
	}
}
