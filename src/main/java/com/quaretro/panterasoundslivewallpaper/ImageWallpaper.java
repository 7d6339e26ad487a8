/*
 * Runs a live wallpaper that either cycles through bundled asset images with animated transitions
 * or pans one chosen landscape image with the launcher offset, drawing sprites on top. A Runnable
 * posted to a Handler calls draw, which reposts itself about every 20 ms while the engine is
 * visible, so the drawing loop and the touch, visibility and surface callbacks all share next_id,
 * the two bitmaps, TRANSITION, CHANGE_PERIOD and drawImageCircle. onSurfaceChanged must run before
 * drawing, because it sets the display size and picks the portrait or landscape image list. Taps
 * in the screen centre play a random raw sound, taps push nearby sprites away, and horizontal
 * swipes force a slide to the next or previous image. Engine creation also starts GCM
 * registration.
 */
package com.quaretro.panterasoundslivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

public class ImageWallpaper extends WallpaperService {
	
	/**
	 * Set by Initialize each time an engine is created; it lives on the service, so preview and
	 * home-screen engines write the same field.
	 */
	ConnectionDetector cd;
	class ImageEngine extends Engine {
		private SharedPreferences prefs;
		private boolean visible = true;
		private Bitmap imageCurrent;
		private Bitmap imageNext;
		private Context context;
		/**
		 * Points at either the portrait or the landscape list, chosen by onSurfaceChanged; it
		 * stays null until then, so every imageList.get depends on that callback having run.
		 */
		private ArrayList<String> imageList;
		private ArrayList<String> imagePortraitList = new ArrayList<String>();
		private ArrayList<String> imageLandscapeList = new ArrayList<String>();

		/**
		 * Read by drawTransition: 1 fades, 2 brings the next image in from the right, 3 brings it
		 * in from the left, and any other value fades. A swipe overwrites it, and it is read again
		 * from preferences when the transition ends.
		 */
		private int TRANSITION;
		/**
		 * Milliseconds an image stays on screen before drawImage starts a transition; the "period"
		 * preference is in seconds, so "10" becomes 10000. A swipe sets it to 0 so the transition
		 * starts on the next frame.
		 */
		private int CHANGE_PERIOD;
		/**
		 * Time the current still phase began; drawImage resets it when a transition starts, so
		 * transitionTime counts from that moment.
		 */
		private long startDraw;

		private int soundCurrent;
		private boolean soundsLoaded;
		private SoundPool soundPool;
		/**
		 * Sample ids returned by SoundPool.load, one slot per R.raw field in the same order; a
		 * slot whose load threw stays 0.
		 */
		private int[] soundID;
		private Field[] fields;
		
		/**
		 * Index in imageList of the image being shown; the image after it, wrapping to 0, is the
		 * one preloaded into imageNext.
		 */
		private int next_id = 0;
		/**
		 * Launcher offset from 0 to 1, used only to pan the single wide image.
		 */
		private float xOffset;
		private int xPixelOffset;
		private int displayWidth;
		private int displayHeight;
		/**
		 * True during the still phase, when drawImage shows imageCurrent; false during a
		 * transition, when drawTransition blends in imageNext.
		 */
		private boolean drawImageCircle = true;
		/**
		 * X of the last ACTION_DOWN; ACTION_UP measures the swipe distance from it.
		 */
		private float mLastTouchX;
		private boolean moved = false;
		
		/**
		 * Milliseconds since the transition began, computed after each transition frame, so each
		 * frame uses the previous frame's value and the first frame uses 0.
		 */
		private long transitionTime = 0;
		/**
		 * Alpha added per millisecond during a fade.
		 */
		private float speedChange = 0.125f;
		/**
		 * Pixels moved per millisecond during a slide.
		 */
		private float speedSlideChange = 3f;
		private Random randomGenerator = new Random();
		private ArrayList<Sprite> sprites;
		
		private AsyncTask<Void, Void, Void> mRegisterTask;
		
		/**
		 * Every post of iteration runs draw on the thread that created this Handler, so drawing
		 * never overlaps itself.
		 */
		private final Handler handler = new Handler();

		private AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Manage call backs
		private final Runnable iteration = new Runnable() {
			public void run() {
				draw();
			}
		};
		
		/**
		 * Splits the root asset filenames into portrait and landscape lists by substring, with a
		 * name containing both words going to portrait and names with neither ignored. It then
		 * loads every R.raw resource into a SoundPool that plays one stream at a time.
		 */
		public ImageEngine(Context context) {
			super();
			this.context = context;

			prefs = PreferenceManager.getDefaultSharedPreferences(ImageWallpaper.this);
			// Integer.valueOf throws NumberFormatException if the stored preference is not
			// numeric.
			TRANSITION = Integer.valueOf(prefs.getString("transition", "1"));  // 1-fade, 2-slide_left, 3-slide_right
			CHANGE_PERIOD = Integer.valueOf(prefs.getString("period", "10")) * 1000; 

			// get volume level
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

			try {
				// get number files in assets
				String[] listFiles = this.context.getAssets().list("");
				
				for (int i = 0; i < listFiles.length; i++) {
					if (listFiles[i].contains("portrait")) {
						imagePortraitList.add(listFiles[i]);
					} else if (listFiles[i].contains("landscape")) {
						imageLandscapeList.add(listFiles[i]);
					}
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}

			startDraw = System.currentTimeMillis();
			setTouchEventsEnabled(true);

			// Load sounds
			soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
			// Sets soundsLoaded when the first sample finishes loading, whatever its status, so
			// taps may play before the other samples are ready.
			soundPool
					.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool,
								int sampleId, int status) {
							soundsLoaded = true;
						}
					});
			// Each public static int field of the generated R.raw class is a raw resource id;
			// getInt ignores its argument for static fields.
			fields = R.raw.class.getFields();
			soundID = new int[fields.length];

			for (int count = 0; count < fields.length; count++) {
				try {
					soundID[count] = soundPool.load(
							getApplicationContext(),
							fields[count].getInt(fields[count]), 1);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Registers the device with GCM when it has no registration id yet. If it has one but the
		 * server does not, it sends the id, the app name and the category on a background
		 * AsyncTask; the task is kept in mRegisterTask so onDestroy can cancel it.
		 */
		private void Initialize(){
			// pushes
			// Connection detector
			cd = new ConnectionDetector(getApplicationContext());
			
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(getApplicationContext());

			// Make sure the manifest was properly set
			GCMRegistrar.checkManifest(getApplicationContext());
	
			final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
			// An empty registration id means the device has not yet registered with GCM.
			if (regId.equals("")) {
				// Automatically registers application on startup.
				GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
			} else if (!GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
				// Device is registered with GCM but not on the server.
				// Try to register again, but not in the UI thread.
				// It's also necessary to cancel the thread onDestroy()
				mRegisterTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Register on our server and update the list of GCM Registration ID's in the server.
						ServerUtilities.register(getApplicationContext(),
										getResources().getString(R.string.name),
										getResources().getString(R.string.category),
										regId);
						return null;
					}
	
					@Override
					protected void onPostExecute(Void result) {
						// Clearing the reference lets onDestroy skip cancelling a task that has
						// already finished.
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
			// end of pushes
		}

		public void onCreate(SurfaceHolder surfaceHolder) {
			//pushes
			Initialize();
			// Starts the drawing loop; draw draws nothing until lockCanvas returns a canvas.
			handler.post(iteration);
		}

		public void onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			
			if (isVisible()) {
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// Half the display width, used as both the horizontal and the vertical
						// reach within which sprites react to a tap.
						int deltaX = displayWidth/2;
						// The sound zone is the central box from one third to 0.6 of each
						// dimension; on a 1080 px wide screen that is x from 360 to 648.
						if (event.getX() > displayWidth/3 && event.getX() < displayWidth*0.6 && event.getY() > displayHeight/3 && event.getY() < displayHeight*0.6){						
							
							if (prefs.getBoolean("sounds_enabled", true)){
								// get volume, max_volume store in preferences
								int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
								// The division is between integers before conversion: a level of
								// 55 gives 5.0, and with a stream maximum of 15 the next line
								// gives 5 * 15 / 100 = 0.75 for the SoundPool volume.
								float streamVolume = prefs.getInt("volume_level", 50) / 10;
								streamVolume = streamVolume * streamMaxVolume / 100;

								// start the sound
								if (soundsLoaded) {
									// Picks one sample uniformly from all loaded slots and plays
									// it once at normal rate.
									soundCurrent = soundPool.play(soundID[randomGenerator.nextInt(soundID.length)],
											streamVolume, streamVolume, 1, 0, 1f);
								}
							}
						}						
						
						moved = false;
						mLastTouchX = event.getX();
						
						// Each branch matches sprites whose centre lies within deltaX of the touch
						// in one quadrant (above-left, above-right, below-right, below-left) and
						// sets a temporary direction pointing away from the touch. A centre
						// exactly on the touch row or column matches none of them.
						if (sprites != null && sprites.size() > 0){
							for (Sprite sprite : sprites) {
								if (sprite.getXPosition()+sprite.getWidth()/2 > event.getX()-deltaX && sprite.getXPosition()+sprite.getWidth()/2 < event.getX() &&
									sprite.getYPosition()+sprite.getHeight()/2 > event.getY()-deltaX && sprite.getYPosition()+sprite.getHeight()/2 < event.getY()){
									sprite.setTempCounter(20);
									sprite.setTempYDirection(-1);
									sprite.setTempXDirection(-1);
								} else if (sprite.getXPosition()+sprite.getWidth()/2 < event.getX()+deltaX && sprite.getXPosition()+sprite.getWidth()/2 > event.getX() &&
											sprite.getYPosition()+sprite.getHeight()/2 > event.getY()-deltaX && sprite.getYPosition()+sprite.getHeight()/2 < event.getY()) {
									sprite.setTempCounter(20);
									sprite.setTempYDirection(-1);
									sprite.setTempXDirection(1);
								} else if (sprite.getXPosition()+sprite.getWidth()/2 < event.getX()+deltaX && sprite.getXPosition()+sprite.getWidth()/2 > event.getX() &&
										sprite.getYPosition()+sprite.getHeight()/2 < event.getY()+deltaX && sprite.getYPosition()+sprite.getHeight()/2 > event.getY()) {
									sprite.setTempCounter(20);
									sprite.setTempYDirection(1);
									sprite.setTempXDirection(1);
								} else if (sprite.getXPosition()+sprite.getWidth()/2 > event.getX()-deltaX && sprite.getXPosition()+sprite.getWidth()/2 < event.getX() &&
										sprite.getYPosition()+sprite.getHeight()/2 < event.getY()+deltaX && sprite.getYPosition()+sprite.getHeight()/2 > event.getY()) {
									sprite.setTempCounter(20);
									sprite.setTempYDirection(1);
									sprite.setTempXDirection(-1);
								}
							}
					}

						break;
					case MotionEvent.ACTION_UP: {
						// Swipes work only in cycling mode, when listNames is negative; a move
						// left of more than 100 px goes forward and a move right of more than 100
						// px goes back.
						if (Integer.valueOf(prefs.getString("listNames", "-1")) < 0
								&& !moved) {
							if (event.getX() - mLastTouchX < -100) {
								handler.removeCallbacks(iteration);
								int tmp_id = next_id + 1;
								// Folds the index after next_id into the list range by one wrap.
								// Negative adds the size, above the size subtracts it, and equal
								// to the size maps to 0.
								if (next_id < 0) {
									tmp_id = imageList.size() + next_id;
								} else if (next_id > imageList.size()) {
									tmp_id = next_id - imageList.size();
								} else if (tmp_id == imageList.size()) {
									tmp_id = 0;
								}
								imageNext = Drawables.getBitmap(
										this.context,
										imageList.get(tmp_id),
										displayWidth, displayHeight);
								// A forced right-side slide, with CHANGE_PERIOD 0 and the still
								// phase set, makes drawImage start the transition on the next
								// frame. Any transition in progress is dropped, and imageCurrent
								// is kept.
								TRANSITION = 2;
								moved = true;
								drawImageCircle = true;
								CHANGE_PERIOD = 0;
								handler.post(iteration);
							} else if (event.getX() - mLastTouchX > 100) {
								handler.removeCallbacks(iteration);
								// Steps back two so the image loaded, the one after next_id,
								// precedes the current one; the end of the transition steps
								// next_id on to it. With size 5 and next_id 1, this gives
								// 5 + (1 - 2) = 4, and image 0 is loaded.
								if (next_id - 2 < 0) {
									next_id = imageList.size() + (next_id - 2);
								} else {
									next_id = next_id - 2;
								}
								int tmp_id = next_id + 1;
								if (next_id < 0) {
									tmp_id = imageList.size() + next_id;
								} else if (next_id > imageList.size()) {
									tmp_id = next_id - imageList.size();
								} else if (tmp_id == imageList.size()) {
									tmp_id = 0;
								}
								imageNext = Drawables.getBitmap(
										this.context,
										imageList.get(tmp_id),
										displayWidth, displayHeight);
								// A forced left-side slide; when it ends, next_id steps forward
								// onto the image loaded here.
								TRANSITION = 3;
								moved = true;
								drawImageCircle = true;
								CHANGE_PERIOD = 0;
								handler.post(iteration);

							}
						}

						break;
					}
				}
			}
			super.onTouchEvent(event);
		}

		// Draw every 20 millis
		private void draw() {
			// Start time of this frame, used to work out how long to wait before the next one.
			long time = System.currentTimeMillis();
			SurfaceHolder holder = getSurfaceHolder();

			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					canvas.drawColor(Color.TRANSPARENT);

					// Slide image if is a landscape image (slide choices)
					if (Integer.valueOf(prefs.getString("listNames", "-1")) > -1) {
						canvas.drawBitmap(
								imageCurrent,
								-xOffset
										* (imageCurrent.getWidth() - displayWidth),
								0.0f, null);
					} else {
						// In the still phase it draws the current image and checks the period;
						// otherwise it draws one transition frame and, when that frame reports
						// completion, makes the next image current.
						if (!drawImageCircle) {
							if (drawTransition(canvas)) {
								transitionTime = 0;
								drawImageCircle = true;
								// Transition finished. The incoming image becomes current,
								// next_id advances to it with wrap to 0, and the following one is
								// preloaded.
								imageCurrent = imageNext;

								// set next id
								if (next_id + 1 == imageList.size()) {
									// Wraps to the first image after the last one.
									next_id = 0;
								} else {
									next_id++;
								}

								// set new image depends on next id
								int tmp_id = next_id + 1;
								if (next_id < 0) {
									tmp_id = imageList.size() + next_id;
								} else if (next_id > imageList.size()) {
									tmp_id = next_id - imageList.size();
								} else if (tmp_id == imageList.size()) {
									tmp_id = 0;
								}
								imageNext = Drawables.getBitmap(
										this.context,
										imageList.get(tmp_id),
										displayWidth, displayHeight);

								// Reading preferences again restores the user's transition and
								// period after a swipe has overridden them.
								TRANSITION = Integer.valueOf(prefs.getString(
										"transition", "1")); // 1-fade,
																// 2-slide_left,
																// 3-slide_right
								CHANGE_PERIOD = Integer.valueOf(prefs
										.getString("period", "10")) * 1000; // ms
							}
						} else {
							drawImage(canvas);
						}
					}

					if (sprites != null) {
						renderLayer(canvas);
					}
				}
			} finally {
				if (canvas != null) {
					try {
						holder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Waits whatever is left of 20 ms: a frame that took 8 ms waits 12 ms, and one that
			// took 25 ms is reposted at once.
			time = 20 - (System.currentTimeMillis() - time);
			if (time < 0) {
				time = 0;
			}

			// Remove all callbacks and post new one
			handler.removeCallbacks(iteration);
			// Removing first keeps at most one pending iteration, since touch, visibility and
			// surface callbacks also post it; while hidden, nothing is reposted and the loop
			// stops.
			if (isVisible()) {
				handler.postDelayed(iteration, time);
			}
		}

		private void renderLayer(Canvas canvas) {
			
			// A sprite that leaves the screen in the direction it is moving comes back at the
			// opposite edge, at a random coordinate on the other axis. Upward wrapping triggers
			// once the sprite's top passes 0, and leftward wrapping once the whole sprite is off
			// screen.
			for (Sprite sprite : sprites) {
				if (sprite.getYPosition() > displayHeight
						&& sprite.getYDirection() > 0) {
					sprite.setYPosition(-sprite.getHeight());
					sprite.setXPosition(randomGenerator.nextInt(displayWidth));
				} else if (sprite.getYPosition() < 0
						&& sprite.getYDirection() < 0) {
					sprite.setYPosition(displayHeight);
					sprite.setXPosition(randomGenerator.nextInt(displayWidth));
				}

				if (sprite.getXPosition() > displayWidth
						&& sprite.getXDirection() > 0) {
					sprite.setXPosition(-sprite.getWidth());
					sprite.setYPosition(randomGenerator.nextInt(displayHeight));
				} else if (sprite.getXPosition() < -sprite.getWidth()
						&& sprite.getXDirection() < 0) {
					sprite.setXPosition(displayWidth);
					sprite.setYPosition(randomGenerator.nextInt(displayHeight));
				}

				sprite.render(canvas, 0);
			}
		}
		
		private void addObjects() {
			
			// Rebuilds the list from scratch, so sprites from earlier calls are dropped.
			sprites = new ArrayList<Sprite>();

			for (int i = 0; i < Drawables.sprites.size(); i++) {
				if (prefs.getBoolean("animations_enabled", true)) {
				// Copies per sprite bitmap are animations_number * 10 / 100 in integer arithmetic:
				// the default 50 gives 5 and 9 gives 0.
				for (int j=0; j<prefs.getInt("animations_number", 50)*10/100; j++)
					sprites.add(
						new Sprite(getApplicationContext(), i, Drawables.sprites.get(i), getPoint(i), 0)
					);
				}
			}
		}
		
		/**
		 * Reads an "x/y" percentage pair for sprite id and offsets it from a base point,
		 * subtracting half of one frame's width (bitmap width over the frame count) and half the
		 * bitmap height. Preview centres on the full width; otherwise the base is a quarter of the
		 * width and x percentages scale half the width.
		 */
		private Point getPoint(int id){
			Point point;
			
			try {
				String positions[] = getResources().getStringArray(R.array.sprite_position)[id].split("/");
				if (isPreview()) {
					int percentX = Integer.valueOf(positions[0])*displayWidth/100;
					// With a 1080 px width, x 10 and a 300 px strip of 3 frames, this gives 540 +
					// 108 - 50 = 598.
					int pointX = displayWidth/2+percentX - Drawables.sprites.get(id).getWidth()/Integer.valueOf(getApplicationContext().getResources().getStringArray(R.array.sprite_frames)[id])/2;
					int percentY = Integer.valueOf(positions[1])*displayHeight/100;
					int pointY = displayHeight/2+percentY - Drawables.sprites.get(id).getHeight()/2;
					point = new Point(pointX, pointY);
				} else {
					int percentX = Integer.valueOf(positions[0])*(displayWidth/2)/100;
					int pointX = displayWidth/4+percentX - Drawables.sprites.get(id).getWidth()/Integer.valueOf(getApplicationContext().getResources().getStringArray(R.array.sprite_frames)[id])/2;
					int percentY = Integer.valueOf(positions[1])*displayHeight/100;
					int pointY = displayHeight/2+percentY - Drawables.sprites.get(id).getHeight()/2;
					point = new Point(pointX, pointY);
				}
			} catch (Exception e) {
				// Any failure, such as a missing array entry, a bad number or a zero frame count,
				// falls back to a random point on screen.
				point = new Point(randomGenerator.nextInt(displayWidth), randomGenerator.nextInt(displayHeight));
			}
			
			return point;
		}

		/**
		 * On becoming visible it re-reads preferences, reloads the current and next bitmaps and
		 * rebuilds the sprites, so settings changes take effect; this needs the size and list set
		 * by onSurfaceChanged. On hiding it removes the pending frame.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				
				prefs = PreferenceManager.getDefaultSharedPreferences(ImageWallpaper.this);
				TRANSITION = Integer.valueOf(prefs.getString("transition", "1")); // 1-fade, 2-slide_left, 3-slide_right
				
				// Set first image depends on chooses from settings
				if (Integer.valueOf(prefs.getString("listNames", "-1")) > -1) {
					// The listNames value indexes the landscape list directly and is loaded at
					// double width for panning.
					imageCurrent = Drawables.getBitmap(this.context, imageLandscapeList.get(Integer.valueOf(prefs.getString("listNames", "-1"))), displayWidth*2, displayHeight);
				} else {
					imageCurrent = Drawables.getBitmap(getApplicationContext(), imageList.get(next_id), displayWidth, displayHeight);
					imageNext = Drawables.getBitmap(
							this.context,
							imageList.get(next_id + 1 == imageList
									.size() ? 0 : next_id + 1),
									displayWidth, displayHeight);
				}
				
				// start animations
				if (prefs.getBoolean("animations_enabled", true)) {
					// Drawables.sprites is static, so its bitmaps are built once, at the first
					// size seen, and shared by every engine.
					if (Drawables.sprites == null) {
						Drawables.InitializeBitmaps(getApplicationContext(), displayHeight, displayWidth);
					}
					addObjects();					
				} else {
					if (sprites != null) {
						sprites.clear();
					}
				}
 
				// Change image on main thread
				handler.post(iteration);
			} else {
				handler.removeCallbacks(iteration);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			displayWidth = width;
			displayHeight = height;

			// A square surface counts as landscape.
			if (width < height) {
				imageList = imagePortraitList;
			} else {
				imageList = imageLandscapeList;
			}
			
			prefs = PreferenceManager.getDefaultSharedPreferences(ImageWallpaper.this);
			TRANSITION = Integer.valueOf(prefs.getString("transition", "1")); // 1-fade, 2-slide_left, 3-slide_right
			
			// Set first image depends on chooses from settings
			if (Integer.valueOf(prefs.getString("listNames", "-1")) > -1) {
				imageCurrent = Drawables.getBitmap(this.context, imageLandscapeList.get(Integer.valueOf(prefs.getString("listNames", "-1"))), displayWidth*2, displayHeight);
			} else {
				imageCurrent = Drawables.getBitmap(getApplicationContext(), imageList.get(next_id), displayWidth, displayHeight);
				imageNext = Drawables.getBitmap(
						this.context,
						imageList.get(next_id + 1 == imageList
								.size() ? 0 : next_id + 1),
								displayWidth, displayHeight);
			}
			
			// start animations
			if (prefs.getBoolean("animations_enabled", true)) {
				if (Drawables.sprites == null) {					
					Drawables.InitializeBitmaps(getApplicationContext(), displayHeight, displayWidth);					
				}
				addObjects();					
			} else {
				if (sprites != null) {
					sprites.clear();
				}
			}
			
			// Change image on main thread
			handler.post(iteration);

			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			this.xPixelOffset = xPixelOffset;
			this.xOffset = xOffset;
		}

		@Override
		public void onDestroy() {
			// After release the pool can no longer play, so no sound can be played after this.
			soundPool.stop(soundCurrent);
			soundPool.release();
			System.gc();

			handler.removeCallbacks(iteration);
			if (mRegisterTask != null) {
				mRegisterTask.cancel(true);
			}
			// Only the non-preview engine calls GCMRegistrar.onDestroy.
			if (!isPreview()){
				GCMRegistrar.onDestroy(getApplicationContext());
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Removing the pending frame ends the loop, since draw is only reposted from a run
			// that is already scheduled or from a later callback.
			this.visible = false;
			handler.removeCallbacks(iteration);
		}

		// Draw single image
		private void drawImage(Canvas canvas) {
			// Drawn at the origin without scaling, so the bitmap must already be at display size.
			canvas.drawBitmap(imageCurrent, 0, 0, null);
			long time = System.currentTimeMillis();
			// When the period has passed, resetting startDraw and clearing the still phase makes
			// the next frame the first transition frame, with transitionTime 0.
			if (time - startDraw > CHANGE_PERIOD) {
				startDraw = time;
				drawImageCircle = false;
			}
		}

		// Checks what type of transition was selected by user
		private boolean drawTransition(Canvas canvas) {
			// Case 2 calls the method that brings the next image in from the right, and case 3 the
			// one that brings it in from the left; transitionTime is updated only after the frame
			// is drawn.
			boolean stop = false;

			switch (TRANSITION) {
			case 1:
				stop = drawFadeTransition(canvas);
				break;
			case 2:
				stop = drawRightSlideTransition(canvas);
				break;
			case 3:
				stop = drawLeftSlideTransition(canvas);
				break;
			default:
				stop = drawFadeTransition(canvas);
			}

			// animation time is the time since the transition started
			transitionTime = System.currentTimeMillis() - startDraw;
			return stop;
		}

		// Draw fade transition
		private boolean drawFadeTransition(Canvas canvas) {
			// At 0.125, alpha reaches 255 about 2040 ms after the transition started.
			int alpha = (int) Math.ceil(transitionTime * speedChange);

			// Because alpha comes from the previous frame's time, completion is reported on the
			// first frame after the clamp takes effect.
			if (alpha > 255)
				alpha = 255;

			// Draw old (now) picture
			Paint paintCurrent = new Paint();
			paintCurrent.setAlpha(255 - alpha);
			// Draw new (next) picture
			Paint paintNext = new Paint();
			paintNext.setAlpha(alpha);

			canvas.drawBitmap(imageCurrent, 0, 0, paintCurrent);
			canvas.drawBitmap(imageNext, 0, 0, paintNext);

			// Completion is signalled only when the next image is fully opaque.
			return alpha == 255;
		}

		// Draw slide transition, next picture comes in from the right
		private boolean drawRightSlideTransition(Canvas canvas) {
			// At 3 px per ms, a 1080 px wide display completes 360 ms after the transition started.
			int x = (int) Math.ceil(transitionTime * speedSlideChange);

			// Clamping makes x == displayWidth reachable, so the slide can report that it has
			// finished.
			if (x > displayWidth)
				x = displayWidth;

			// Draw old (now) picture
			canvas.drawBitmap(imageCurrent, 0, 0, null);
			// Draw new (next) picture
			canvas.drawBitmap(imageNext, displayWidth - x, 0, null);

			// At x = 0 the next image sits just past the right edge; at displayWidth it covers the
			// screen.
			return x == displayWidth;
		}

		// Draw slide transition, next picture comes in from the left
		private boolean drawLeftSlideTransition(Canvas canvas) {
			// Mirrors the right slide: the next image is drawn at x - displayWidth, so it starts
			// just past the left edge.
			int x = (int) Math.ceil(transitionTime * speedSlideChange);

			if (x > displayWidth)
				x = displayWidth;

			// Draw old (now) picture
			canvas.drawBitmap(imageCurrent, 0, 0, null);
			// Draw new (next) picture
			canvas.drawBitmap(imageNext, -displayWidth + x, 0, null);

			return x == displayWidth;
		}
	}

	/**
	 * Each request gets a new engine, so the preview and the installed wallpaper have separate
	 * image and sound state but share cd and the static sprite bitmaps.
	 */
	@Override
	public Engine onCreateEngine() {
		return new ImageEngine(this);
	}
}
