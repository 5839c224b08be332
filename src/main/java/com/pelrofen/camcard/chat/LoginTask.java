/*
 * Signs in with an account and password off the main thread and announces the outcome.
 * doInBackground picks an email or mobile type, looks up the uid, logs in, saves the account and
 * uid to the default preferences and ImApplication.defaultPath, and returns 0 or the
 * TianShuException error code. The pre- and post-execute hooks show and hide the host's progress
 * panel. Success sends an account-login broadcast and dismisses the host, while failure shows a
 * toast with the code.
 */
package com.pelrofen.camcard.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

class LoginTask extends AsyncTask {

        final FakeFriendListActivity.LoginHost holder;

        LoginTask(FakeFriendListActivity.LoginHost host) {
            holder = host;
        }

        @Override
        protected Object doInBackground(Object[] param) {
            // The params must be a String array with the account at index 0 and the password at
            // index 1.
            String [] pair = ((String[]) param);
            String type = "mobile";
            if (pair[0].contains("@")) {
                type = "email";
            }
            try {
                String uid = TianShuAPI.queryField(type, pair[0]);
                System.out.println("uid " + uid + " up:" + pair[0]);
                TianShuAPI.loginByAccount(pair[0], pair[1], "Android-JL", "YOUR_APP_KEY", "CCIM@1.0", type, uid);
                // commit writes synchronously, which this background thread can afford.
                PreferenceManager.getDefaultSharedPreferences(holder.getActivity()).edit()
                        .putString("User", pair[0])
                        .putString("Pwd", pair[1])
                        .putString("Uid", uid)
                        .commit();
                ImApplication.defaultPath = uid;
                return Integer.valueOf(0);
            } catch(TianShuException e) {
                e.printStackTrace();
                return Integer.valueOf(e.getErrorCode());
            }
        }

        @Override
        protected void onPostExecute(Object code) {
            holder.progressPanel.setVisibility(View.INVISIBLE);

            super.onPostExecute(code);
            if(((Integer) code).intValue() == 0) {
                Intent intent = new Intent("com.pelrofen.camcard.ACTION_ACCOUNT_STATUS_CHANGE");
                // setPackage limits delivery of the broadcast to receivers inside this app.
                intent.setPackage(holder.getActivity().getPackageName());
                intent.putExtra("EXTRA_ACCOUNT_STATUS", "ACCOUNT_LOGIN");
                intent.putExtra("EXTRA_USER_INFO", TianShuAPI.getUserInfo());
                holder.getActivity().sendBroadcast(intent);
                holder.dismiss();
            } else {
                Toast.makeText(holder.getActivity(), "Login failed: " + code, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            holder.progressPanel.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
