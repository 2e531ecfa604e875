/*
 * Loads bitmaps from the app's assets on a background thread and returns them as drawables,
 * keeping decoded bitmaps in a soft-reference cache keyed by asset path. load() answers cache hits
 * at once; otherwise it queues a request and starts a worker thread if none is running. The worker
 * drains the queue, decodes and caches each asset, and posts the callback to the handler. The
 * request list and the thread field are shared and guarded by the ImageLoader lock.
 */
package com.mivorio.dev623845.app691156;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageLoader {
	protected interface BitmapCache {
		public Bitmap get(String key);
		public void put(String key, Bitmap bitmap);
		public boolean contains(String key);
	}

	/**
	 * Bitmaps are held through soft references, so the garbage collector may clear them under
	 * memory pressure; a key can then still be contained while get returns null, which is why
	 * callers check both.
	 */
	protected static final class SoftBitmapCache implements BitmapCache {
		private final HashMap<String, SoftReference<Bitmap>> entries = new HashMap<>();

		public SoftBitmapCache() {
		}

		@Override
		public final synchronized Bitmap get(String key) {
			return this.entries.get(key).get();
		}

		@Override
		public final synchronized void put(String key, Bitmap bitmap) {
			this.entries.put(key, new SoftReference<Bitmap>(bitmap));
		}

		@Override
		public final synchronized boolean contains(String key) {
			return this.entries.containsKey(key);
		}
	}

	public static interface LoadCallback {
		public void onBitmapLoaded(BitmapDrawable drawable);
	}

	/**
	 * One queued load: the asset path and the callback to notify, which may be null.
	 */
	final class LoadRequest {
		final String url;
		final LoadCallback callback;

		public LoadRequest(String url, LoadCallback callback) {
			this.url = url;
			this.callback = callback;
		}
	}

	final class LoadWorker
	implements Runnable {
		private LoadWorker() {
		}

		@Override
		public final void run() {
			synchronized (this) {
				while (true) {
					final LoadRequest request;
					synchronized (ImageLoader.this) {
						// Stopping and leaving a new thread for load() to start happen under load()'s
						// lock, so a request queued meanwhile is not left in the list.
						if (pendingRequests.size() == 0) {
							thread = new Thread(worker);
							break;
						}
						request = pendingRequests.remove(0);
					}
					if (request == null) break;
					// A cache hit still goes through the handler so the callback runs on the
					// handler's thread rather than the worker; the bitmap is read again there
					// because it may have been cleared meanwhile.
					if (cache.contains(request.url) && cache.get(request.url) != null) {
						uiHandler.post(new Runnable() {
							@Override
							public final void run() {
								if (request.callback != null) {
									final Bitmap bitmap = cache.get(request.url);
									if (bitmap != null) {
										request.callback.onBitmapLoaded(new BitmapDrawable(bitmap));
									}
								}
							}
						});
						continue;
					}

					// The context is held weakly; once it has been collected, requests are dropped
					// without a callback.
					Context context = (contextRef != null) ? contextRef.get() : null;
					if (context != null) {
						try {
							InputStream inputStream = context.getResources().getAssets().open(request.url);

							try {
								// The value from getLongerSide is used as both maximum width and
								// height, so 1920 bounds each side at 1920; zero or less leaves
								// the bound unset.
								if (!BitmapDecoder.hasBound()) {
									int longerSide = DisplayUtils.getLongerSide(context);
									if (longerSide > 0) {
										BitmapDecoder.maxHeight = longerSide;
										BitmapDecoder.maxWidth = longerSide;
									}
								}

								Bitmap bitmap = BitmapDecoder.decode(inputStream, BitmapDecoder.getMaxWidth(), BitmapDecoder.getMaxHeight());
								if (bitmap != null) {
									cache.put(request.url, bitmap);
									final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);

									uiHandler.post(new Runnable() {
										@Override
										public final void run() {
										if (request.callback != null)
											request.callback.onBitmapLoaded(drawable);
										}
									});
								}
							}
							finally {
								inputStream.close();
							}
						} catch (IOException ex) {
							// assets that cannot be read are skipped
						}
					}
				}
			}
		}
	}


	private static final String TAG = "com.mivorio.dev623845.app691156.y";
	/**
	 * Handler() binds to the Looper of the constructing thread, so the loader must be created on a
	 * thread with a Looper, and callbacks run there.
	 */
	private final Handler uiHandler = new Handler();
	private final LoadWorker worker = new LoadWorker();
	private final ArrayList<LoadRequest> pendingRequests;
	private WeakReference<Context> contextRef = null;
	final BitmapCache cache;
	private Thread thread = new Thread(worker);
	

	private ImageLoader(BitmapCache cache, Context context) {
		this.cache = cache;
		this.pendingRequests = new ArrayList<>();
		contextRef = new WeakReference<Context>(context);
	}

	public static ImageLoader create(Context context) {
		return new ImageLoader(new SoftBitmapCache(), context);
	}

	public final synchronized BitmapDrawable load(String url, LoadCallback loadCallback) {
		if (this.cache.contains(url)) {
			Bitmap bitmap = this.cache.get(url);
			if (bitmap != null) {
				return new BitmapDrawable(bitmap);
			}
		}
		LoadRequest loadRequest = new LoadRequest(url, loadCallback);
		this.pendingRequests.add(loadRequest);
		// A Thread can be started only once. A running worker will pick up the new request from
		// its loop, and a stopping one has left a new thread in its place.
		if (this.thread.getState() != Thread.State.NEW) {
			if (this.thread.getState() != Thread.State.TERMINATED) return null;
			
			this.thread = new Thread(this.worker);
		}
		this.thread.start();
		return null;
	}
}
