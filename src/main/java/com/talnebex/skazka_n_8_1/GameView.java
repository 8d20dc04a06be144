package com.talnebex.skazka_n_8_1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture book. Page 0 is the cover, and each later page is tied to a stretch of one
 * background recording.
 */
public class GameView extends SurfaceView  {
	MediaPlayer myMediaPlayer; // для BackSound
	MediaPlayer myMediaPlayerVoice; // для Voice
	private GameManager gameLoopThread;
	private int[] pageEndPositions;
	private static final int PRIORITY =1;
	private static final int FLIPCOUNT=7;  
	private static final int COUNT    =20;
	private static final int QUALITY  =0;
	private Button myBtnNext  = null;
	private Button myBtnPrev  = null;
	private Button myBtnReload= null;
	private Button myBtnPlay  = null;
	private Button myBtnPause = null;
    int myPlayPage = 0;    // направление воспроизведения (для запоминания)
    int myPage = 0; // текущая страница (отображается)
    private static Bitmap bmp; 
    private static Bitmap bmp_next; 
    private SoundPool soundPool;
    private int soundVoiceFlipPage;
    
    public List<Integer> myBmpList; // список страниц(изображений)
    private static Bitmap myFlipPageBmp;
    long myLastClick  = 0;
    Context myContext = null;

    //Состояние нажатия кнопки на экране
    int myPushBtnState;
    int myFlipTime;    
    float myPushBtnX,myPushBtnY;
    boolean myIsPushBtn=false,adShowing;
    
	public GameView(Context context) {
		super(context);
		myContext = context;
	    getHolder().addCallback(new SurfaceHolder.Callback()  {	      

			// Stops the music and the drawing thread, then waits for the thread to end, retrying
			// on interrupt, before the surface goes away. Both players are released last, as
			// surfaceCreated makes new ones.
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Stop game manage and audio play
				boolean retry = true;
				myMediaPlayer.stop();
				gameLoopThread.setRunning(false);
				while (retry) {
					try {
						gameLoopThread.join();
						retry = false;
					} catch (InterruptedException e) {}
				}
				myMediaPlayer.release();
				soundPool.release();
				
			}

			// Order matters: the page list and buttons must exist before the first page is
			// decoded, and the thread starts last so its first frame finds everything set.
			public void surfaceCreated(SurfaceHolder holder) {
				// Create Book pages				
				createFilms();				
				// set button images
				createButtons();
				// set book state parametr
				setAllVar();
				// Load first page and resize it
				bmp = BitmapFactory.decodeResource(getResources(),myBmpList.get(myPage));                    
				bmp = Bitmap.createScaledBitmap(bmp,getWidth(),getHeight(),false);                    
				gameLoopThread = new GameManager(GameView.this);
				gameLoopThread.setRunning(true);
				gameLoopThread.start();
			}

			public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {}
		});
	  }
		  
	  // Set Start value
	  private void setAllVar(){
		int j=0;
		myLastClick=System.currentTimeMillis();
		// positions (ms) in the background sound where each page ends
		pageEndPositions=new int[COUNT];
		// pageEndPositions[k] is where page k ends and page k+1 begins. Only 18 of the COUNT
		// slots are filled.
		pageEndPositions[j++]=28600;    
		pageEndPositions[j++]=58700;   
		pageEndPositions[j++]=83800;   
		pageEndPositions[j++]=133680;  
		pageEndPositions[j++]=173570;	  
		pageEndPositions[j++]=191800;    
		pageEndPositions[j++]=215650;   
		pageEndPositions[j++]=266300;   
		pageEndPositions[j++]=350460;   
		pageEndPositions[j++]=364515;  
		pageEndPositions[j++]=402500;	  
		pageEndPositions[j++]=425175;    
		pageEndPositions[j++]=454400;   
		pageEndPositions[j++]=478000;   
		pageEndPositions[j++]=510000;   
		pageEndPositions[j++]=517000;  
		pageEndPositions[j++]=518000;	  
		pageEndPositions[j++]=520000;    
		
		// Load and start background sound
		myMediaPlayer = MediaPlayer.create(myContext, R.raw.snd);
		myMediaPlayer.start();
		// A restored page starts at the end of the previous page's audio.
		if(myPage>0)
			myMediaPlayer.seekTo(pageEndPositions[myPage-1]);
			
	    myPushBtnState=0;
        myFlipTime=0;
	    // Up to 5 flip sounds can overlap.
	    soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, QUALITY);
	    soundVoiceFlipPage = soundPool.load(getContext(), R.raw.flippage, PRIORITY);		  
	  }
	
	  // Load all book pages
	  private void createFilms(){                
        myBmpList = new ArrayList <Integer> ();
        myBmpList.add(R.drawable.sk1);  
        myBmpList.add(R.drawable.sk2);  
        myBmpList.add(R.drawable.sk3);  
        myBmpList.add(R.drawable.sk4);  
        myBmpList.add(R.drawable.sk5);  
        myBmpList.add(R.drawable.sk6);  
        myBmpList.add(R.drawable.sk7);  
        myBmpList.add(R.drawable.sk8);  
        myBmpList.add(R.drawable.sk9);  
        myBmpList.add(R.drawable.sk10);  
        myBmpList.add(R.drawable.sk11);  
        myBmpList.add(R.drawable.sk12);  
        myBmpList.add(R.drawable.sk13);  
        myBmpList.add(R.drawable.sk14);  
        myBmpList.add(R.drawable.sk15);  
        myBmpList.add(R.drawable.sk16);  
	  }
	  
	  // Load all buttons, determine theirs position
	  private void createButtons() {
    	int canvasWidth  = getWidth();
    	int canvasHeight = getHeight();
		Bitmap bmp;
		// right top corner
		bmp= BitmapFactory.decodeResource(getResources(), R.drawable.btn_left);
		// Buttons are squares one seventh of the width wide. For a 720 px width that is 102 px, so
		// this one sits at x = 618. This top-right button pages back.
		myBtnPrev=new Button( bmp, canvasWidth-canvasWidth/7, 0,  canvasWidth/7, canvasWidth/7);
	
		// right bottom corner
    	bmp= BitmapFactory.decodeResource(getResources(), R.drawable.btn_right);
		// Bottom-right button pages forward.
		myBtnNext=new Button( bmp, canvasWidth-canvasWidth/7, canvasHeight-canvasWidth/7,  canvasWidth/7, canvasWidth/7);
		
		// left top corner
    	bmp= BitmapFactory.decodeResource(getResources(), R.drawable.btn_reload);
		myBtnReload=new Button( bmp, 0, 0,  canvasWidth/7, canvasWidth/7);
		
		// left side, below the reload button
    	bmp= BitmapFactory.decodeResource(getResources(), R.drawable.btn_play);
		myBtnPlay=new Button( bmp, 0, canvasWidth/7,  canvasWidth/7, canvasWidth/7);
    	bmp= BitmapFactory.decodeResource(getResources(), R.drawable.btn_pause);
		// Play and pause share one rect. Only one is drawn, but clicks are tested against
		// myBtnPause for both.
		myBtnPause=new Button( bmp, 0, canvasWidth/7,  canvasWidth/7, canvasWidth/7);

		myFlipPageBmp = BitmapFactory.decodeResource(getResources(),R.drawable.str); 
	    // Flip strip spans the width at two thirds of it in height. For a 720 px width that is 480
	    // px.
	    myFlipPageBmp = Bitmap.createScaledBitmap(myFlipPageBmp,canvasWidth,canvasWidth*2/3,false);                    
	  }
	  
	  // Draw current frame
	  @Override
	  public void onDraw(Canvas canvas) {
	    drawCanvas(canvas);
	  }
	  
	  // Draw page
	  protected void drawCanvas( final Canvas canvas ) {
		// Begin flip pages animation
	  	if(myPushBtnState!=0) {
	  		// The first frame redraws the old page while the new page, already chosen by myPage,
	  		// is decoded for the later frames.
	  		if(myFlipTime==0){  // mark of start flip
	    	      myFlipTime ++;       
	  			// Draw first frame of the flip
	  	        flipPage(canvas, bmp, bmp,myPushBtnState);
		    	// Load next page
		        bmp_next = BitmapFactory.decodeResource(getResources(), myBmpList.get(myPage));                    
		        bmp_next = Bitmap.createScaledBitmap(bmp_next,getWidth(),getHeight(),false);                    
	  		}else{
		  		myFlipTime ++;       
	  	        flipPage(canvas, bmp, bmp_next,myPushBtnState);
	  		}
		} else {
			// Display current page and buttons
	        canvas.drawBitmap(bmp, 0, 0,null);
	        // The cover shows no buttons. Any tap on it starts the book.
	        if(myPage>0){
	        	((MainActivity) myContext).showAdFirstTime();
	        	if(myMediaPlayer.isPlaying()) 
	        		myBtnPause.onDraw(canvas);
	        	else
	        		myBtnPlay.onDraw(canvas);
	        	
	        	// On the last page the forward button is hidden, and the ad shows once per
	        	// arrival. adShowing is cleared on any earlier page.
	        	if(myPage<myBmpList.size()-1){
	        		myBtnNext.onDraw(canvas);  // next page		
	        		adShowing=false;
	        	}else if(myPage==myBmpList.size()-1){
	        		if(!adShowing){
	        			adShowing=true;
	        			((MainActivity) myContext).showAd();
	        		}
	        	}
	            myBtnPrev.onDraw(canvas); // prev. page	            
	            myBtnReload.onDraw(canvas); 	    
	        }
	  	}

	  	//Next page, if sound(book voice) end in current page
      	if(myMediaPlayer.getCurrentPosition()>pageEndPositions[myPage]&&myPage<myBmpList.size()-1){
    	    myPage ++;       
	  		// Set buffer to speedup upcoming animation
	        bmp_next = BitmapFactory.decodeResource(getResources(), myBmpList.get(myPage));                    
	        bmp_next=Bitmap.createScaledBitmap(bmp_next,canvas.getWidth(),canvas.getHeight(),false);                    
            soundPool.play(soundVoiceFlipPage, 1, 1, 0, 0, 1f);
		    myPushBtnState=1; // begin animation
      	}	  	
	  }
	  
	  // Draw animation page
	  protected void flipPage(Canvas canvas, Bitmap bmp_pr, Bitmap bmp_nxt, int direct){
		  // direct=1 ==> next page, direct=2 ==> previous page
		  int posX=getWidth(), posY=getHeight(), nposY=posY*myFlipTime/FLIPCOUNT;

		  ////// prepare one from both flip pages
		  if(myFlipTime<FLIPCOUNT){
			  // get area of image 
			  canvas.drawBitmap(Bitmap.createBitmap(bmp_pr,0,0,posX,posY),0,0,null);
			  // Going back, the new page grows down from the top. Going forward, the old page
			  // shrinks upward. The strip is centred on the line, raised by posY/22.
			  if(direct==2){
				  canvas.drawBitmap(Bitmap.createBitmap(bmp_pr,0,0,posX,posY),0,0,null);
				  canvas.drawBitmap(Bitmap.createBitmap(bmp_nxt,0,0,posX,nposY+1),0,0,null);
				  canvas.drawBitmap(myFlipPageBmp,0,nposY-myFlipPageBmp.getHeight()/2-posY/22,null);
			  } else {
				  canvas.drawBitmap(Bitmap.createBitmap(bmp_nxt,0,0,posX,posY),0,0,null);
				  canvas.drawBitmap(Bitmap.createBitmap(bmp_pr,0,0,posX,posY-nposY),0,0,null);
				  canvas.drawBitmap(myFlipPageBmp,0,posY-nposY-myFlipPageBmp.getHeight()/2-posY/22,null);
			  }
		  } else {
			  // Ends the flip: state is cleared, playback resumes even if it was paused, and the
			  // new page becomes current.
			  myPushBtnState=0;
			  myFlipTime=0;
			  myMediaPlayer.start();
			  bmp=bmp_next;
		      canvas.drawBitmap(bmp,0,0,null);
		  }  
	  }

	  
	    @Override
	    public void onDetachedFromWindow() {
	      super.onDetachedFromWindow();
	      myMediaPlayer.release();
	    }
	

	  @Override
	  public boolean onTrackballEvent(MotionEvent event) {	    
	    return super.onTrackballEvent(event);
	  }
	  
	  public void onSensorChanged(SensorEvent event) {
	  }
	 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Manage push button
			int eventaction = event.getAction(); 
			int posY=getHeight();
			// A vertical swipe of more than a tenth of the height from the last press flips the
			// page. Up goes forward, down goes back.
			if(eventaction== MotionEvent.ACTION_MOVE&&myPage>0&&myPushBtnState==0){
				if(myPushBtnY-event.getY()>posY/10&&myPage<myBmpList.size()-1){ // Next page  
					// Seek before the increment, so playback jumps to the end of the current page,
					// which is the start of the next.
					myMediaPlayer.seekTo(pageEndPositions[myPage]);
				    soundPool.play(soundVoiceFlipPage, 1, 1, 0, 0, 1f);
					myPage++;
					myPushBtnState=1;
				}
				// Back is allowed only from page 2 on, so a swipe never returns to the cover.
				// After the decrement, pageEndPositions[myPage-1] is the start of the new page.
				if(event.getY()-myPushBtnY>posY/10&&myPage>1){ // Previous page
				    myPage--;
					myMediaPlayer.seekTo(pageEndPositions[myPage-1]);
				    soundPool.play(soundVoiceFlipPage, 1, 1, 0, 0, 1f);
				    myPushBtnState=2;
				}
			}
			// Guard against repeated pressing 
			if(System.currentTimeMillis()- myLastClick>300){
				if(eventaction== MotionEvent.ACTION_DOWN) {
					myLastClick=System.currentTimeMillis();
					myPushBtnX=event.getX();
					myPushBtnY=event.getY();
					
					if(myPushBtnState==0){
						// From the cover, any tap starts page 1 at its audio start and preloads
						// its image.
						if(myPage<=0) {							
							myMediaPlayer.seekTo(pageEndPositions[myPage]);
						    soundPool.play(soundVoiceFlipPage, 1, 1, 0, 0, 1f);
					        bmp_next = BitmapFactory.decodeResource(getResources(), myBmpList.get(myPage+1));                    
					        bmp_next = Bitmap.createScaledBitmap(bmp_next,getWidth(),getHeight(),false);                    
						    myPushBtnState=1;
							myPage++;
						}else{
							if( myBtnNext.isClicked(event.getX(), event.getY())&&myPage<myBmpList.size()-1){ // Next page
								myMediaPlayer.seekTo(pageEndPositions[myPage]);
								soundPool.play(soundVoiceFlipPage, 1, 1, 0, 0, 1f);
								myPage++;
								myPushBtnState=1;
							}
								  
							if( myBtnPrev.isClicked(event.getX(), event.getY())&&myPage>1){  // Previous page
							    myPage--;
								myMediaPlayer.seekTo(pageEndPositions[myPage-1]);
								soundPool.play(soundVoiceFlipPage, 1, 1, 0, 0, 1f);
								myPushBtnState=2;
							}

							// Reload returns to the cover with a backward flip and restarts the
							// audio.
							if( myBtnReload.isClicked(event.getX(), event.getY())){ 
								myPage=0;
								myMediaPlayer.seekTo(0);
								soundPool.play(soundVoiceFlipPage, 1, 1, 0, 0, 1f);
						        bmp_next = BitmapFactory.decodeResource(getResources(), myBmpList.get(myPage));                    
						        bmp_next = Bitmap.createScaledBitmap(bmp_next,getWidth(),getHeight(),false);                    
						        myPushBtnState=2;
							}

							if( myBtnPause.isClicked(event.getX(), event.getY())){
								if(myMediaPlayer.isPlaying()) 
								    myMediaPlayer.pause();
								else
								    myMediaPlayer.start();
							}
						}
					}	
				}
			}		
			// Every touch is consumed.
			return true;
	}
}
