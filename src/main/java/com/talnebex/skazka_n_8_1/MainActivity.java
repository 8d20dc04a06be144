package com.talnebex.skazka_n_8_1;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {
	private GameView myView = null;
	private InterstitialAd mInterstitialAd;
	private boolean myIsShow=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// fullscreen without buttoms 
		super.onCreate(savedInstanceState);                       
		// requestWindowFeature must come before setContentView, or Android rejects it.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//убирает строку состояния 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //держит экран включенным 
		requestWindowFeature(Window.FEATURE_NO_TITLE); //говорит, что заголовка не будет
		myView = new GameView(this);  
		setContentView(myView);  // Устанавливаем как активное  

		// Create an ad.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));		
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();      
		// Loaded early so showAd can display at once. If it is not ready, the show is simply
		// skipped.
		mInterstitialAd.loadAd(adRequest);      
		
	}
	// Restore current page		
	@Override
	public void onStart() { 
	    super.onStart(); 
	    SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    // Surface setup later reads myPage to choose the first page and the audio position.
	    myView.myPage=settings.getInt("IsPageNumber", 0);
	    // Once any pause has stored false, the first-time ad never shows in later sessions.
	    myIsShow=settings.getBoolean("IS_SHOW_AD_FIRST_TIME", true);
	    // Проверка на то. что загрузка рекламы не идет
		if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
	        // Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
	        
	        // Begin loading interstitial
			mInterstitialAd.loadAd(adRequest);      
	      }
	} 

	// Save current page	
	@Override
	public void onPause() { 
	    // вызываем родительский метод 
	    super.onPause(); 
	    myView.myMediaPlayer.pause();

	    SharedPreferences settings = getPreferences(MODE_PRIVATE); 
	    SharedPreferences.Editor ed = settings.edit();
	    ed.putBoolean("IS_SHOW_AD_FIRST_TIME", false); 
	    // A book left on its last page is saved as 0, so it reopens at the cover.
	    if(myView.myPage<myView.myBmpList.size()-1)
	    	ed.putInt("IsPageNumber", myView.myPage); 
	    else
	    	ed.putInt("IsPageNumber", 0); 	    	 
	    // commit writes synchronously before the activity goes further into the background.
	    ed.commit(); 
	} 

	
    @Override
    protected void onResume() { 
	    super.onResume(); 
    }  
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	// Show full screen ad
	public void showAd(){
        // Called from the drawing thread, so the show is posted to the UI thread.
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mInterstitialAd.isLoaded()) 
					mInterstitialAd.show();				
			}
		});
	}
	
	// Show first full screen ad
    public void showAdFirstTime(){
		// Cleared before posting, so later frames never queue a second show even if the ad was not
		// loaded.
		if(myIsShow){
			myIsShow=false;
	        runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();      
					}              
				}
			});
	       
		}
	}
}
