// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: where a shown bitmap came
// from (this stand-in keeps no cache, so always from its uri).
package com.lidroid.xutils.bitmap.callback;

/**
 * Only URI; xUtils also has MEMORY_CACHE and DISC_CACHE.
 */
public enum BitmapLoadFrom {
	URI
}
