/*
 * Walks the cache folder depth first, so each directory is emptied before its own delete.
 */
package talvimex.sip.utils;

import android.content.Context;

import java.io.File;

/**
 * Empties the application's cache folder.
 */
public class MyCacheManager {

	/** Deletes everything under ctx.getCacheDir(); the folder itself stays. */
	public static void clearCache(Context ctx) {
		deleteChildren(ctx.getCacheDir());
	}

	private static void deleteChildren(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteChildren(f);
			// A failed delete is ignored and the walk goes on.
			f.delete();
		}
	}
}
