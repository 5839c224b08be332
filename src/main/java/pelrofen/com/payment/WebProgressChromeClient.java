/*
 * Copies the page load progress into the web fragment's progress dialog and dismisses that dialog
 * once progress passes 95.
 */
package pelrofen.com.payment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressChromeClient extends WebChromeClient
{
  final PayOnPCWebFragment webFragment;

  WebProgressChromeClient(PayOnPCWebFragment webFragment)
  {
    this.webFragment = webFragment;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress)
  {
    super.onProgressChanged(view, newProgress);
    webFragment.progressDialog.setProgress(newProgress);
    // Hide the progress dialog once the page is nearly loaded
    if (newProgress > 95)
    {
      // An exception from dismiss is printed and not rethrown. Every later update above 95 calls
      // dismiss again.
      try
      {
        webFragment.progressDialog.dismiss();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
