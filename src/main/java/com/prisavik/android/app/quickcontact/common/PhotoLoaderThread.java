/*
 * Loads one batch of contact photos per message on its own looper thread. It claims the manager's
 * pending photo ids whose cache entries are at state 0 and moves them to state 1. It queries them
 * together from the contacts Data table and decodes each blob into a softly held Bitmap inside a
 * new state-2 entry. Ids with no matching row get state-2 entries with no image. It then posts
 * MESSAGE_PHOTOS_LOADED so the manager retries its views. The shared state is the manager's
 * photoCache, pendingViews and released flag.
 */
package com.prisavik.android.app.quickcontact.common;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;

import com.prisavik.android.app.quickcontact.data.holder.ImageCacheEntry;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Background thread that loads contact photos in batches. The cache entry state runs 0 (requested), 1
 * (being loaded), 2 (loaded; a null imageRef means no photo).
 */
final class PhotoLoaderThread extends HandlerThread implements Handler.Callback {
  private ContactPhotoManager manager;

  private ContentResolver resolver;

  private Handler handler;

  /**
   * Reused for every batch and reset before each query is built.
   */
  private final StringBuilder selection = new StringBuilder();

  /**
   * Long ids claimed in this batch. Ids are removed as their rows arrive, so the ones left have no
   * photo row.
   */
  private final ArrayList pendingPhotoIds = new ArrayList(5);

  /**
   * String forms of the same ids in the same order, used as the selection arguments.
   */
  private final ArrayList pendingKeys = new ArrayList(5);

  public PhotoLoaderThread(ContactPhotoManager manager, ContentResolver resolver) {
    super("ContactPhotoLoader");

    this.manager = manager;
    this.resolver = resolver;
  }

  /**
   * Call this only after start(): getLooper waits for the thread's looper, and the Handler is
   * created on the first request.
   */
  public final void requestLoad() {
    if (handler == null) {
      handler = new Handler(getLooper(), this);
    }
    // The message code is ignored; every message runs one batch.
    handler.sendEmptyMessage(0);
  }

  @Override
  public final boolean handleMessage(Message msg) {
    // collect the requested photos that are not loaded yet and mark them as loading
    pendingPhotoIds.clear();
    pendingKeys.clear();
    for (Iterator it = manager.pendingViews.values().iterator(); it.hasNext();) {
      Long photoId = (Long) it.next();
      ImageCacheEntry cacheEntry = (ImageCacheEntry) manager.photoCache.get(photoId);

      // Only state-0 entries are claimed. An id shared by several views is queued once, because
      // the second view sees state 1.
      if (cacheEntry != null && cacheEntry.state == 0) {
        cacheEntry.state = 1;
        pendingPhotoIds.add(photoId);
        pendingKeys.add(photoId.toString());
      }
    }

    int photoIdsSize = pendingPhotoIds.size();
    if (photoIdsSize != 0) {
      // For example, three ids build "_id IN(?,?,?)".
      selection.setLength(0);
      selection.append("_id IN(");

      for (int i = 0; i < photoIdsSize; i++) {
        if (i != 0) {
          selection.append(',');
        }
        selection.append('?');
      }

      selection.append(')');

      Cursor photoCursor = null;
      try {
        // EMPTY_ARRAY only sets the element type, so toArray returns a String[].
        photoCursor = resolver.query(ContactsContract.Data.CONTENT_URI, manager.projection, selection.toString(),
            (String[]) pendingKeys.toArray(ContactPhotoManager.EMPTY_ARRAY), null);

        if (photoCursor != null) {
          while (photoCursor.moveToNext()) {
            Long photoId = photoCursor.getLong(0);
            byte[] photoBytes = photoCursor.getBlob(1);
            // After release nothing more is written to the cache, but the cursor is still drained.
            if (!manager.released) {
              // A fresh entry replaces the claimed one instead of the claimed one being changed in
              // place.
              ImageCacheEntry cacheEntry = new ImageCacheEntry();
              cacheEntry.state = 2;
              // A null blob leaves imageRef null, which the manager shows as the default image.
              if (photoBytes != null) {
                try {
                  Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, null);
                  cacheEntry.imageRef = new SoftReference(photo);
                }
                catch (OutOfMemoryError memoryError) {
                  // just keep the image as blank
                }
              }

              manager.photoCache.put(photoId, cacheEntry);
            }

            // photoId is a Long, so remove(Object) deletes that id value rather than an index.
            pendingPhotoIds.remove(photoId);
          }

        }

      }
      finally {
        if (photoCursor != null) {
          photoCursor.close();
        }
      }

      // Remaining photos will have no photo data
      int remainingPhotoIdsSize = pendingPhotoIds.size();
      for (int i = 0; i < remainingPhotoIdsSize; i++) {
        if (manager.released) {
          continue;
        }

        ImageCacheEntry cacheEntry = new ImageCacheEntry();
        cacheEntry.state = 2;
        // Without this entry the id would stay at state 1 and never be claimed again.
        manager.photoCache.put(pendingPhotoIds.get(i), cacheEntry);
      }
    }

    // Sent even when nothing was claimed, so the manager rechecks its pending views.
    manager.handler.sendEmptyMessage(ContactPhotoManager.MESSAGE_PHOTOS_LOADED);

    return true;
  }

}
