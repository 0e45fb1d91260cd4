/*
 * Loads contact photos into views, with results cached and the work done on a background thread.
 * requestPhoto first tries the cache in photoCache. On a miss it records the view and photo id in
 * pendingViews and queues at most one MESSAGE_REQUEST_LOADING. handleMessage starts
 * PhotoLoaderThread lazily and asks it for a batch. The loader fills photoCache and posts
 * MESSAGE_PHOTOS_LOADED back, and the pending views are then retried. initialize must run before
 * getInstance returns non-null, on a thread with a Looper because the Handler binds to it. release
 * ends the thread and the instance.
 */
package com.prisavik.android.app.quickcontact.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import com.prisavik.android.app.quickcontact.data.holder.ImageCacheEntry;
import com.prisavik.android.app.quickcontact.view.ContactPhotoView;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class ContactPhotoManager implements Handler.Callback
{

  private static final int MESSAGE_REQUEST_LOADING = 1;

  /**
   * Package-visible so PhotoLoaderThread can post it back through handler.
   */
  static final int MESSAGE_PHOTOS_LOADED = 2;

  static final String[] EMPTY_ARRAY = new String[0];

  /**
   * Read by the loader by position: index 0 is the data row id, index 1 is the photo blob.
   */
  final String projection[] = { Data._ID, Photo.PHOTO };

  /**
   * Keys are Long photo ids and values are ImageCacheEntry. The loader thread reads these entries
   * and replaces them.
   */
  final ConcurrentHashMap photoCache = new ConcurrentHashMap();

  /**
   * Maps each waiting view to the Long photo id it last asked for. A newer request for the same
   * view overwrites the older one.
   */
  final ConcurrentHashMap pendingViews = new ConcurrentHashMap();

  /**
   * Set by release; the loader checks it before writing into the cache.
   */
  boolean released;

  private PhotoLoaderThread loaderThread;

  final Handler handler;

  /**
   * Makes sure at most one loading request sits in the handler queue.
   */
  private boolean requestPending;

  private static ContactPhotoManager instance;

  private Context context;

  private ContactPhotoManager(Context context)
  {
    this.context = context;
    handler = new Handler(this);
  }

  /**
   * Returns null before initialize and after release.
   */
  public static final ContactPhotoManager getInstance()
  {
    return instance;
  }

  public static final ContactPhotoManager initialize(Context context)
  {
    if (instance == null)
    {
      instance = new ContactPhotoManager(context);
    }
    else
    {
      // A repeated initialize keeps the caches and pending views. It only swaps the context, whose
      // resolver is used the next time a loader thread is created.
      instance.context = context;
    }

    return instance;
  }

  /**
   * Returns true when the view now shows its final result: the photo, or the default for an id
   * already known to have none. Returns false when a load is still needed. Example: state 2 with a
   * null imageRef shows the default and returns true. State 2 whose soft reference was cleared
   * drops the reference, resets the entry to 0 and returns false.
   */
  private boolean tryShowCached(ContactPhotoView photoView, long photoId)
  {
    ImageCacheEntry cacheEntry = (ImageCacheEntry) photoCache.get(photoId);
    if (cacheEntry == null)
    {
      cacheEntry = new ImageCacheEntry();
      photoCache.put(photoId, cacheEntry);
    }
    else
    {
      if (cacheEntry.state == 2)
      {
        if (cacheEntry.imageRef == null)
        {
          photoView.resetToDefault();
          return true;
        }

        Bitmap image = (Bitmap) cacheEntry.imageRef.get();

        if (image != null)
        {
          photoView.setPhoto(image, photoId);
          return true;
        }

        // The SoftReference was cleared under memory pressure, so the photo has to be loaded
        // again.
        cacheEntry.imageRef = null;
      }
    }

    photoView.resetToDefault();
    // Any entry that is not a usable loaded result, including one in state 1, is marked requested
    // (0) so the loader will claim it.
    cacheEntry.state = 0;
    return false;
  }

  private void scheduleLoad()
  {
    if (!requestPending)
    {
      requestPending = true;
      handler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
    }
  }

  public final void requestPhoto(ContactPhotoView photoView, long photoId)
  {
    // A non-positive id means the contact has no photo, so any earlier pending request for the
    // view is dropped.
    if (photoId <= 0)
    {
      photoView.resetToDefault();
      pendingViews.remove(photoView);
    }
    else if (photoView.photoId == photoId)
    {
      // do not reload the latest request
      pendingViews.remove(photoView);
    }
    else if (tryShowCached(photoView, photoId))
    {
      pendingViews.remove(photoView);
    }
    else
    {
      // After release the view is still recorded, but no load is scheduled.
      pendingViews.put(photoView, photoId);
      if (!released)
      {
        scheduleLoad();
      }
    }
  }

  public final void release()
  {
    // Set first so a loader batch already running stops writing results into the cache.
    released = true;

    if (loaderThread != null)
    {
      loaderThread.quit();
      loaderThread = null;
    }

    clear();

    // A later initialize then builds a fresh manager.
    instance = null;
  }

  public final void clear()
  {
    pendingViews.clear();
    photoCache.clear();
  }

  @Override
  public final boolean handleMessage(Message msg)
  {
    switch (msg.what)
    {
      case MESSAGE_REQUEST_LOADING:
      {
        // Cleared before anything else so scheduleLoad can queue another round while this one
        // runs.
        requestPending = false;
        if (!released)
        {
          if (loaderThread == null)
          {
            // Created on the first load request, using the resolver of the context current at that
            // moment.
            loaderThread = new PhotoLoaderThread(this, context.getContentResolver());
            loaderThread.start();
          }

          loaderThread.requestLoad();
        }
        return true;
      }
      case MESSAGE_PHOTOS_LOADED:
      {
        if (released)
        {
          return true;
        }

        // Show the photos that were just loaded for the pending views.
        for (Iterator it = pendingViews.keySet().iterator(); it.hasNext();)
        {
          ContactPhotoView photoView = (ContactPhotoView) it.next();
          Long photoId = (Long) pendingViews.get(photoView);
          // An entry still at state 0 or 1 returns false, so its view stays pending.
          if (tryShowCached(photoView, photoId))
          {
            // the requested photo was shown, so this request is done
            it.remove();
          }
        }

        // Views that are still waiting, for example ones requested after the loader collected its
        // batch, start another round.
        if (!pendingViews.isEmpty())
        {
          scheduleLoad();
        }

        return true;
      }
    }

    // Message codes other than the two above are not handled here.
    return false;
  }

}
