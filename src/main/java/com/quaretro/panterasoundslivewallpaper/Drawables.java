/*
 * Decodes assets into bitmaps: a static list of sprites sized relative to the screen height, and
 * background images cropped to fill a target area. InitializeBitmaps walks every asset whose name
 * contains "sprite" in the order the asset listing returns them, pairing each with the same
 * position in the sprite_size and sprite_frames string arrays. The shared bitmapOptions is used
 * only to read image bounds, while the stream field is reused by both methods.
 */
package com.quaretro.panterasoundslivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Drawables {
	
	public static ArrayList<Bitmap> sprites;
	private static InputStream is;
	private static BitmapFactory.Options options = new BitmapFactory.Options();
	private static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	
	public static void InitializeBitmaps(Context context, int height, int width) {
		options.inPurgeable = true;
		// With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without producing
		// pixels.
		bitmapOptions.inJustDecodeBounds = true;
        sprites = new ArrayList<Bitmap>();
		try
		{
			String [] assetNames = context.getAssets().list("");
			int i = 0;
			int sizeInd = 0;
			for(i = 0; i < assetNames.length; i++)
			{
				if(assetNames[i].contains("sprite")) {
					is = context.getAssets().open(assetNames[i]);
					if(assetNames[i].contains("blank_stub")) {
						sprites.add(BitmapFactory.decodeStream(is, null, options));
						// Blank stubs are added unscaled but still use up one position in the size
						// and frame arrays.
						sizeInd++;
					}
					else {
						BitmapFactory.decodeStream(is, null, bitmapOptions);
						is.reset();
						// Size is a percentage of the screen height that the sprite's height
						// takes.
						int size = Integer.parseInt(context.getResources().getStringArray(R.array.sprite_size)[sizeInd]);
						int frames = Integer.parseInt(context.getResources().getStringArray(R.array.sprite_frames)[sizeInd]);
						int j = 0;
						// Shrink the width until it divides evenly into the frame count
						for(j = 0; j < 101; j++) {
							// Example: height 1000, size 20 and a 600x200 image give a width of
							// 600; with 7 frames, j=5 gives 595, which divides into 85-pixel
							// frames, so the sprite becomes 595x200. With more than 101 frames, no
							// j may fit and no bitmap is added.
							if(isInt((double)(height * size / 100 * bitmapOptions.outWidth / bitmapOptions.outHeight - j) / frames)) {
								sprites.add(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is, null, options), height * size / 100 * bitmapOptions.outWidth / bitmapOptions.outHeight - j, height * size / 100, true));
								break;
							}
						}
						sizeInd++;
					}
					is.close();
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	public static Bitmap getBitmap(Context context, String path, int width, int height) {
		bitmapOptions.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			is = context.getAssets().open(path);
			BitmapFactory.decodeStream(is, null, bitmapOptions);
			is.reset();
			bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		// Example: a 1080x1920 target and a 1000x1000 image take the else branch, scale to
		// 1920x1920, then crop 1080 wide starting at x=420.
		float windowRatio = (float)width/height;
		float imageRatio = (float) bitmapOptions.outWidth / bitmapOptions.outHeight;
		// Scale to cover the target area, then crop the centre
		if(windowRatio>imageRatio)
			return Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, width, (int)(width/imageRatio), true), 0, (int)(width/imageRatio-height)/2, width, height);
		else
			return Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, (int)(height*imageRatio), height, true), (int)(height*imageRatio-width)/2, 0, width, height);
	}
	private static boolean isInt (double value) {
	    return (int)value - value == 0;
	} 
}
