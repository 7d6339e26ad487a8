/*
 * Runs a live wallpaper engine for the tests without a wallpaper manager. The constructor points
 * HTTP at a local GcmServer, installs the push-service package and creates the engine. It then
 * wires the engine's surface to the screen bitmap, sets the private fields a running engine has,
 * calls onCreate, onSurfaceChanged and onVisibilityChanged in that order, and answers any
 * registration request. Afterwards step, run and until advance the main looper in 20 ms slices,
 * rgb samples the bitmap, touch and push feed input, and get and set reach private fields by name.
 */
package com.quaretro.panterasoundslivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import gcmserver.GcmServer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, as Android plays it for a live wallpaper: it gives the engine a surface over a
 * bitmap, starts it in a device's order, and plays the device's push service and the app's server.
 */
public class WallpaperHost {
	/**
	 * The id handed to the app on registration; PushTest compares the server's device list against
	 * it.
	 */
	public static final String REG_ID = "run-registration-id";
	public final Application app = RuntimeEnvironment.getApplication();
	public final GcmServer server;
	public final WallpaperService.Engine engine;
	public final Bitmap screen;
	/**
	 * True only if the first service started during construction was a REGISTER request; it is
	 * false when an id was already stored.
	 */
	public boolean askedForId;

	public WallpaperHost(int width, int height) throws Exception {
		server = new GcmServer();
		// These JVM-wide properties send every http URL through the local server's port, so
		// ServerUtilities' posts land on GcmServer whatever host SERVER_URL names. Each new host
		// repoints them at its own server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// GCMRegistrar.checkDevice looks for this package, so installing it lets registration
		// proceed.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);

		engine = Robolectric.buildService(ImageWallpaper.class).create().get().onCreateEngine();
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Unsafe.allocateInstance creates the wrapper without running any constructor, so all of
		// its fields stay unset before it is stored in mIWallpaperEngine.
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object wrapper = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null),
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		set(engine, "mIWallpaperEngine", wrapper);
		BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		// Every lock returns a new Canvas over the same bitmap, so each frame draws straight into
		// screen, the dirty rect is ignored and posting has nothing to do.
		holder.mSurface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		};
		set(holder, "mSurfaceFrame", new Rect(0, 0, width, height));
		set(engine, "mDrawingAllowed", true);
		set(engine, "mVisible", true);
		set(engine, "mReportedVisible", true);

		// The device's audio system reports each sound loaded
		for (Field sound : R.raw.class.getFields()) {
			// soundPool already exists after onCreateEngine, so its loads can be reported before
			// onCreate; every field of R.raw is taken as a sound id.
			shadowOf((SoundPool) get(engine, "soundPool")).notifyResourceLoaded(sound.getInt(null), true);
		}
		// The order follows a device's; registration starts somewhere in these calls, because its
		// request is checked right after.
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		// getNextStartedService takes the oldest started intent, so only the first service started
		// is checked.
		Intent register = shadowOf(app).getNextStartedService();
		askedForId = register != null && "com.google.android.c2dm.intent.REGISTER".equals(register.getAction());
		if (askedForId) {
			// Answering with REG_ID runs GCMIntentService, which stores the id and posts it to
			// GcmServer, so the device is on the server before the constructor returns.
			push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", REG_ID));
		}
	}

	// The device's push service broadcasts an intent, and Android starts the service it leads to.
	// Robolectric keeps neither the receiver's category nor its permission from the manifest.
	public void push(Intent intent) {
		// setPackage keeps the broadcast inside this app, and idling runs the receiver, which
		// starts GCMIntentService. The started intent is then taken and handled synchronously
		// here.
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
	}

	public void step() {
		// Each step moves the looper clock 20 ms ahead and runs whatever became due, such as the
		// engine's next frame.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	public void run(long millis) {
		// The bound is wall-clock time, so how many 20 ms steps run depends on the machine's
		// speed.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			step();
		}
	}

	// Steps until done, for a minute at most
	public void until(BooleanSupplier done) {
		// At least one step always runs before done is asked, and a timeout throws AssertionError
		// instead of returning.
		long end = System.currentTimeMillis() + 60000;
		do {
			step();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		} while (!done.getAsBoolean());
	}

	public int rgb(int x, int y) {
		// Alpha is masked off, so results compare directly with 0xRRGGBB constants such as
		// GalleryTest's.
		return screen.getPixel(x, y) & 0xffffff;
	}

	public static SharedPreferences.Editor settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	public void touch(int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static Object get(Object owner, String name) {
		try {
			// Reflective failures become AssertionError, so a renamed field fails the test at
			// once.
			return field(owner, name).get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(owner, value);
	}

	private static Field field(Object owner, String name) throws NoSuchFieldException {
		// Walks from the runtime class up through its superclasses, so the first declaration found
		// wins, even one in a subclass. The loop ends only by returning, or by rethrowing once a
		// class without a superclass also lacks the field.
		for (Class<?> type = owner.getClass();; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}
}
