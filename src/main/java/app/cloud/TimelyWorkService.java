/*
 * Runs jobs on its own worker thread as soon as they are queued, with no network or login gate and
 * no saved file. A failed job is queued again once, and its second failure in this service ends
 * the retries. onFinished(false) follows only when repeatTimes exceeds 2, so a new job that fails
 * twice ends at repeatTimes 2 with no callback; success always calls onFinished(true).
 */
package app.cloud;

import android.app.Application;

import com.pelrofen.log.Logger;

import java.util.concurrent.ArrayBlockingQueue;

public class TimelyWorkService implements Runnable {
  /**
   * Created at class load, so the worker is already blocked in take before init is called.
   */
  static TimelyWorkService instance = new TimelyWorkService();

  Application app;
  boolean running = true;
  Object lock = new Object();

  Thread workerThread;

  ArrayBlockingQueue<BackgroundWorkService.Job> jobQueue = new ArrayBlockingQueue<BackgroundWorkService.Job>(
      10000);

  private TimelyWorkService() {
    workerThread = new Thread(this, "BackgroundWorkServiceTimely");
    workerThread.start();
  }

  public static TimelyWorkService getInstance() {
    return instance;
  }

  @Override
  public void run() {
    boolean bExecResult;
    try {
      while (running) {
        try {
          Logger.info("BackgroundWorkServiceTimely", "6666666666666");
          BackgroundWorkService.Job job = jobQueue.take();
          Logger.info("BackgroundWorkServiceTimely", "7777777777777777");
          bExecResult = job.execute(app);
          if (bExecResult) {
            job.onFinished(app, job.getPayload(), true);
            continue;
          }
          // 如果可以重试就加入运行队列
          if (job.canRetry()) {
            addJob(job);
            continue;
          }
          // 通知监听器
          if (job.getRepeatTimes() > 2) {
            job.onFinished(app, job.getPayload(), false);
          }
        } catch (Exception e) {
          Logger.debug("BackgroundWorkServiceTimely", "xxxxx e1=" + e.getMessage());
        }

      }
    } catch (Exception e2) {
      e2.printStackTrace();
    }

  }

  /**
   * Set before adding jobs, because execute receives this app. Throws RuntimeException unless the
   * app implements JobFactory.
   */
  public void init(Application a) {
    this.app = a;
    // checkArguments
    if (!(app instanceof JobFactory)) {
      throw new RuntimeException("app show implements BackgroundWorkListener");
    }
  }

  /**
   * A job already queued, matched by jobId, is not added twice and returns true; false is returned
   * for null or when all 10000 places are taken.
   */
  public boolean addJob(BackgroundWorkService.Job r) {
    if (r != null) {
      if (jobQueue.contains(r)) {
        Logger.info("BackgroundWorkServiceTimely", "addReq xxx contains");
        return true;
      }
      try {
        return jobQueue.offer(r);
      } catch (Exception e) {
        e.printStackTrace();
        r.onFinished(app, r.getPayload(), false);
        return false;
      }
    } else {
      return false;
    }
  }

}
