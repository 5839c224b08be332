/*
 * Runs queued jobs one at a time on a single worker thread, and keeps failed or deferred jobs in a
 * JSON cache file so they outlast logout and restart. onSettingChange lets jobs run only while
 * network, socket and login are all enabled; until then addJob saves jobs to unsentJobs and the
 * file instead of the queue. When running becomes allowed, loadUnsentJobs puts the saved jobs back
 * into jobQueue and wakes the worker. A job that succeeds, or is finally given up, is removed from
 * unsentJobs and the file is rewritten. init must come first, since it sets the app and the cache
 * file that saving uses.
 */
package app.cloud;

import android.app.Application;
import android.text.TextUtils;

import com.pelrofen.log.Logger;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import app.util2.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundWorkService implements Runnable {
  /**
   * Created when the class loads, so the worker thread is already started, and waiting on lock,
   * before init is called.
   */
  static BackgroundWorkService instance = new BackgroundWorkService();

  Application app;
  /**
   * Jobs mirrored in the cache file; each caller of saveUnsentJobs holds this list's monitor.
   */
  LinkedList<BackgroundWorkService.Job> unsentJobs = new LinkedList<>();
  String cacheName;
  File cacheFile;
  boolean running = true;
  /**
   * True only while network, socket and login are all enabled; while it is false the worker waits
   * on lock.
   */
  boolean canRun = false;
  /**
   * Set by init to show that the file's jobs have not been read into unsentJobs yet; the first
   * load or save clears it.
   */
  boolean pendingLoad = false;
  Object lock = new Object();
  private boolean networkEnabled = false;
  private boolean loginEnabled = false;
  private boolean socketEnabled = false;

  Thread workerThread;

  /**
   * Bounded at 10000 jobs; offer returns false once it is full.
   */
  ArrayBlockingQueue<BackgroundWorkService.Job> jobQueue = new ArrayBlockingQueue<BackgroundWorkService.Job>(
      10000);

  private BackgroundWorkService() {
    workerThread = new Thread(this, "BackgroundWorkService");
    workerThread.start();
  }

  /**
   * Unit of work: subclasses override doExecute and onFinished and set type, which is saved with
   * the job and handed back to JobFactory.createJob to rebuild it from the file.
   */
  public static abstract class Job<T> {
    /**
     * executeCount counts attempts by this object only and is never saved, while repeatTimes is
     * saved and restored with the job.
     */
    private int executeCount = 0;
    private int repeatTimes = 0;
    private boolean retryable = true;
    private T payload;
    private String jobId;
    public int type;

    public Job(T payload) {
      super();
      this.payload = payload;
      jobId = IdGenerator.generateId();
    }

    /**
     * convert job to json
     *
     * @return json format for Job
     */
    private JSONObject toJson() {

      JSONObject json = new JSONObject();
      try {
        String str = null;
        // Only BaseJsonObj payloads can be saved; any other payload, or an empty serialisation,
        // yields null and saveUnsentJobs drops the job.
        if (payload instanceof BaseJsonObj) {
          try {
            str = ((BaseJsonObj) payload).toJSONObject().toString();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        if (TextUtils.isEmpty(str)) {
          // don't write this job into json
          return null;
        }
        json.put("type", type);
        json.put("data", new JSONObject(str));
        json.put("jobId", jobId);
        json.put("repeatTimes", repeatTimes);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
      return json;
    }

    protected int getRepeatTimes() {
      return repeatTimes;
    }

    protected void setRepeatTimes(int times) {
      this.repeatTimes = times;
    }

    public T getPayload() {
      return payload;
    }

    public final boolean canRetry() {
      return retryable;
    }

    /**
     * Jobs match by jobId alone, which is what contains and remove on the queue and the list use,
     * so a job rebuilt from the file equals its original.
     */
    @Override
    public boolean equals(Object o) {
      if (o instanceof BackgroundWorkService.Job) {
        Job job = (Job) o;
        return TextUtils.equals(jobId, job.jobId);
      }
      return false;
    }

    /**
     * A thrown exception counts as failure. A failure leaves the job retryable only on this
     * object's first attempt; from the second attempt on, retryable becomes false.
     */
    protected final boolean execute(Application app) {
      long start = System.currentTimeMillis();
      executeCount++;
      repeatTimes++;
      boolean bRet = true;
      try {
        bRet = doExecute(payload, app);
      } catch (Exception e) {
        Logger.info("BackgroundWorkService", "execute failed! e=" + e.toString());
        bRet = false;
      }

      if (bRet) {
        return true;
      }
      if (executeCount >= 2) {
        retryable = false;
      } else {
        retryable = true;
      }
      return false;
    }

    public boolean doExecute(T job, Application app) {
      return true;
    }

    public void onFinished(Application app, T job, boolean success) {

    }
  }

  public static BackgroundWorkService getInstance() {
    return instance;
  }

  /**
   * With the same cache path and a non-empty list, the listed jobs are queued again as they are;
   * otherwise the list may be replaced from the file. Jobs already in the queue are skipped, and
   * the worker is woken if running is allowed.
   */
  private void loadUnsentJobs() {
    if (app == null || !(app instanceof JobFactory)) {
      return;
    }
    JobFactory listener = (JobFactory) app;

    List<BackgroundWorkService.Job> ret = new ArrayList<BackgroundWorkService.Job>();

    String cachePath = listener.getCachePath();
    synchronized (unsentJobs) {
      Logger.info("BackgroundWorkService", "mUnSendCacheList.size()=" + unsentJobs.size());
      // In the else-if, && binds tighter: it means the path changed, or the list is empty and a
      // load is pending. The same path with an empty list and no pending load loads nothing.
      if (TextUtils.equals(cachePath, cacheName) && unsentJobs.size() > 0) {
        for (Job job : unsentJobs) {
          ret.add(job);
        }
        Logger.info("BackgroundWorkService", "return 11111");
      } else if (!TextUtils.equals(cachePath, cacheName)
          || unsentJobs.size() == 0 && pendingLoad) {
        Logger.info("BackgroundWorkService", "onLogin111");
        unsentJobs.clear();
        cacheName = cachePath;
        cacheFile = new File(cacheName);
        if (!cacheFile.getParentFile().exists()) {
          cacheFile.getParentFile().mkdirs();
        }
        // No file means no saved jobs, so the method returns without waking the worker.
        if (!cacheFile.exists()) {
          pendingLoad = false;
          return;
        }
        ret = readUnsentJobs();
        unsentJobs.addAll(ret);
      }
    }
    pendingLoad = false;
    for (Job job : ret) {
      if (!jobQueue.contains(job)) {
        jobQueue.offer(job);
      }
    }

    synchronized (lock) {
      try {
        if (canRun) {
          lock.notify();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The jobs of the cache file, each with its saved jobId and repeatTimes. A malformed entry is
   * skipped on its own. A file that is not a JSON array gives none.
   */
  private List<BackgroundWorkService.Job> readUnsentJobs() {
    List<BackgroundWorkService.Job> ret = new ArrayList<BackgroundWorkService.Job>();
    String cacheContent = readCacheFile();
    if (!TextUtils.isEmpty(cacheContent)) {
      JSONArray array = null;
      try {
        array = new JSONArray(cacheContent);
      } catch (Exception e) {
        e.printStackTrace();
        return ret;
      }

      for (int i = 0, len = array.length(); i < len; i++) {
        try {
          JSONObject job = array.getJSONObject(i);
          int jobType = job.getInt("type");
          JSONObject data = job.getJSONObject("data");
          int repeatTimes = job.getInt("repeatTimes");
          String jobId = job.getString("jobId");
          // A type the factory does not rebuild gives null, and that entry is dropped.
          Job j = ((JobFactory) app).createJob(jobType, data);
          if (j != null) {
            j.setRepeatTimes(repeatTimes);
            // The job keeps its saved jobId and stays in unsentJobs, so a success removes it
            // from the file.
            j.jobId = jobId;
            ret.add(j);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    }
    return ret;
  }

  /**
   * Reads the whole file as text in the platform's default charset, matching the way
   * saveUnsentJobs writes it. Returns null if the file is missing or reading fails.
   */
  private String readCacheFile() {
    if (!cacheFile.exists())
      return null;

    FileInputStream inStream = null;
    String content = null;
    try {
      inStream = new FileInputStream(cacheFile);
      ByteArrayOutputStream outStream = new ByteArrayOutputStream();

      byte[] bypes = new byte[1024];
      int len = 0;
      while ((len = inStream.read(bypes)) != -1) {
        outStream.write(bypes, 0, len);
      }
      content = outStream.toString();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      CommonUtils.closeQuietly(inStream);
    }
    return content;
  }

  /**
   * Rewrites the whole file from unsentJobs. Jobs that cannot be serialised are removed from the
   * list, and an empty result deletes the file. Before the file is first rewritten while a load is
   * pending, its jobs are read into unsentJobs ahead of the new ones, and queued when the service
   * can run.
   */
  private void saveUnsentJobs() {
    Logger.info("BackgroundWorkService", "saveUnSendJobs");
    if (pendingLoad) {
      // The saved jobs go in front, so they stay ahead of jobs added since.
      unsentJobs.addAll(0, readUnsentJobs());
      pendingLoad = false;
    }
    JSONArray array = new JSONArray();
    Iterator<BackgroundWorkService.Job> iterator = unsentJobs.iterator();
    while (iterator.hasNext()) {
      BackgroundWorkService.Job job = iterator.next();
      JSONObject json = job.toJson();
      if (json != null) {
        array.put(json);
      } else {
        iterator.remove();
      }
    }

    if (array.length() > 0) {
      FileOutputStream outStream = null;
      try {
        outStream = new FileOutputStream(cacheFile);
        outStream.write(array.toString().getBytes());
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        CommonUtils.closeQuietly(outStream);
      }
    } else {
      if (cacheFile.exists()) {
        cacheFile.delete();
        this.unsentJobs.clear();
      }
    }
  }

  public void onLogin() {
    onSettingChange(3, true);
  }

  public void onLogout() {
    onSettingChange(3, false);
  }

  /**
   * A new job that fails once is saved and queued again. Its second failure in this run leaves
   * executeCount at 2 and repeatTimes at 2, so it is not retried but stays saved, with no
   * callback. A job restored with repeatTimes 2 that fails twice more reaches 4, so it is removed
   * from the file and gets onFinished(false).
   */
  @Override
  public void run() {
    boolean bExecResult;
    try {
      while (running) {
        try {
          Logger.info("BackgroundWorkService", "4444444444444444");
          synchronized (lock) {
            // Checked once per loop, before the blocking take; addJob and loadUnsentJobs notify
            // the lock when running is allowed.
            if (!canRun) {
              lock.wait();
            }
          }
          Logger.info("BackgroundWorkService", "55555555555555");
        } catch (Exception e) {
          Logger.debug("BackgroundWorkService", "mLockobject e=" + e.getMessage());
        }
        try {
          Logger.info("BackgroundWorkService", "6666666666666");
          BackgroundWorkService.Job job = jobQueue.take();
          Logger.info("BackgroundWorkService", "7777777777777777");
          bExecResult = job.execute(app);
          // 成功直接从待发送缓存中移除
          if (bExecResult) {
            deleteFromCache(job);
            job.onFinished(app, job.getPayload(), true);
            continue;
          }
          // 如果可以重试就加入运行队列
          if (job.canRetry()) {
            // 如果是第一次就主动加入缓存
            if (job.executeCount == 1) {
              cacheJob(job);
            }
            addJob(job);
            continue;
          }
          // 通知监听器
          if (job.getRepeatTimes() > 2) {
            deleteFromCache(job);
            job.onFinished(app, job.getPayload(), false);
          }
        } catch (Exception e) {
          Logger.debug("BackgroundWorkService", "xxxxx e1=" + e.getMessage());
        }

      }
    } catch (Exception e2) {
      e2.printStackTrace();
    }

  }

  /**
   * Adds the job and rewrites the file, unless a job with the same jobId is already listed.
   */
  private synchronized void cacheJob(BackgroundWorkService.Job job) {
    Logger.info("BackgroundWorkService", "appendJobToCache");
    synchronized (unsentJobs) {
      if (unsentJobs.contains(job)) {
        return;
      }
      unsentJobs.add(job);
      saveUnsentJobs();
    }
  }

  /**
   * Sets the app that execute receives and the cache file, but does not read the file; pendingLoad
   * leaves that to loadUnsentJobs or the next save. Throws RuntimeException unless the app
   * implements JobFactory.
   */
  public void init(Application a) {
    this.app = a;
    // checkArguments
    if (app instanceof JobFactory) {
      JobFactory factory = (JobFactory) app;
      cacheName = factory.getCachePath();
      cacheFile = new File(cacheName);
      if (!cacheFile.getParentFile().exists()) {
        cacheFile.getParentFile().mkdirs();

      }
      pendingLoad = true;
    } else {
      throw new RuntimeException("app show implements BackgroundWorkListener");
    }
  }

  /**
   * Removes the job from the queue and the list, matching by jobId, then rewrites the file.
   */
  public void removeJob(BackgroundWorkService.Job job) {
    if (job == null) {
      return;
    }
    synchronized (jobQueue) {
      jobQueue.remove(job);
    }
    synchronized (unsentJobs) {
      unsentJobs.remove(job);
      saveUnsentJobs();
    }
  }

  /**
   * @param setting 1 network, 2 socket, 3 login
   * @param ok      true or false
   */
  public synchronized void onSettingChange(int setting, boolean ok) {
    Logger.info("BackgroundWorkService", "onSettingChange setting=" + setting + " ok=" + ok);
    boolean needCache = false;
    switch (setting) {
      case 1: {// netwrok
        networkEnabled = ok;
        break;
      }
      case 2: {// socket
        socketEnabled = ok;
        break;
      }
      case 3: {// login
        this.loginEnabled = ok;
        if (!ok) {
          needCache = true;
        }
        break;
      }
      default:
        break;

    }

    Logger.info("BackgroundWorkService", "onSettingChange mLoginEnable=" + loginEnabled
        + " mSocketEnable=" + socketEnabled + " mNetworkEnable=" + networkEnabled + " mCanRun="
        + canRun);
    // Losing the network also clears socket and login, so both must be reported again before jobs
    // can run.
    if (!networkEnabled) {
      socketEnabled = false;
      loginEnabled = false;
    }

    if (!(loginEnabled && socketEnabled && networkEnabled)) {
      // 下次将不会执行任何任务
      this.canRun = false;

      // Only a logout moves queued jobs into the file; losing the network or socket leaves them in
      // the queue.
      if (needCache) {
        // 缓存下次
        synchronized (unsentJobs) {
          Job job = jobQueue.poll();
          while (job != null) {
            // A job restored from the file is in unsentJobs already.
            if (!unsentJobs.contains(job)) {
              unsentJobs.add(job);
            }
            job = jobQueue.poll();
          }
          saveUnsentJobs();
        }
      }
    } else {
      // Only the change into the runnable state reloads, so repeated all-true reports do nothing
      // more.
      if (!canRun) {
        this.canRun = true;
        loadUnsentJobs();
      }
    }
  }

  public void onNetworkChange(boolean haveNetwork) {
    Logger.info("BackgroundWorkService", "onNetWorkChange");
    onSettingChange(1, haveNetwork);
  }

  /**
   * Returns false for null and true for a job already queued. While jobs can run it returns
   * offer's result, false when the queue is full; otherwise the job is saved and true returned. If
   * saving throws, the job gets onFinished(false) and false is returned.
   */
  public boolean addJob(BackgroundWorkService.Job r) {
    Logger.info("BackgroundWorkService", "addReq job = " + r + " mCanRun=" + canRun);
    if (r != null) {
      if (jobQueue.contains(r)) {
        Logger.info("BackgroundWorkService", "addReq xxx contains");
        return true;
      }
      try {
        // The worker is notified before offer; once woken it blocks in take until the job arrives.
        if (canRun) {
          Logger.info("BackgroundWorkService", "addReq xxx 111111111111111");
          synchronized (lock) {
            try {
              Logger.info("BackgroundWorkService", "addReq xxx 222222222222");
              if (canRun) {
                Logger.info("BackgroundWorkService", "addReq xxx 3333333333333");
                lock.notify();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          return jobQueue.offer(r);
        }

        cacheJob(r);
      } catch (Exception e) {
        e.printStackTrace();
        r.onFinished(app, r.getPayload(), false);
        return false;
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Rewrites the file only when the job was listed.
   */
  private void deleteFromCache(BackgroundWorkService.Job job) {
    Logger.info("BackgroundWorkService", "deleteFromCache mUnSendCacheList=" + unsentJobs.size());
    synchronized (unsentJobs) {
      if (unsentJobs.remove(job)) {
        Logger.info("BackgroundWorkService", "deleteFromCache");
        saveUnsentJobs();
      }
    }

  }

}
