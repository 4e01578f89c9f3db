/*
 * Draws an Android live wallpaper: a background bitmap that shifts sideways with the launcher's
 * page offset, with sprites from the static SpriteList drawn over it and advanced one step per
 * frame. The engine reads its choices from the default shared preferences when it is created. It
 * loads the background and symbol image once the surface exists, and rebuilds its paints and
 * respawns every sprite each time it becomes visible. Frames run on a handler loop in which
 * drawFrame reposts itself 1 ms later while the wallpaper is visible. Touches write a touch point
 * and a paused flag into SpriteList, and the surface size is copied into ScreenInfo, so both share
 * state with this engine.
 */
package galsavio.love_photos_live_wallpaper;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import galsavio.love_photos_live_wallpaper.physics.ScreenInfo;
import galsavio.love_photos_live_wallpaper.physics.SpriteList;
import galsavio.love_photos_live_wallpaper.sprites.FallingSprite;
import galsavio.love_photos_live_wallpaper.sprites.LeafSprite;

public class LeafFallingService extends WallpaperService {

	/**
	 * Holds the engine last created by onCreateEngine; onDestroy clears it.
	 */
	private LeafEngine engine;
	private int primaryColor, secondaryColor; // Stores the user's primary and secondary custom colors

	/**
	 * Set by loadSymbols and read by spawnLeaves for the love sprites. It stays null when the
	 * symbol choice is not "0" to "4", and being static it is shared by every engine of this
	 * service.
	 */
	public static Bitmap loveImage;
	/**
	 * Rebuilt on every visibility change from primaryColor and secondaryColor, then handed to new
	 * sprites by spawnLeaves, so a color change shows only after the wallpaper is hidden and shown
	 * again.
	 */
	public static Paint primaryPaint, secondaryPaint;


	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public Engine onCreateEngine() {
		engine = new LeafEngine();
		return engine;
	}

	@Override
	public void onDestroy() {
		engine = null;
		super.onDestroy();
	}

	
	private class LeafEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener, GestureDetector.OnGestureListener {
		private Bitmap background;
		/**
		 * Canvas height read in onSurfaceCreated; loadBackground stretches the background to it,
		 * so it must be set before the first loadBackground call.
		 */
		private int bgHeight;
		private boolean showImageOne, showImageTwo;
		private GestureDetector gestureDetector;
		/**
		 * Sprites per group; 20 holds only until applyQuantity runs in onSurfaceCreated and sets
		 * 40, 70 or 100.
		 */
		private int particleCount = 20;

		// When we get a new surface, we store the width and height of the new surface.
		private int surfaceWidth = -1;
		private int surfaceHeight = -1;
		
		// Since a live wallpaper can be either shown or hidden, we use this boolean to keep track.
		private boolean visible = true;
		/**
		 * Display size taken in the constructor; computeScale sizes the background from it and
		 * drawBackground shifts by its width.
		 */
		private final int displayWidth, displayHeight;
		private String backgroundChoice, symbolChoice, shapeChoice, quantityChoice;
		SharedPreferences settingsPrefs, imagePrefs;
		String imagePath, imagePath1;
		/**
		 * Horizontal wallpaper offset from onOffsetsChanged; drawBackground moves the image left
		 * by displayWidth times this, e.g. 0.5 on a 1080 px display shifts it 540 px.
		 */
		float parallaxOffset;
		boolean loveEnabled;


		/**
		 * Message 0 draws one frame, sent from onSurfaceCreated; that frame then keeps the loop
		 * going through drawLoop.
		 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case 0:
						try {
							drawFrame();
						}catch(NullPointerException e){
							drawFrame();
						}
						break;
				}
			}
		};
				
		/**
		 * Runnable for the frame loop; drawFrame removes and reposts it, so one callback is
		 * pending at a time.
		 */
		private final Runnable drawLoop = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		
		LeafEngine() {
		    final DisplayMetrics metrics = getResources().getDisplayMetrics();
		    displayWidth = metrics.widthPixels;
		    displayHeight = metrics.heightPixels;
			// Starts the loop before any surface exists. If no canvas is available yet,
			// drawBackground throws, the catch prints it, and since visible starts true the frame
			// keeps reposting until a surface is ready.
			handler.post(drawLoop);
		}

		/**
		 * Clears SpriteList and refills it from the current flags, so every call resets all
		 * positions. Size is the shorter surface side over 200, at least 2, plus a random extra up
		 * to twice that: on 1080x1920, 1080/200 = 5 gives sizes from 5 to just under 15. Before
		 * onSurfaceChanged the size is -1, which gives size 2 and every position 0.
		 */
		private void spawnLeaves(){
			SpriteList.reset();

			int size = Math.min(surfaceWidth,surfaceHeight)/200;
			if(size < 2){
				size = 2;
			}
			System.out.println("pat "+imagePath);
			Bitmap customImage = null;
			try {
				customImage = BitmapFactory.decodeFile(imagePath);
			}catch(Exception e){
				e.printStackTrace();
			}


			// Love sprites use loveImage and are added on top of any image groups.
			if(loveEnabled){
				for(int i = 0; i < particleCount; ++i){
					LeafSprite newLeaf = new LeafSprite(getApplicationContext(), loveImage);
					newLeaf.x = (int)(Math.random()*surfaceWidth);
					newLeaf.y = (int)(Math.random()*surfaceHeight);
					newLeaf.velocityX = 0;
					newLeaf.velocityY = 0;
					newLeaf.size = size+(float)(Math.random()*2*size);
					SpriteList.addSprite(newLeaf);
				}
			}



			// Image One alone adds particleCount sprites; with showImageTwo also set, these come
			// in addition to the split below.
			if (showImageOne) {

				for (int i = 0; i < particleCount; ++i) {
					LeafSprite newLeaf = new LeafSprite(getApplicationContext(), shapeChoice, customImage, primaryPaint);
					newLeaf.x = (int) (Math.random() * surfaceWidth);
					newLeaf.y = (int) (Math.random() * surfaceHeight);
					newLeaf.velocityX = 0;
					newLeaf.velocityY = 0;
					newLeaf.size = size + (float) (Math.random() * 2 * size);
					SpriteList.addSprite(newLeaf);
				}
			}


			Bitmap customImageTwo = null;
			try {
				customImageTwo = BitmapFactory.decodeFile(imagePath1);
			}catch(Exception e){
				e.printStackTrace();
			}

			// Integer math splits the count: 70*3/5 = 42 Image One sprites and 28 Image Two; 20
			// gives 12 and 8.
			if(showImageTwo){
				// Create three fifths Image One shapes and two fifths Image Two shapes
				for(int i=0; i<particleCount*3/5; ++i){
					// Image One
					LeafSprite newLeaf = new LeafSprite(getApplicationContext(), shapeChoice, customImage, primaryPaint);
					newLeaf.x = (int)(Math.random()*surfaceWidth);
					newLeaf.y = (int)(Math.random()*surfaceHeight);
					newLeaf.velocityX = 0;
					newLeaf.velocityY = 0;
					newLeaf.size = size+(float)(Math.random()*2*size);
					SpriteList.addSprite(newLeaf);
				}
				for(int i=particleCount*3/5; i<particleCount; ++i){
					// Image Two
					LeafSprite newLeaf = new LeafSprite(getApplicationContext(), shapeChoice, customImageTwo, secondaryPaint);
					newLeaf.x = (int)(Math.random()*surfaceWidth);
					newLeaf.y = (int)(Math.random()*surfaceHeight);
					newLeaf.velocityX = 0;
					newLeaf.velocityY = 0;
					newLeaf.size = size+(float)(Math.random()*2*size);
					SpriteList.addSprite(newLeaf);
				}
			}
			
			// Central mass in the middle of the surface
			FallingSprite ball = new FallingSprite();
			// The mass goes in through addMass, apart from the sprites, and drawFrame draws it in
			// its own pass.
			ball.mass = 10.0f;
			ball.x = surfaceWidth/2;
			ball.y = surfaceHeight/2;
			ball.size = 5;
			ball.velocityX = 0;
			ball.velocityY = 0;
			SpriteList.addMass(ball);
		}

		/**
		 * The save/restore pair keeps the translation off the sprites drawn after it. computeScale
		 * makes the bitmap about twice the display width, so an offset of 1 shifts it by one
		 * display width and still leaves a display width of image on screen.
		 */
		private void drawBackground(Canvas canvas){
            canvas.save();
            canvas.translate(-displayWidth * parallaxOffset, 0);
            canvas.drawBitmap(background, 0, 0, null);
            canvas.restore();
		}

		// Loads the chosen background bitmap
		private void loadBackground(String newBackgroundChoice) {
			// The old bitmap is recycled before decoding, so both are not held at once; a choice
			// outside "0" to "7" leaves background null.
			Bitmap temp = null;
			if (background != null && !background.isRecycled()) {
				background.recycle();
				background = null;
			}

			switch (newBackgroundChoice) {
				case "0":

					temp = decodeScaled(getResources(), R.drawable.bg_1);
					break;

				case "1":

					temp = decodeScaled(getResources(), R.drawable.bg_2);
					break;

				case "2":

					temp = decodeScaled(getResources(), R.drawable.bg_3);
					break;

				case "3":
					temp = decodeScaled(getResources(), R.drawable.bg_4);
					break;

				case "4":

					temp = decodeScaled(getResources(), R.drawable.bg_5);
					break;

				case "5":

					temp = decodeScaled(getResources(), R.drawable.bg_6);
					break;

				case "6":
					temp = decodeScaled(getResources(), R.drawable.bg_7);
					break;

				case "7":
					temp = decodeScaled(getResources(), R.drawable.bg_8);
					break;
				default:
					break;
			}

			if (temp != null) {
				// Keeps the scaled width but stretches the height to the canvas height: 2160x4320
				// becomes 2160x1920 when bgHeight is 1920.
				background = Bitmap.createScaledBitmap(temp, temp.getWidth(), bgHeight, true);
			}
		}
		
		// Leaf Animation
		private void drawFrame() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try{
				canvas = holder.lockCanvas();
			    SpriteList.update();
				drawBackground(canvas);
				for( FallingSprite mass : SpriteList.masses ) {
					if(!mass.hidden){
						mass.draw(canvas);
					}
				}
				for(LeafSprite leaf : SpriteList.sprites) {
					if(!leaf.hidden){
						leaf.draw(canvas);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// A frame that failed after the lock still unlocks, so the next lock succeeds.
				if (canvas != null) holder.unlockCanvasAndPost(canvas);
			}
		// Dropping any pending drawLoop before reposting merges loops started from the
		// constructor, onVisibilityChanged and message 0 into one, which repeats every 1 ms only
		// while visible.
		handler.removeCallbacks(drawLoop);
			if (visible) {
				handler.postDelayed(drawLoop, 1);
			}
		}

		private void loadSymbols(String newSymbolChoice) {
			// Cleared first, so an unknown choice leaves no symbol image; a new image reaches the
			// sprites only when spawnLeaves next runs.
			loveImage = null;
			switch (newSymbolChoice) {
				case "0":
					loveImage = BitmapFactory.decodeResource(getResources(), R.drawable.love_1);
					break;

				case "1":
					loveImage = BitmapFactory.decodeResource(getResources(), R.drawable.love_2);
					break;

				case "2":
					loveImage = BitmapFactory.decodeResource(getResources(), R.drawable.love_3);
					break;

				case "3":
					loveImage = BitmapFactory.decodeResource(getResources(), R.drawable.love_4);
					break;

				case "4":
					loveImage = BitmapFactory.decodeResource(getResources(), R.drawable.love_5);
					break;
				default:
					break;
			}
		}

		// Converts shape choice in preferences to a shape string
		private void applyShapes(String newShapeChoice) {
			// Passes "0" to "4" through and turns anything else into "5", e.g. "7" becomes "5".
			// onSharedPreferenceChanged stores the raw value first, and this then replaces it.
			switch(newShapeChoice) {
				case "0":
					shapeChoice = "0";
					break;
					
				case "1":
					shapeChoice = "1";
					break;
				
				case "2":
					shapeChoice = "2";
					break;
				
				case "3":
					shapeChoice = "3";
					break;
				
				case "4":
					shapeChoice = "4";
					break;
				
				default:
					shapeChoice = "5";
					break;
			}
		}
		
		private void applyQuantity(String newQuantityChoice) {
			// Maps "0" to 40, "1" to 70 and anything else to 100; the default "1" from onCreate
			// gives 70. The new count is used at the next spawnLeaves.
			switch(newQuantityChoice) {
				case "0":
					particleCount = 40;
					break;

				case "1":
					particleCount = 70;
					break;

				default:
					particleCount = 100;
					break;
			}
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			settingsPrefs = PreferenceManager.getDefaultSharedPreferences(LeafFallingService.this);
			settingsPrefs.registerOnSharedPreferenceChangeListener(this);

			// The engine is its own gesture listener; its callbacks only return fixed values, so
			// the touch handling lives in onTouchEvent.
			gestureDetector = new GestureDetector(this);

			loveEnabled = settingsPrefs.getBoolean("love",true);
			imagePrefs = PreferenceManager.getDefaultSharedPreferences(LeafFallingService.this);
			imagePath = imagePrefs.getString("img_path", null);
			imagePath1 = imagePrefs.getString("img_path1", null);
			backgroundChoice = settingsPrefs.getString("background", "0");
			symbolChoice = settingsPrefs.getString("symbols", "0");
			shapeChoice = settingsPrefs.getString("shapes", "3");
			quantityChoice = settingsPrefs.getString("quantity", "1");
			primaryColor = imagePrefs.getInt("color", Color.BLACK);
			secondaryColor = imagePrefs.getInt("color1", Color.BLACK);
			showImageOne = settingsPrefs.getBoolean("i1", false);
			showImageTwo = settingsPrefs.getBoolean("i2", false);

			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			// Drops a pending first-frame message and detaches from preference changes.
			handler.removeMessages(0);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LeafFallingService.this);
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}

		@Override
		public boolean onDown(MotionEvent arg0) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

	    @Override
	    public void onLongPress(MotionEvent e) {
	    }

	    @Override
	    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
	        super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
	        // Only stored; the next frame applies it in drawBackground.
	        parallaxOffset = xOffset;
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	        return false;
	    }

		// If something has been changed from the settings page, then this is called
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Background and symbols reload at once. Shapes and quantity take effect at the next
			// spawnLeaves and colors at the next visibility change; keys such as "img_path", "i1",
			// "i2" and "love" fall to default and are re-read in onVisibilityChanged.
			switch(key) {
				case "background":
					backgroundChoice = sharedPreferences.getString(key, "0");
					loadBackground(backgroundChoice);
					break;

				case "symbols":
					symbolChoice = sharedPreferences.getString(key, "0");
					loadSymbols(symbolChoice);
					break;

				case "shapes":
					shapeChoice = sharedPreferences.getString(key, "3");
					applyShapes(shapeChoice);
					break;

				case "quantity":
					quantityChoice = sharedPreferences.getString(key, "1");
					applyQuantity(quantityChoice);
					break;

				case "color":
					primaryColor = sharedPreferences.getInt(key, Color.BLACK);
					break;

				case "color1":
					secondaryColor = sharedPreferences.getInt(key, Color.BLACK);
					break;

				default:
				break;
			}
		}

		@Override
	    public void onShowPress(MotionEvent e) {
	    }

	    @Override
	    public boolean onSingleTapUp(MotionEvent e) {
	        return false;
	    }

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			surfaceWidth = width;
			surfaceHeight = height;

			// The same size goes into ScreenInfo's static fields, shared with the physics package.
			ScreenInfo.screenWidth = width;
			ScreenInfo.screenHeight = height;
			
			super.onSurfaceChanged(holder, format, width, height);
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		try {
			// Locks the canvas only to read the height that loadBackground needs, then unlocks it
			// before message 0 draws the first frame. If the lock yields no canvas, getHeight
			// throws, the catch prints it and nothing is loaded.
			Canvas c = holder.lockCanvas();
			bgHeight = c.getHeight();
			loadBackground(backgroundChoice);
			loadSymbols(symbolChoice);
			applyShapes(shapeChoice);
			applyQuantity(quantityChoice);
			holder.unlockCanvasAndPost(c);
			handler.sendEmptyMessage(0);
		}catch(Exception e){
			e.printStackTrace();
		}
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
		// Clearing visible and removing drawLoop stops drawFrame from reposting against a
		// destroyed surface; the background is recycled and loads again on the next
		// onSurfaceCreated.
		handler.removeMessages(0);
			if (background != null) {
				background.recycle();
				background = null;
			}
			super.onSurfaceDestroyed(holder);
			visible = false;
			handler.removeCallbacks(drawLoop);
		}

		private float downX;
		private float downY;
		@Override
		public void onTouchEvent(MotionEvent event) {

			super.onTouchEvent(event);
			
			int actionCode = event.getAction();


		// Down sets the touch point with mass 50 and pauses SpriteList. Move updates the point,
		// and up or a cancelled gesture resumes.
		if(actionCode == MotionEvent.ACTION_MOVE ) {
				SpriteList.touchX = event.getX();
				SpriteList.touchY = event.getY();
				SpriteList.paused = true;
			}else if(actionCode ==  MotionEvent.ACTION_DOWN){
				downX = event.getX();
				downY = event.getY();
					SpriteList.touchX = downX;
					SpriteList.touchY = downY;
					SpriteList.touchMass = 50;
				SpriteList.paused = true;
		}else if(actionCode ==  MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL){

				SpriteList.paused = false;
		}
			// Every event still reaches the gesture detector after SpriteList is updated.
			this.gestureDetector.onTouchEvent(event);
			
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Paints are rebuilt on each call, shown or hidden, as 8 px strokes in the current
			// colors. When shown, image paths and flags are re-read and every sprite respawns, so
			// positions reset each time the wallpaper comes back. When hidden, the pending frame
			// is dropped and drawFrame stops reposting.
			this.visible = visible;

			primaryPaint = new Paint();
			primaryPaint.setXfermode(null);
			primaryPaint.setStyle(Paint.Style.STROKE);
			primaryPaint.setColor(primaryColor);
			primaryPaint.setStrokeWidth(8);

			secondaryPaint = new Paint();
			secondaryPaint.setXfermode(null);
			secondaryPaint.setStyle(Paint.Style.STROKE);
			secondaryPaint.setColor(secondaryColor);
			secondaryPaint.setStrokeWidth(8);

			if (visible) {
				imagePrefs = PreferenceManager.getDefaultSharedPreferences(LeafFallingService.this);
				settingsPrefs = PreferenceManager.getDefaultSharedPreferences(LeafFallingService.this);
				imagePath = imagePrefs.getString("img_path", null);
				imagePath1 = imagePrefs.getString("img_path1", null);
				showImageOne = settingsPrefs.getBoolean("i1", false);
				showImageTwo = settingsPrefs.getBoolean("i2", false);
				loveEnabled = imagePrefs.getBoolean("love",true);
				spawnLeaves();
				handler.post(drawLoop);
			} else {
				handler.removeCallbacks(drawLoop);
			}
		}
		
	    /**
	     * Matches the height to the display height, then widens the scale if the result is under
	     * twice the display width. On a 1080x1920 display a 1000x2000 image gets 1920/2000 = 0.96,
	     * but 960 < 2160, so the scale becomes 2160/1000 = 2.16.
	     */
	    float computeScale(final BitmapFactory.Options opts, final int width, final int height)
	    {
	        float scale = (float) displayHeight / (float) height;
	        if (scale * width < (displayWidth * 2)) {
	            scale = (float) (displayWidth * 2) / (float) width;
	        }
	        return scale;
	    }

		Bitmap decodeScaled(Resources res, int item){
		    final BitmapFactory.Options options = new BitmapFactory.Options();

		    // The bounds-only pass reads the size without allocating pixels, so the scale can be
		    // chosen first; the full bitmap is decoded afterwards and resized by
		    // createScaledBitmap.
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeResource(res, item, options);

		    final int sourceHeight = options.outHeight;
		    final int sourceWidth = options.outWidth;

		    final float scale = computeScale(options, sourceWidth, sourceHeight);
		    // With the 2.16 scale above, 1000x2000 becomes 2160x4320; fractions are truncated by
		    // the int casts.
		    final int width = (int) (sourceWidth * scale);
		    final int height = (int) (sourceHeight * scale);

		    final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		    decodeOptions.inDither = false;
		    decodeOptions.inPurgeable = true;
		    decodeOptions.inInputShareable = true;

		    Bitmap bitmap = BitmapFactory.decodeResource(res, item, decodeOptions);
	    	// On OutOfMemoryError this waits 500 ms and tries again, three times at most, then
	    	// returns null and the caller keeps no background.
	    	for (int attempt = 0; attempt < 3; attempt++) {
			    try {
			        return Bitmap.createScaledBitmap(bitmap, width, height, false);
			    }catch (OutOfMemoryError e) {
			        try {
			            Thread.sleep(500);
			        } catch (InterruptedException e1) {
			            e.printStackTrace();
			        }
			    }
			}
			return null;
		}
	}
}
