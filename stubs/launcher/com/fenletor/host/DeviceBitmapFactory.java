package com.fenletor.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmapFactory;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's image decoder in the launcher's graphics mode (NATIVE), as a tablet's: decoding a
 * file that does not exist gives null and leaves no file behind, where Robolectric's native
 * decoder leaves an empty one. Other files go to the real decoder. Registered with @Config on the
 * launcher and on the tests that run in that mode.
 */
@Implements(value = BitmapFactory.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class DeviceBitmapFactory extends ShadowNativeBitmapFactory {

	@Implementation
	protected static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
		if (pathName == null || !new File(pathName).isFile())
			return null;
		return reflector(Decoder.class).decodeFile(pathName, opts);
	}

	@ForType(BitmapFactory.class)
	interface Decoder {
		@Static
		@Direct
		Bitmap decodeFile(String pathName, BitmapFactory.Options opts);
	}
}
