/*
 * Runs one background thread that serves note resource requests from a shared queue. Callers add
 * requests at the front under the queue's lock and notify; the thread takes requests from the
 * front, downloads a file if it is missing, and then invokes the request's callback on that
 * thread. Image requests also scale the file to the note image height, while download requests
 * only ensure the file exists. stop() clears the running flag and wakes the thread so it returns
 * instead of waiting.
 */
package com.pelrofen.camcard.cardinfo;

import android.content.Context;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.util.NoteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

public class NoteResLoader implements Runnable {

  public interface OnImageReadyCallback {
    public void onImageReady();
  }

  public interface OnFinishCallback {
    public void onFinish();
  }
  /**
   * requestType is 1 for an image request and 2 for a plain download, set by the constructor that
   * was used; run() dispatches on it.
   */
  public static class LoadRequest {
    String filePath = null;
    String resourceId = null;
    OnImageReadyCallback imageCallback = null;
    OnFinishCallback doneCallback = null;
    int requestType = 0;

    public LoadRequest(String filePath, String resourceId, OnImageReadyCallback callback) {
      this.filePath = filePath;
      this.resourceId = resourceId;
      this.imageCallback = callback;
      requestType = 1;
    }

    public LoadRequest(String filePath, OnFinishCallback callback) {
      this.filePath = filePath;
      this.doneCallback = callback;
      requestType = 2;
    }
  }

  int maxQueueSize = 10;
  Context context;
  Thread loaderThread;
  boolean running = true;
  LinkedList<LoadRequest> requestQueue;

  public NoteResLoader(Context context) {
    this.context = context;
    requestQueue = new LinkedList<LoadRequest>();
    loaderThread = new Thread(this, "NoteResLoader");
    loaderThread.start();
  }

  public void stop() {
    running = false;
    synchronized (requestQueue) {
      requestQueue.notify();
    }
  }

  @Override
  public void run() {
    // Because requests are added and taken at the front, the newest request is served first.
    while (running) {
      LoadRequest request;
      synchronized (requestQueue) {
        if (requestQueue.size() <= 0) {
          try {
            requestQueue.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        // When woken by stop(), the thread returns before taking a request, and any queued
        // requests are left unserved.
        if (!running) {
          return;
        }
        request = requestQueue.removeFirst();
      }

      if (request.requestType == 1) {
        File file = new File(request.filePath);
        if (!file.exists()) {
          downloadFile(request.filePath);
        }

        if (file.exists()) {
          int viewMaxHeight = context.getResources().getDimensionPixelSize(
                  R.dimen.note_item_image_height);
          NoteUtil.scaleImageToHeight(request.filePath, request.resourceId, viewMaxHeight);
        }
        // The callback runs even if the download failed and the file is still missing, so callers
        // should check the file themselves.
        request.imageCallback.onImageReady();
      } else if (request.requestType == 2) {
        File file = new File(request.filePath);
        if (!file.exists()) {
          downloadFile(request.filePath);
        }

        request.doneCallback.onFinish();
      }
    }
  }

  public void requestImage(String filePath, String resourceId, OnImageReadyCallback callback) {
    if (filePath == null || resourceId == null) {
      return;
    }
    synchronized (requestQueue) {
      requestQueue.addFirst(new LoadRequest(filePath, resourceId, callback));
      requestQueue.notify();
    }
  }

  public void requestDownload(String filePath, OnFinishCallback callback) {
    if (filePath == null) {
      return;
    }
    synchronized (requestQueue) {
      requestQueue.addFirst(new LoadRequest(filePath, callback));
      // The cap of 10 drops the oldest entry at the back. For example, an eleventh queued request
      // pushes out the first one, and that request's callback never runs.
      if (requestQueue.size() > maxQueueSize) {
        requestQueue.removeLast();
      }
      requestQueue.notify();
    }
  }

  /**
   * The file-name part of the local path is the name downloaded from the "CamCard_NoteRes" store,
   * written straight into the local file. On failure, any partial file is deleted so a later
   * request downloads it again.
   */
  private void downloadFile(String localFileName) {
    File file = new File(localFileName);
    boolean success = true;
    try {
      TianShuAPI.downloadFile("CamCard_NoteRes", file.getName(),
          new FileOutputStream(file), null, 0);
    } catch (TianShuException e) {
      success = false;
      if (e.getErrorCode() == 105) {
        // 错误码 105 时重试一次
        success = true;
        try {
          TianShuAPI.downloadFile("CamCard_NoteRes", file.getName(), new FileOutputStream(file),
            null, 0);
        } catch (Exception e1) {
          e1.printStackTrace();
          success = false;
        }
      }
    } catch (Exception e) {
      success = false;
      e.printStackTrace();
    }

    if (!success && file.exists()) {
      file.delete();
    }
  }
}
