/*
 * Implemented by the Application given to init: rebuilds saved jobs from a type and JSON, and
 * names the cache file.
 */
package app.cloud;

import org.json.JSONObject;

public interface JobFactory {
  BackgroundWorkService.Job createJob(int type, JSONObject jsonData);

  String getCachePath();
}
