package com.pz.xingfutao.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.utils.FileUtil;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.widget.XFToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Volley wrapper shared by the whole app: one request queue whose disk cache lives in
 * <externalPath>/volley, and an ImageLoader backed by a memory cache. Listeners run on the main
 * thread. The error listener may be null (failures then have no listener); when it is a fragment
 * that is no longer attached, neither listener is called, because listeners use getActivity().
 */
public class NetworkHandler {

	private static final String TAG = "NetworkHandler";

	// 10MB for json and images together
	private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;

	private static NetworkHandler instance;

	private Context context;
	private RequestQueue queue;
	private Cache diskCache;
	private LruCache<String, Bitmap> memoryCache;
	private ImageLoader imageLoader;

	// The load still running for each ImageView, so a recycled list row shows only the image of
	// the last url asked for it.
	private final WeakHashMap<ImageView, ImageLoader.ImageContainer> imageLoads = new WeakHashMap<ImageView, ImageLoader.ImageContainer>();

	public static synchronized NetworkHandler getInstance(Context context) {
		// The first caller fixes the context; later calls return the same instance whatever
		// context they pass.
		if (instance == null) {
			// Fragments may call this while detached (getActivity() is null).
			instance = new NetworkHandler(context != null ? context.getApplicationContext() : XFApplication.getInstance());
		}
		return instance;
	}

	private NetworkHandler(Context context) {
		this.context = context;

		// XFApplication.getAvailableSpace runs StatFs on this directory, so it must exist.
		File cacheDir = new File(FileUtil.getExternalPath(context), "volley");
		cacheDir.mkdirs();
		diskCache = new DiskBasedCache(cacheDir, DISK_CACHE_SIZE);
		queue = new RequestQueue(diskCache, new BasicNetwork(new HurlStack()));
		// Starts the cache thread and network dispatchers; nothing here stops the queue, so it
		// runs for the life of the process.
		queue.start();

		// An eighth of the heap limit for decoded bitmaps.
		int memoryCacheSize = (int) (XFApplication.getInstance().getRuntimeMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts bytes, so the limit above is in bytes too. With a 64 MB heap limit the
				// cache holds 8 MB, which is four 1024×512 ARGB_8888 bitmaps of 2 MB each.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				// Volley's key here also encodes the requested size and scale type, so one url can
				// be cached at several sizes.
				return memoryCache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				memoryCache.put(url, bitmap);
			}
		});
	}

	/*********************************** json ********************************************/

	public void stringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		queue.add(new XFStringRequest(method, url, listener, errorListener));
	}

	public void stringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String tag) {
		Request<String> request = new XFStringRequest(method, url, listener, errorListener);
		// The tag lets all requests sharing it be cancelled together through the queue.
		request.setTag(tag);
		queue.add(request);
	}

	/**
	 * skipCache true: the answer is neither served from nor stored in the disk cache, for pages
	 * that must always be fresh (post detail with its counts, PostDetailFragment).
	 */
	public void stringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, boolean skipCache) {
		Request<String> request = new XFStringRequest(method, url, listener, errorListener);
		request.setShouldCache(!skipCache);
		queue.add(request);
	}

	public void addToStringQueue(int method, String url, Response.ErrorListener errorListener, Response.Listener<String> listener) {
		// Same as stringRequest, with the two listeners in the opposite argument order.
		queue.add(new XFStringRequest(method, url, listener, errorListener));
	}

	public void addToStringQueue(int method, String url, Response.ErrorListener errorListener, Response.Listener<String> listener, String tag) {
		Request<String> request = new XFStringRequest(method, url, listener, errorListener);
		request.setTag(tag);
		queue.add(request);
	}

	/**
	 * POST with params sent as a form body (UTF-8).
	 */
	public void addToStringWithPost(String url, final Map<String, String> params, Response.ErrorListener errorListener, Response.Listener<String> listener) {
		queue.add(new XFStringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				// Volley encodes this map as an application/x-www-form-urlencoded body; a null or
				// empty map sends no body.
				return params;
			}
		});
	}

	/*********************************** image ********************************************/

	public void imageRequest(String url, ImageView imageView) {
		imageRequest(url, imageView, 0);
	}

	/**
	 * defaultRes is shown while loading and on failure; 0 = none.
	 */
	public void imageRequest(String url, ImageView imageView, int defaultRes) {
		imageRequest(url, imageView, defaultRes, defaultRes, null, 0, 0);
	}

	/**
	 * loadingRes / errorRes: 0 = none. scaleType null = CENTER_INSIDE. maxWidth / maxHeight 0 =
	 * full size.
	 */
	public void imageRequest(String url, ImageView imageView, int loadingRes, int errorRes, ImageView.ScaleType scaleType, int maxWidth, int maxHeight) {
		// A recycled view drops the load it was waiting for.
		ImageLoader.ImageContainer previous = imageLoads.remove(imageView);
		if (previous != null) {
			previous.cancelRequest();
		}
		// An empty url leaves the old bitmap on screen when errorRes is 0, since the view is not
		// cleared.
		if (url == null || url.length() == 0) {
			if (errorRes != 0) {
				imageView.setImageResource(errorRes);
			}
			return;
		}

		ViewImageListener listener = new ViewImageListener(imageView, loadingRes, errorRes);
		ImageLoader.ImageContainer container = imageLoader.get(url, listener, maxWidth, maxHeight,
				scaleType != null ? scaleType : ImageView.ScaleType.CENTER_INSIDE);
		// A bitmap from the memory cache has already been set.
		if (container.getBitmap() == null) {
			// Set only after get returns. The immediate callback inside get runs before this,
			// which is why onResponse lets immediate calls through.
			listener.container = container;
			imageLoads.put(imageView, container);
		}
	}

	private class ViewImageListener implements ImageLoader.ImageListener {

		private ImageView imageView;
		private int loadingRes;
		private int errorRes;
		private ImageLoader.ImageContainer container;

		ViewImageListener(ImageView imageView, int loadingRes, int errorRes) {
			this.imageView = imageView;
			this.loadingRes = loadingRes;
			this.errorRes = errorRes;
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// Immediate answers come from inside imageRequest; later ones only count while this is
			// still the view's current load.
			if (!isImmediate && imageLoads.get(imageView) != container) {
				return;
			}
			if (response.getBitmap() != null) {
				// Finished loads leave the map, so the next imageRequest on this view has nothing
				// to cancel.
				imageLoads.remove(imageView);
				imageView.setImageBitmap(response.getBitmap());
			} else if (loadingRes != 0) {
				imageView.setImageResource(loadingRes);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failure of a load that has since been replaced leaves the view untouched.
			if (imageLoads.get(imageView) != container) {
				return;
			}
			imageLoads.remove(imageView);
			if (errorRes != 0) {
				imageView.setImageResource(errorRes);
			}
		}
	}

	/**
	 * Saves the image at url to <externalPath>/Pictures and tells the user where it went.
	 */
	public void downImage(String url) {
		final File dir = new File(FileUtil.getExternalPath(context), Environment.DIRECTORY_PICTURES);
		// The file name is the last path segment without its query: ".../a/b.png?x=1" gives
		// "b.png". A url ending in "/" gives the current millis plus ".jpg", and "photo" becomes
		// "photo.jpg".
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.indexOf('?') >= 0) {
			name = name.substring(0, name.indexOf('?'));
		}
		if (name.length() == 0) {
			name = String.valueOf(System.currentTimeMillis());
		}
		if (name.indexOf('.') < 0) {
			name += ".jpg";
		}
		// An existing file of the same name is overwritten.
		final File file = new File(dir, name);

		queue.add(new Request<File>(Request.Method.GET, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				XFToast.showTextShort("图片保存失败");
			}
		}) {
			// Runs on a network thread, so the file is written off the main thread.
			@Override
			protected Response<File> parseNetworkResponse(NetworkResponse response) {
				try {
					dir.mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(response.data);
					} finally {
						out.close();
					}
					return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
				} catch (IOException e) {
					PLog.e(TAG, e.toString());
					return Response.error(new VolleyError(e));
				}
			}

			@Override
			protected void deliverResponse(File response) {
				// Delivered on the main thread, where the toast can be shown.
				XFToast.showTextShort("图片已保存到" + response.getPath());
			}
		});
	}

	/*********************************** cache ********************************************/

	/**
	 * Clears the decoded bitmaps in memory; withDisk also clears the disk cache (json included).
	 */
	public void wipeImageCache(boolean withDisk) {
		// The disk cache is shared, so withDisk also drops cached json, and wipeJsonCache drops
		// cached images; memory holds only bitmaps.
		memoryCache.evictAll();
		if (withDisk) {
			queue.add(new ClearCacheRequest(diskCache, null));
		}
	}

	/**
	 * Clears the disk cache on the cache thread.
	 */
	public void wipeJsonCache() {
		queue.add(new ClearCacheRequest(diskCache, null));
	}

	/** The app's servers answer Chinese text in UTF-8, whatever charset their headers name. */
	static Response<String> utf8(NetworkResponse response) {
		return Response.success(new String(response.data, StandardCharsets.UTF_8),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * String request decoded as UTF-8 whatever charset the server names; answers for a fragment
	 * that has left its activity are dropped.
	 */
	private static class XFStringRequest extends StringRequest {

		public XFStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(method, url, listener, errorListener);
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			return utf8(response);
		}

		@Override
		protected void deliverResponse(String response) {
			if (isDetached()) {
				return;
			}
			super.deliverResponse(response);
		}

		@Override
		public void deliverError(VolleyError error) {
			if (isDetached()) {
				return;
			}
			super.deliverError(error);
		}

		private boolean isDetached() {
			// Only the error listener is checked. With a null error listener, or one that is not a
			// fragment, answers are always delivered.
			Response.ErrorListener errorListener = getErrorListener();
			return errorListener instanceof Fragment && !((Fragment) errorListener).isAdded();
		}
	}
}
