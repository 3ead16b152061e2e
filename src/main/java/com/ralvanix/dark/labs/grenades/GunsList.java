/*
 * Shows one grenade chosen by a shared index and plays a throw-and-blast sequence when the
 * on-screen button is pressed and released or, if the setting allows, when the device is shaken.
 * onCreate picks the image, three sounds and one of two effect styles for the index, then wires
 * both triggers to a chain of delayed steps on one Handler: pin and throw sounds with the throw
 * animation, the blast effect, a cleanup, and finally activate(), which re-enables the button and
 * shake detection. The lifecycle methods reread the vibrate and shake settings on start and pause
 * or resume the sensor, sound pool and banner ad. A 15-second countdown, restarted on each start,
 * shows an interstitial ad when it ends if one has loaded.
 */
package com.ralvanix.dark.labs.grenades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvanix.dark.labs.grenades.ShakeListener.OnShakeListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GunsList extends Activity {
  /**
   * Created on the main thread with the activity, so every delayed throw step runs on the UI
   * thread; onDestroy empties its queue.
   */
  private Handler handler = new Handler();
  /**
   * Decoded grenade picture shown in the gun view; kept in a field so onDestroy can recycle it.
   */
  private Bitmap bmp;
  /**
   * Button that starts a throw by touch; it is disabled for the length of a throw and re-enabled
   * only by activate().
   */
  private Button mgun;
  private ImageView gun, flash, explosion;
  /**
   * Copied once from SectionActivity.psn in onCreate; values 0 to 7 each select a grenade, and any
   * other value leaves the screen with no image change, no sounds and no listeners.
   */
  private int pos;
  AudioManager audioManager;
  private SoundPool soundPool;
  private SparseIntArray soundPoolMap;
  /**
   * Keys into soundPoolMap, passed to playSound; each is mapped to the id returned by
   * SoundPool.load in onCreate.
   */
  int PIN = 1;
  int THROW = 2;
  int EXPLODE = 3;
  /**
   * Paused when a throw starts so a shake cannot start a second, overlapping throw; resumed by
   * activate() and by onStart and onRestart.
   */
  private ShakeListener mShaker;
  /**
   * Frame animations taken back from the flash and explosion views' backgrounds after a frame-list
   * resource is set on them.
   */
  private AnimationDrawable flash_animation,explosion_animation;
  SharedPreferences prefs;
  SharedPreferences.Editor prefsEditor;  
  /**
   * Read from preferences in onStart with a default of true; when false a shake is ignored and
   * only the button starts a throw.
   */
  boolean checkshake;
  /**
   * Picks the vibration length at blast time; cleared in onStop and onDestroy, so a blast step
   * that runs while stopped calls vibrate(0) until onStart rereads the setting.
   */
  boolean checkvibe;
  private Vibrator vibe;  
  /**
   * Countdown for the interstitial ad; created here but started only in onStart and cancelled in
   * onStop.
   */
  timer timer;
  private AdView adView;
  /**
   * Loaded once in onCreate; the countdown's onFinish shows it only if loading has finished.
   */
  private InterstitialAd interstitial; 
  /**
   * Item IDs of the two menu entries added in onCreateOptionsMenu.
   */
  private static final int SETS = 0;
  private static final int MORE = 1;
   
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Layout is set before any findViewById call, since every view lookup below depends on it.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_activity);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
   // 15000 ms in total with 1000 ms ticks; onTick does nothing, so only the moment the countdown
   // ends has an effect.
   timer = new timer(15000,1000);
   adView = this.findViewById(R.id.adView);
   // The banner is requested once here; onResume, onPause and onDestroy then resume, pause and
   // destroy it.
   adView.loadAd(new AdRequest.Builder().build());
           
   interstitial = new InterstitialAd(this);
   // The ad unit id is set before loadAd, since the interstitial needs it in order to request an
   // ad.
   interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); 
   interstitial.loadAd(new AdRequest.Builder().build());
        
    // Read only once, so a later change to SectionActivity.psn has no effect on this screen until
    // it is created again.
    pos = SectionActivity.psn;		 
	// Root layout; the smoke-style effect for indices 0 and 7 fades all of it out at blast time.
	RelativeLayout rl = findViewById(R.id.relative);    
    gun = findViewById(R.id.gun); // set a hardwareLayer for the ImageView
    gun.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    flash = findViewById(R.id.flash);	
    explosion = findViewById(R.id.explosion);
    mShaker = new ShakeListener(this);
    vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    mgun = findViewById(R.id.manual); 
    // With false as the last argument, the defaults from the preferences XML are written only if
    // they were never applied before, so values the user set are kept.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
	prefs = PreferenceManager.getDefaultSharedPreferences( getBaseContext() );
	prefsEditor = prefs.edit();
	audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	// Lets the volume keys change the music stream, the same stream the sounds play on and whose
	// level playSound reads.
	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	// At most 4 sounds can play at the same time, all on the music stream.
	soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
	soundPoolMap = new SparseIntArray();
	// Both animations are loaded once and shared by every branch: grenade for the throw, smoke on
	// the gun image for the smoke-style effect.
	Animation grenade = AnimationUtils.loadAnimation(this, R.anim.grenade);
	Animation smoke = AnimationUtils.loadAnimation(this, R.anim.smoke);	    
    // Index 0 uses the smoke style: a smoke frame animation on the flash view, smoke on the gun
    // image, a 6000 ms fade of the whole layout, a 250 ms vibration, and re-enabling only after
    // 6000 ms.
    if (pos == 0){      
    	gun.setImageResource(R.drawable.flashbang);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.flashbang); 
    	// The bitmap replaces the image set just above; it is decoded from the same drawable and
    	// kept so it can be recycled later.
    	gun.setImageBitmap(bmp); 
    	// The third argument of load is its priority; the pin, throw and blast sounds get 1, 2 and
    	// 3.
    	soundPoolMap.put(PIN, soundPool.load(this, R.raw.pinpull, 1));
    	soundPoolMap.put(THROW, soundPool.load(this, R.raw.throw_grenade, 2));
    	soundPoolMap.put(EXPLODE, soundPool.load(this, R.raw.grenade_flashbang, 3));  
    	// Fades from fully opaque to transparent over 6000 ms; fillAfter is not set, so the layout
    	// returns to full opacity when the fade ends.
    	final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
    	anim.setDuration(6000);
    	final Runnable mUpdateTask = new Runnable() { 
    	    public void run() { 
    	    }
    	};      
    	// Press plays the pin sound; release starts the throw. Timeline from release at 0 ms:
    	// throw sound and animation at once, blast at 1500 ms, button and shake re-enabled at 6000
    	// ms, flash cleared at 7500 ms.
    	mgun.setOnTouchListener(new OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent motion) {      	
    		    int action = motion.getAction();      	
    		    if (action == MotionEvent.ACTION_DOWN) {  				      
    		        playSound(PIN);
    		        handler.removeCallbacks(mUpdateTask);
    		        handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 0); 	
    		    }else if (action == MotionEvent.ACTION_UP) {
    		    	playSound(THROW);
    		        // A disabled view does not pass touches to its OnTouchListener, so further
    		        // presses do nothing until activate() runs.
    		        mgun.setEnabled(false);
    		        mShaker.pause();  
    		        gun.startAnimation(grenade);  		        
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	// The background is set first and then read back; the cast to
    		            	// AnimationDrawable relies on flashsmk being a frame-animation
    		            	// resource.
    		            	flash.setBackgroundResource(R.anim.flashsmk);    		            	
    		            	flash_animation = (AnimationDrawable)flash.getBackground();							
    		            	flash_animation.start();	
    		            	gun.startAnimation(smoke);  
    		            	rl.startAnimation(anim);							
    							// Both branches play the same blast sound; only the vibration
    							// length differs, 250 ms or 0.
    							if (checkvibe) { 
    								playSound(EXPLODE);
    								vibe.vibrate(250);
    							} else {
    								playSound(EXPLODE);
    								vibe.vibrate(0);  
    							} 															
    		                // Counted from the blast, so the flash view is cleared 1500 + 6000 =
    		                // 7500 ms after release, letting the smoke frames play out.
    		                handler.postDelayed(new Runnable() {
    		                    public void run() { 	   	                    
    								flash.setBackgroundResource(R.drawable.empty);	 
    		                    }
    		                }, 6000);
    		            } 
    		        }, 1500);        		        
    		        // The 6000 ms is counted from release, like the blast step, so it runs 4500 ms
    		        // after the blast and before the flash is cleared at 7500 ms.
    		        handler.postDelayed(new Runnable() {   // re-enable after the animation
    		            public void run() { 
    		            	activate();
    		            }
    		        }, 6000);    		       
    		        handler.removeCallbacks(mUpdateTask); 
    		    }
    			// Returning false leaves the event unconsumed, so the button still receives its
    			// normal press handling.
    			return false;
    		}          	  	
    }); 	  
   // Shake trigger, acting only when checkshake is set: pin sound at once, throw sound and
   // animation at 400 ms, blast at 1500 ms, so the grenade is in flight for 1100 ms instead of
   // 1500 ms as with a touch.
   mShaker.setOnShakeListener(new OnShakeListener() {
    	@Override
    	public void onShake() {   
    		if(checkshake){
    			playSound(PIN);
    			// Disables the button as well, so a touch cannot start a throw while the
    			// shake-started one runs.
    			mgun.setEnabled(false); 
    			mShaker.pause();
    			handler.postDelayed(new Runnable() {
    	            public void run() { 	   	                
    	            	playSound(THROW);
    	    			gun.startAnimation(grenade);
    	            }
    	        }, 400);
    			handler.postDelayed(new Runnable() {
    	            public void run() { 
    	            	flash.setBackgroundResource(R.anim.flashsmk);    	            	
						flash_animation = (AnimationDrawable)flash.getBackground();							
						flash_animation.start();	
						gun.startAnimation(smoke);
						rl.startAnimation(anim);						
						if (checkvibe) {
							playSound(EXPLODE);
							vibe.vibrate(250);  
						} else {
							playSound(EXPLODE);
							vibe.vibrate(0); 
						}
    					// As in the touch path, the flash view is cleared 6000 ms after the blast,
    					// 7500 ms after the shake.
    					handler.postDelayed(new Runnable() {
    	    	            public void run() { 	   
    	    					flash.setBackgroundResource(R.drawable.empty);
    	    	            }
    	    	        }, 6000);
    	            } 
    	        }, 1500);
	    		// Shake detection comes back at 6000 ms, before the flash is cleared at 7500 ms.
	    		handler.postDelayed(new Runnable() {   // re-enable after the animation
	    			public void run() { 
	    				activate();
	    			}
	    		}, 6000);
    		}     			
    	}
    });
  } else if (pos == 1){ 
    	// Index 1 uses the blast style that indices 1 to 6 share: flash and explosion frame
    	// animations together, a 350 ms vibration, both views cleared 202 ms after the blast, and
    	// re-enabling at 1700 ms. Only the image and the blast sound change between these six
    	// branches.
    	gun.setImageResource(R.drawable.fnv);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.fnv);
    	gun.setImageBitmap(bmp);  	    	
    	soundPoolMap.put(PIN, soundPool.load(this, R.raw.pinpull, 1));
    	soundPoolMap.put(THROW, soundPool.load(this, R.raw.throw_grenade, 2));
    	// The pin and throw sounds are the same for every index; only the third sound differs per
    	// grenade.
    	soundPoolMap.put(EXPLODE, soundPool.load(this, R.raw.b2, 3));       	
    	final Runnable mUpdateTask = new Runnable() { 
    	    public void run() { 
    	    }
    	};      
    	mgun.setOnTouchListener(new OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent motion) {      	
    		    int action = motion.getAction();      	
    		    if (action == MotionEvent.ACTION_DOWN) {  				      
    		        playSound(PIN);
    		        handler.removeCallbacks(mUpdateTask);
    		        handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 0); 	
    		    }else if (action == MotionEvent.ACTION_UP) {
    		    	playSound(THROW);
    		        mgun.setEnabled(false);
    		        mShaker.pause();  
    		        gun.startAnimation(grenade);  		        
    		        // Blast 1500 ms after release.
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	// Both views get frame-list backgrounds, which are read back and
    		            	// started together so the flash and the explosion play in step.
    		            	flash.setBackgroundResource(R.anim.flash);
    		            	explosion.setBackgroundResource(R.anim.explosion);
    		    			flash_animation = (AnimationDrawable)flash.getBackground();	
    		    			explosion_animation = (AnimationDrawable)explosion.getBackground();	
    		    			flash_animation.start();
    		    			explosion_animation.start();
    						if (checkvibe) {
    							playSound(EXPLODE);
    							vibe.vibrate(350); 
    						} else {
    							playSound(EXPLODE);
    							vibe.vibrate(0); 
    						}    		    			
    		                // Counted from the blast: 1500 + 202 = 1702 ms after release, which is
    		                // 2 ms after the 1700 ms activate() step.
    		                handler.postDelayed(new Runnable() {
    		                    public void run() { 	   	                    
    								flash.setBackgroundResource(R.drawable.empty);
    								explosion.setBackgroundResource(R.drawable.empty);
    		                    }
    		                }, 202);
    		            } 
    		        }, 1500);    
    		        // Re-enables the button and shake detection 1700 ms after release, 200 ms
    		        // after the blast.
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	activate();
    		            }
    		        }, 1700);
    		        handler.removeCallbacks(mUpdateTask); 
    		    }
    			return false;
    		}          	  	
    }); 	    
    mShaker.setOnShakeListener(new OnShakeListener() {	    	
    	@Override
    	public void onShake() {   
    		if(checkshake){
    			playSound(PIN);
    			mgun.setEnabled(false); 
    			mShaker.pause();
    			// The throw sound and animation follow the shake by 400 ms; the blast at 1500 ms
    			// and re-enabling at 1700 ms use the same delays as the touch path.
    			handler.postDelayed(new Runnable() {
    	            public void run() { 	   	                
    	            	playSound(THROW);
    	    			gun.startAnimation(grenade);
    	            }
    	        }, 400);
    			handler.postDelayed(new Runnable() {
    	            public void run() { 
    	            	flash.setBackgroundResource(R.anim.flash);
    	            	explosion.setBackgroundResource(R.anim.explosion);
    	    			flash_animation = (AnimationDrawable)flash.getBackground();	
    	    			explosion_animation = (AnimationDrawable)explosion.getBackground();	
    	    			flash_animation.start();
    	    			explosion_animation.start();
						if (checkvibe) {
							playSound(EXPLODE);
							vibe.vibrate(350); 
						} else {
							playSound(EXPLODE);
							vibe.vibrate(0); 
						}   
    					// As with a touch, the blast views are emptied 202 ms after the blast,
    					// 1702 ms after the shake.
    					handler.postDelayed(new Runnable() {   
    	    	            public void run() { 	   
    	    					flash.setBackgroundResource(R.drawable.empty);
    	    					explosion.setBackgroundResource(R.drawable.empty);
    	    	            }
    	    	        }, 202);
    	            } 
    	        }, 1500);  
	    		handler.postDelayed(new Runnable() { 
	    			public void run() { 
	    				activate();
	    			}
	    		}, 1700);
    		}       			
    	}
    });
   } else if (pos == 2){      
    	// Index 2: the same blast-style flow as index 1, with its own image and blast sound.
    	gun.setImageResource(R.drawable.german);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.german);
    	gun.setImageBitmap(bmp);
    	soundPoolMap.put(PIN, soundPool.load(this, R.raw.pinpull, 1));
    	soundPoolMap.put(THROW, soundPool.load(this, R.raw.throw_grenade, 2));
    	soundPoolMap.put(EXPLODE, soundPool.load(this, R.raw.c3, 3));  
    	final Runnable mUpdateTask = new Runnable() { 
    	    public void run() { 
    	    }
    	};      
    	// Same touch flow as index 1: pin sound on press; on release, throw at once, blast at 1500
    	// ms, re-enable at 1700 ms, views cleared at 1702 ms.
    	mgun.setOnTouchListener(new OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent motion) {      	
    		    int action = motion.getAction();      	
    		    if (action == MotionEvent.ACTION_DOWN) {  				      
    		        playSound(PIN);
    		        handler.removeCallbacks(mUpdateTask);
    		        handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 0); 	
    		    }else if (action == MotionEvent.ACTION_UP) {
    		    	playSound(THROW);
    		        mgun.setEnabled(false);
    		        mShaker.pause();  
    		        gun.startAnimation(grenade);  		        
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	flash.setBackgroundResource(R.anim.flash);
    		            	explosion.setBackgroundResource(R.anim.explosion);
    		    			flash_animation = (AnimationDrawable)flash.getBackground();	
    		    			explosion_animation = (AnimationDrawable)explosion.getBackground();	
    		    			flash_animation.start();
    		    			explosion_animation.start();
    						if (checkvibe) {
    							playSound(EXPLODE);
    							vibe.vibrate(350); 
    						} else {
    							playSound(EXPLODE);
    							vibe.vibrate(0); 
    						}    		    			
    		                handler.postDelayed(new Runnable() {
    		                    public void run() { 	   	                    
    								flash.setBackgroundResource(R.drawable.empty);
    								explosion.setBackgroundResource(R.drawable.empty);
    		                    }
    		                }, 202);
    		            } 
    		        }, 1500);    
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	activate();
    		            }
    		        }, 1700);
    		        handler.removeCallbacks(mUpdateTask); 
    		    }
    			return false;
    		}          	  	
    }); 	    
    // Same shake flow as index 1: pin at once, throw at 400 ms, blast at 1500 ms, re-enable at
    // 1700 ms.
    mShaker.setOnShakeListener(new OnShakeListener() {	    	
    	@Override
    	public void onShake() {   
    		if(checkshake){
    			playSound(PIN);
    			mgun.setEnabled(false); 
    			mShaker.pause();
    			handler.postDelayed(new Runnable() {
    	            public void run() { 	   	                
    	            	playSound(THROW);
    	    			gun.startAnimation(grenade);
    	            }
    	        }, 400);
    			handler.postDelayed(new Runnable() {
    	            public void run() { 
    	            	flash.setBackgroundResource(R.anim.flash);
    	            	explosion.setBackgroundResource(R.anim.explosion);
    	    			flash_animation = (AnimationDrawable)flash.getBackground();	
    	    			explosion_animation = (AnimationDrawable)explosion.getBackground();	
    	    			flash_animation.start();
    	    			explosion_animation.start();
						if (checkvibe) {
							playSound(EXPLODE);
							vibe.vibrate(350); 
						} else {
							playSound(EXPLODE);
							vibe.vibrate(0); 
						}         	    			
    					handler.postDelayed(new Runnable() {   
    	    	            public void run() { 	   
    	    					flash.setBackgroundResource(R.drawable.empty);
    	    					explosion.setBackgroundResource(R.drawable.empty);
    	    	            }
    	    	        }, 202);
    	            } 
    	        }, 1500); 
	    		handler.postDelayed(new Runnable() {  
	    			public void run() { 
	    				activate();
	    			}
	    		}, 1700);
    		}       			
    	}
    });
    } else if (pos == 3){
    	// Index 3: the blast-style flow with its own image and blast sound.
    	gun.setImageResource(R.drawable.he);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.he);
    	gun.setImageBitmap(bmp);
    	soundPoolMap.put(PIN, soundPool.load(this, R.raw.pinpull, 1));
    	soundPoolMap.put(THROW, soundPool.load(this, R.raw.throw_grenade, 2));
    	soundPoolMap.put(EXPLODE, soundPool.load(this, R.raw.grenade_he, 3));
    	final Runnable mUpdateTask = new Runnable() { 
    	    public void run() { 
    	    }
    	};          			    	
    	// Release timeline here matches index 1: blast at 1500 ms, re-enable at 1700 ms, blast
    	// views emptied at 1702 ms.
    	mgun.setOnTouchListener(new OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent motion) {      	
    		    int action = motion.getAction();      	
    		    if (action == MotionEvent.ACTION_DOWN) {  				      
    		        playSound(PIN);
    		        handler.removeCallbacks(mUpdateTask);
    		        handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 0); 	
    		    }else if (action == MotionEvent.ACTION_UP) {
    		    	playSound(THROW);
    		        mgun.setEnabled(false);
    		        mShaker.pause();  
    		        gun.startAnimation(grenade);  		        
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	flash.setBackgroundResource(R.anim.flash);
    		            	explosion.setBackgroundResource(R.anim.explosion);
    		    			flash_animation = (AnimationDrawable)flash.getBackground();	
    		    			explosion_animation = (AnimationDrawable)explosion.getBackground();	
    		    			flash_animation.start();
    		    			explosion_animation.start();
    						if (checkvibe) {
    							playSound(EXPLODE);
    							vibe.vibrate(350); 
    						} else {
    							playSound(EXPLODE);
    							vibe.vibrate(0); 
    						}    		    			
    		                handler.postDelayed(new Runnable() {
    		                    public void run() { 	   	                    
    								flash.setBackgroundResource(R.drawable.empty);
    								explosion.setBackgroundResource(R.drawable.empty);
    		                    }
    		                }, 202);
    		            } 
    		        }, 1500);    
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	activate();
    		            }
    		        }, 1700);
    		        handler.removeCallbacks(mUpdateTask); 
    		    }
    			return false;
    		}          	  	
    }); 	    	 	    
    // Shake path identical in timing to the other blast-style branches.
    mShaker.setOnShakeListener(new OnShakeListener() {	    	
    	@Override
    	public void onShake() {   
    		if(checkshake){
    			playSound(PIN);
    			mgun.setEnabled(false); 
    			mShaker.pause();
    			handler.postDelayed(new Runnable() {
    	            public void run() { 	   	                
    	            	playSound(THROW);
    	    			gun.startAnimation(grenade);
    	            }
    	        }, 400);
    			handler.postDelayed(new Runnable() {
    	            public void run() { 
    	            	flash.setBackgroundResource(R.anim.flash);
    	            	explosion.setBackgroundResource(R.anim.explosion);
    	    			flash_animation = (AnimationDrawable)flash.getBackground();	
    	    			explosion_animation = (AnimationDrawable)explosion.getBackground();	
    	    			flash_animation.start();
    	    			explosion_animation.start();
						if (checkvibe) {
							playSound(EXPLODE);
							vibe.vibrate(350); 
						} else {
							playSound(EXPLODE);
							vibe.vibrate(0); 
						}    		    			
    					handler.postDelayed(new Runnable() {   
    	    	            public void run() { 	   
    	    					flash.setBackgroundResource(R.drawable.empty);
    	    					explosion.setBackgroundResource(R.drawable.empty);
    	    	            }
    	    	        }, 202);
    	            } 
    	        }, 1500);  
	    		handler.postDelayed(new Runnable() {
	    			public void run() { 
	    				activate();
	    			}
	    		}, 1700);
    		}       			
    	}
    });
    } else if (pos == 4){ 
    	// Index 4: the blast-style flow with its own image and blast sound.
    	gun.setImageResource(R.drawable.japanese);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.japanese);
    	gun.setImageBitmap(bmp); 	    	
    	soundPoolMap.put(PIN, soundPool.load(this, R.raw.pinpull, 1));
    	soundPoolMap.put(THROW, soundPool.load(this, R.raw.throw_grenade, 2));
    	soundPoolMap.put(EXPLODE, soundPool.load(this, R.raw.d4, 3));
    	final Runnable mUpdateTask = new Runnable() { 
    	    public void run() { 
    	    }
    	};            	
    	// Touch handling and timing match the other blast-style branches.
    	mgun.setOnTouchListener(new OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent motion) {      	
    		    int action = motion.getAction();      	
    		    if (action == MotionEvent.ACTION_DOWN) {  				      
    		        playSound(PIN);
    		        handler.removeCallbacks(mUpdateTask);
    		        handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 0); 	
    		    }else if (action == MotionEvent.ACTION_UP) {
    		    	playSound(THROW);
    		        mgun.setEnabled(false);
    		        mShaker.pause();  
    		        gun.startAnimation(grenade);  		        
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	flash.setBackgroundResource(R.anim.flash);
    		            	explosion.setBackgroundResource(R.anim.explosion);
    		    			flash_animation = (AnimationDrawable)flash.getBackground();	
    		    			explosion_animation = (AnimationDrawable)explosion.getBackground();	
    		    			flash_animation.start();
    		    			explosion_animation.start();
    						if (checkvibe) {
    							playSound(EXPLODE);
    							vibe.vibrate(350); 
    						} else {
    							playSound(EXPLODE);
    							vibe.vibrate(0); 
    						}    		    			
    		                handler.postDelayed(new Runnable() {
    		                    public void run() { 	   	                    
    								flash.setBackgroundResource(R.drawable.empty);
    								explosion.setBackgroundResource(R.drawable.empty);
    		                    }
    		                }, 202);
    		            } 
    		        }, 1500);    
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	activate();
    		            }
    		        }, 1700);
    		        handler.removeCallbacks(mUpdateTask); 
    		    }
    			return false;
    		}          	  	
    }); 	    	 	    
    // Shake handling and timing match the other blast-style branches.
    mShaker.setOnShakeListener(new OnShakeListener() {	    	
    	@Override
    	public void onShake() {   
    		if(checkshake){
    			playSound(PIN);
    			mgun.setEnabled(false); 
    			mShaker.pause();
    			handler.postDelayed(new Runnable() {
    	            public void run() { 	   	                
    	            	playSound(THROW);
    	    			gun.startAnimation(grenade);
    	            }
    	        }, 400);
    			handler.postDelayed(new Runnable() {
    	            public void run() { 
    	            	flash.setBackgroundResource(R.anim.flash);
    	            	explosion.setBackgroundResource(R.anim.explosion);
    	    			flash_animation = (AnimationDrawable)flash.getBackground();	
    	    			explosion_animation = (AnimationDrawable)explosion.getBackground();	
    	    			flash_animation.start();
    	    			explosion_animation.start();
						if (checkvibe) {
							playSound(EXPLODE);
							vibe.vibrate(350); 
						} else {
							playSound(EXPLODE);
							vibe.vibrate(0); 
						}    		    			
    					handler.postDelayed(new Runnable() {   
    	    	            public void run() { 	   
    	    					flash.setBackgroundResource(R.drawable.empty);
    	    					explosion.setBackgroundResource(R.drawable.empty);
    	    	            }
    	    	        }, 202);
    	            } 
    	        }, 1500);  
	    		handler.postDelayed(new Runnable() {
	    			public void run() { 
	    				activate();
	    			}
	    		}, 1700);
    		}       			
    	}
    });
    } else if (pos == 5){ 
    	// Index 5: the blast-style flow with its own image and blast sound.
    	gun.setImageResource(R.drawable.mle);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.mle);
    	gun.setImageBitmap(bmp);  	    	
    	soundPoolMap.put(PIN, soundPool.load(this, R.raw.pinpull, 1));
    	soundPoolMap.put(THROW, soundPool.load(this, R.raw.throw_grenade, 2));
    	soundPoolMap.put(EXPLODE, soundPool.load(this, R.raw.e5, 3));
    	final Runnable mUpdateTask = new Runnable() { 
    	    public void run() { 
    	    }
    	};            	
    	// Touch handling and timing match the other blast-style branches.
    	mgun.setOnTouchListener(new OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent motion) {      	
    		    int action = motion.getAction();      	
    		    if (action == MotionEvent.ACTION_DOWN) {  				      
    		        playSound(PIN);
    		        handler.removeCallbacks(mUpdateTask);
    		        handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 0); 	
    		    }else if (action == MotionEvent.ACTION_UP) {
    		    	playSound(THROW);
    		        mgun.setEnabled(false);
    		        mShaker.pause();  
    		        gun.startAnimation(grenade);  		        
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	flash.setBackgroundResource(R.anim.flash);
    		            	explosion.setBackgroundResource(R.anim.explosion);
    		    			flash_animation = (AnimationDrawable)flash.getBackground();	
    		    			explosion_animation = (AnimationDrawable)explosion.getBackground();	
    		    			flash_animation.start();
    		    			explosion_animation.start();
    						if (checkvibe) {
    							playSound(EXPLODE);
    							vibe.vibrate(350); 
    						} else {
    							playSound(EXPLODE);
    							vibe.vibrate(0); 
    						}    		    			
    		                handler.postDelayed(new Runnable() {
    		                    public void run() { 	   	                    
    								flash.setBackgroundResource(R.drawable.empty);
    								explosion.setBackgroundResource(R.drawable.empty);
    		                    }
    		                }, 202);
    		            } 
    		        }, 1500);    
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	activate();
    		            }
    		        }, 1700);
    		        handler.removeCallbacks(mUpdateTask); 
    		    }
    			return false;
    		}          	  	
    }); 	    	 	    
    // Shake handling and timing match the other blast-style branches.
    mShaker.setOnShakeListener(new OnShakeListener() {	    	
    	@Override
    	public void onShake() {   
    		if(checkshake){
    			playSound(PIN);
    			mgun.setEnabled(false); 
    			mShaker.pause();
    			handler.postDelayed(new Runnable() {
    	            public void run() { 	   	                
    	            	playSound(THROW);
    	    			gun.startAnimation(grenade);
    	            }
    	        }, 400);
    			handler.postDelayed(new Runnable() {
    	            public void run() { 
    	            	flash.setBackgroundResource(R.anim.flash);
    	            	explosion.setBackgroundResource(R.anim.explosion);
    	    			flash_animation = (AnimationDrawable)flash.getBackground();	
    	    			explosion_animation = (AnimationDrawable)explosion.getBackground();	
    	    			flash_animation.start();
    	    			explosion_animation.start();
						if (checkvibe) {
							playSound(EXPLODE);
							vibe.vibrate(350); 
						} else {
							playSound(EXPLODE);
							vibe.vibrate(0); 
						}    		    			
    					handler.postDelayed(new Runnable() {   
    	    	            public void run() { 	   
    	    					flash.setBackgroundResource(R.drawable.empty);
    	    					explosion.setBackgroundResource(R.drawable.empty);
    	    	            }
    	    	        }, 202);
    	            } 
    	        }, 1500);    
	    		handler.postDelayed(new Runnable() {
	    			public void run() { 
	    				activate();
	    			}
	    		}, 1700);
    		}       			
    	}
    });
    } else if (pos == 6){    	
    	// Index 6: the last blast-style branch, with its own image and blast sound.
    	gun.setImageResource(R.drawable.pineapple);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pineapple);
    	gun.setImageBitmap(bmp); 	    	
    	soundPoolMap.put(PIN, soundPool.load(this, R.raw.pinpull, 1));
    	soundPoolMap.put(THROW, soundPool.load(this, R.raw.throw_grenade, 2));
    	soundPoolMap.put(EXPLODE, soundPool.load(this, R.raw.f6, 3));
    	final Runnable mUpdateTask = new Runnable() { 
    	    public void run() { 
    	    }
    	};            	
    	// Touch handling and timing match the other blast-style branches.
    	mgun.setOnTouchListener(new OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent motion) {      	
    		    int action = motion.getAction();      	
    		    if (action == MotionEvent.ACTION_DOWN) {  				      
    		        playSound(PIN);
    		        handler.removeCallbacks(mUpdateTask);
    		        handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 0); 	
    		    }else if (action == MotionEvent.ACTION_UP) {
    		    	playSound(THROW);
    		        mgun.setEnabled(false);
    		        mShaker.pause();  
    		        gun.startAnimation(grenade); 
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	flash.setBackgroundResource(R.anim.flash);
    		            	explosion.setBackgroundResource(R.anim.explosion);
    		    			flash_animation = (AnimationDrawable)flash.getBackground();	
    		    			explosion_animation = (AnimationDrawable)explosion.getBackground();	
    		    			flash_animation.start();
    		    			explosion_animation.start();
    						if (checkvibe) {
    							playSound(EXPLODE);
    							vibe.vibrate(350); 
    						} else {
    							playSound(EXPLODE);
    							vibe.vibrate(0); 
    						}    		    			
    		                handler.postDelayed(new Runnable() {
    		                    public void run() { 	   	                    
    								flash.setBackgroundResource(R.drawable.empty);
    								explosion.setBackgroundResource(R.drawable.empty);
    		                    }
    		                }, 202);
    		            } 
    		        }, 1500);    
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	activate();
    		            }
    		        }, 1700);
    		        handler.removeCallbacks(mUpdateTask); 
    		    }
    			return false;
    		}          	  	
    }); 	    	 	    
    // Shake handling and timing match the other blast-style branches.
    mShaker.setOnShakeListener(new OnShakeListener() {	    	
    	@Override
    	public void onShake() {   
    		if(checkshake){
    			playSound(PIN);
    			mgun.setEnabled(false); 
    			mShaker.pause();
    			handler.postDelayed(new Runnable() {
    	            public void run() { 	   	                
    	            	playSound(THROW);
    	    			gun.startAnimation(grenade);
    	            }
    	        }, 400);
    			handler.postDelayed(new Runnable() {
    	            public void run() { 
    	            	flash.setBackgroundResource(R.anim.flash);
    	            	explosion.setBackgroundResource(R.anim.explosion);
    	    			flash_animation = (AnimationDrawable)flash.getBackground();	
    	    			explosion_animation = (AnimationDrawable)explosion.getBackground();	
    	    			flash_animation.start();
    	    			explosion_animation.start();
						if (checkvibe) {
							playSound(EXPLODE);
							vibe.vibrate(350); 
						} else {
							playSound(EXPLODE);
							vibe.vibrate(0); 
						}    		    			
    					handler.postDelayed(new Runnable() {   
    	    	            public void run() { 	   
    	    					flash.setBackgroundResource(R.drawable.empty);
    	    					explosion.setBackgroundResource(R.drawable.empty);
    	    	            }
    	    	        }, 202);
    	            } 
    	        }, 1500);    
	    		handler.postDelayed(new Runnable() {
	    			public void run() { 
	    				activate();
	    			}
	    		}, 1700);
    		}       			
    	}
    });
     
    } else if (pos == 7){
    	// Index 7 repeats the smoke style of index 0, with its own image and smoke sound and its
    	// own 6000 ms layout fade.
    	gun.setImageResource(R.drawable.smoke);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.smoke);
    	gun.setImageBitmap(bmp);    	
    	soundPoolMap.put(PIN, soundPool.load(this, R.raw.pinpull, 1));
    	soundPoolMap.put(THROW, soundPool.load(this, R.raw.throw_grenade, 2));
    	soundPoolMap.put(EXPLODE, soundPool.load(this, R.raw.grenade_smoke, 3));
    	// Built again here because the fade in the index 0 branch is local to that branch.
    	final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
    	anim.setDuration(6000);
    	final Runnable mUpdateTask = new Runnable() { 
    	    public void run() { 
    	    }
    	};          	
    	mgun.setOnTouchListener(new OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent motion) {      	
    		    int action = motion.getAction();      	
    		    if (action == MotionEvent.ACTION_DOWN) {  				      
    		        playSound(PIN);
    		        handler.removeCallbacks(mUpdateTask);
    		        handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 0); 	
    		    }else if (action == MotionEvent.ACTION_UP) {
    		    	playSound(THROW);
    		        mgun.setEnabled(false);
    		        mShaker.pause();  
    		        gun.startAnimation(grenade);  		        
    		        // Blast at 1500 ms, flash cleared at 7500 ms, button and shake re-enabled at
    		        // 6000 ms after release, as for index 0.
    		        handler.postDelayed(new Runnable() {
    		            public void run() { 
    		            	flash.setBackgroundResource(R.anim.flashsmk);    		            	
    		            	flash_animation = (AnimationDrawable)flash.getBackground();
    		            	flash_animation.start();
    		            	gun.startAnimation(smoke);
    		            	rl.startAnimation(anim);  		            	
    						if (checkvibe) { 
    							playSound(EXPLODE);
    							vibe.vibrate(250);
    						} else {
    							playSound(EXPLODE);
    							vibe.vibrate(0);  
    						}    							
    		                handler.postDelayed(new Runnable() {
    		                    public void run() { 
    								flash.setBackgroundResource(R.drawable.empty);	
    		                    } 			                    
    		                }, 6000);
    		            } 
    		        }, 1500);    		        
    		        handler.postDelayed(new Runnable() {   // re-enable after the animation
    		            public void run() { 
    		            	activate();
    		            }
    		        }, 6000);    		       
    		        handler.removeCallbacks(mUpdateTask); 
    		    }
    			return false;
    		}          	  	
    }); 	
    mShaker.setOnShakeListener(new OnShakeListener() {
    	@Override
    	public void onShake() {   
    		if(checkshake){
    			playSound(PIN);
    			mgun.setEnabled(false); 
    			mShaker.pause();
    			handler.postDelayed(new Runnable() {
    	            public void run() { 	   	                
    	            	playSound(THROW);
    	    			gun.startAnimation(grenade);
    	            }
    	        }, 400);
    			// Shake path timing: throw at 400 ms, smoke blast at 1500 ms, flash cleared at
    			// 7500 ms.
    			handler.postDelayed(new Runnable() {
    	            public void run() {  
    	            	flash.setBackgroundResource(R.anim.flashsmk);
    	            	flash_animation = (AnimationDrawable)flash.getBackground();							
    					flash_animation.start();	
    					gun.startAnimation(smoke);
    	            	rl.startAnimation(anim);						
    						if (checkvibe) { 
    							playSound(EXPLODE);
    							vibe.vibrate(250);
    						} else {
    							playSound(EXPLODE);
    							vibe.vibrate(0);  
    						} 
    					handler.postDelayed(new Runnable() {
    	    	            public void run() { 	   
    	    					flash.setBackgroundResource(R.drawable.empty);
    	    	            }
    	    	        }, 6000);
    	            } 
    	        }, 1500);
	    		handler.postDelayed(new Runnable() {   // re-enable after the animation
	    			public void run() { 
	    				activate();
	    			}
	    		}, 6000);
    		}     			
    	}
    });
    }  		
    }

  @Override
  public void onStart() {
    super.onStart();
    // Restarts the full 15 s each time the screen becomes visible, because onStop cancels the
    // running countdown.
    timer.start();
    // The settings are reread on every start so that changes made on the settings screen apply
    // when this screen comes back; the default true applies only if a key is missing.
    checkvibe=prefs.getBoolean("checkvibe", true);
    checkshake=prefs.getBoolean("checkshake", true);
    // Shake detection resumes on every start, after being paused in onPause and onStop.
    mShaker.resume();
    // Resumes sounds that onPause or onStop paused with autoPause.
    soundPool.autoResume();
  }
  
  @Override
  public void onResume() {
    // Also called here, since onResume can follow onPause without an onStart in between.
    soundPool.autoResume();
    adView.resume();
    super.onResume();
  }  

  @Override
  public void onPause() {
    super.onPause();
    // Shake detection and sounds stop while another window is in front; a throw that is still
    // queued will resume the sensor through activate().
    mShaker.pause();
    soundPool.autoPause();
    adView.pause();
  }
  
  @Override
  public void onStop() {
     super.onStop();
     // Cancelling means the interstitial never appears while the screen is hidden; the next
     // onStart counts 15 s again.
     timer.cancel();
     // Cleared here so a blast step that runs while the screen is stopped does not vibrate;
     // onStart rereads the setting.
     checkvibe=false;
     mShaker.pause();
     soundPool.autoPause();
     // Stops a vibration that may still be running from the last blast.
     vibe.cancel();
     System.gc();
  }
  
  @Override
  public void onRestart() {
    super.onRestart();
    // onStart also resumes the sensor right after this.
    mShaker.resume();    
  }
   
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops the queued throw steps so none runs on the released pool or the destroyed screen.
    handler.removeCallbacksAndMessages(null);
    // Stops any running vibration before the screen goes away.
    vibe.cancel();
	checkvibe = false;
    mShaker.pause();
    soundPool.unload(THROW);
    soundPool.unload(EXPLODE);
    soundPool.unload(PIN);      
	// After release the pool cannot play again, which is why the queued steps that call playSound
	// are removed before this.
	soundPool.release();  
	// The gun view no longer needs the picture once the screen is destroyed; the field is then set
	// to null.
	bmp.recycle();
	bmp = null;
	if (adView != null) {
	  adView.removeAllViews(); //remove the ad view
	  adView.destroy();
	}
	System.gc();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Back finishes the screen with a fade; the event is still passed to the superclass
	  // afterwards.
	  if (keyCode == KeyEvent.KEYCODE_BACK) { 
	      finish();
	      System.gc();
	      // Called right after finish(), so the fade replaces the default closing transition.
	      overridePendingTransition(R.anim.fadeout,R.anim.fadein);
	  } 
	  return super.onKeyDown(keyCode, event);
  }
  
  /**
   * Last step of every throw, whether started by touch or by shake; it undoes the button disabling
   * and the shaker pause done when the throw began.
   */
  public void activate() {
	mgun.setEnabled(true);
    mShaker.resume();
  } 
  
  /**
   * Plays one of the three keyed sounds, using the music stream's current volume level as both the
   * left and right volume, with priority 1, no loop and normal rate.
   */
  public void playSound(int sound) {
	  // getStreamVolume returns the level as a whole-number step; it is used here as a float.
	  float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	  soundPool.play(soundPoolMap.get(sound), streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1);	
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu){
	   // Item ids are the SETS and MORE constants that onOptionsItemSelected switches on; the
	   // second item is placed in its own group and in order after the first.
	   menu.add(0, SETS, 0, "Gun Settings").setIcon(android.R.drawable.ic_menu_preferences);
	   menu.add(1, MORE, 1, "More Apps").setIcon(android.R.drawable.ic_menu_search);	 
	   return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // Stays true for the two items handled here; any other item gets the superclass result.
      boolean result = true;
      switch (item.getItemId()) {
	      case SETS:            
	    	  // Opens the settings screen with the same fade as the back key; its changes are read
	    	  // in onStart when this screen returns.
	    	  Intent myIntent = new Intent(GunsList.this, Preferences.class);
	    	  GunsList.this.startActivity(myIntent);	
	          overridePendingTransition(R.anim.fadeout,R.anim.fadein);
	          break; 
	      case MORE:
	    	  // Opens a store search through a market URI with ACTION_VIEW; startActivity throws
	    	  // ActivityNotFoundException if no installed app handles that URI.
	    	  Intent more = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:%22Sample%20Apps%20Studio%22"));
	    	  GunsList.this.startActivity(more);	 
	    	  break;
	      default:
	          result = super.onOptionsItemSelected(item);
	          break;
      }  
      return result;

  }

  /**
   * Countdown whose only effect is in onFinish; started in onStart and cancelled in onStop, so the
   * interstitial can appear only after the screen has stayed visible for 15 s without a stop.
   */
  class timer extends CountDownTimer { 
      public timer(long millisInFuture, long countDownInterval) { 
          super(millisInFuture, countDownInterval);
      } 
      public void onFinish() {
    	  // If the ad has not finished loading when the countdown ends, nothing is shown, and
    	  // there is no retry until the next onStart restarts the countdown.
    	  if(interstitial.isLoaded())	{
    		  interstitial.show();
    	  } 
      } 
      /**
       * Left empty: the ticks drive nothing, and only the end of the countdown matters.
       */
      public void onTick(long millisUntilFinished) {    	  	  
      } 
  } 
}
