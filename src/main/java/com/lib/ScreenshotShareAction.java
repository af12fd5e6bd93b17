/*
 * Captures a view as a PNG and offers it to other apps. test draws the view over a white
 * background into a bitmap the view's size, writes it to a file in a subdirectory of the cache
 * dir, and gets a content URI from FileProvider. It then starts a chooser for an intent carrying
 * that URI. Any failure along the way shows an alert with the error message instead. test returns
 * false on each path that returns.
 */
package com.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public final class ScreenshotShareAction implements Predicate {
	public View view;
	public final ResultViewFactory owner;

	@Override
	public boolean test() {
		Context activity = UiUtils.getCurrentActivity();

		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// The white fill gives transparent areas of the view a solid backdrop in the image.
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(0.0f, 0.0f, (float) bitmap.getWidth(),
				(float) bitmap.getHeight(), paint);
		view.draw(canvas);

		Uri contentUri;
		try {
			File cacheDir = activity.getCacheDir();
			if (cacheDir == null) {
				UiUtils.showAlert(BuildInfo.decodeString(""), StringResources
						.format(TouchState.decodeString(""), new Object[0]));
				return false;
			}

			String dirPath = cacheDir.getPath() + File.separator
					+ BuildInfo.decodeString("");
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			} else if (!dir.isDirectory()) {
				dir.delete();
				dir.mkdirs();
			}

			File file = new File(dir, TouchState.decodeString(""));
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 is passed, though PNG compression is lossless and ignores it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			contentUri = FileProvider.getUriForFile(activity, "", file);
		} catch (Exception e) {
			UiUtils.showAlert(BuildInfo.decodeString(""), StringResources
					.format(TouchState.decodeString(""), new Object[] { e.getMessage() }));
			return false;
		}

		try {
			Intent intent = new Intent(BuildInfo.decodeString(""));
			intent.setType(TouchState.decodeString(""));
			intent.putExtra(BuildInfo.decodeString(""), contentUri);
			intent.addFlags(1);
			activity.startActivity(Intent.createChooser(intent, StringResources
					.format(TouchState.decodeString(""), new Object[0])));
			return false;
		} catch (Exception e) {
			UiUtils.showAlert(BuildInfo.decodeString(""), StringResources
					.format(TouchState.decodeString(""), new Object[] { e.getMessage() }));
			return false;
		}
	}

	public ScreenshotShareAction(ResultViewFactory resultViewFactory, View view) {
		owner = resultViewFactory;
		this.view = view;
	}
}
