/*
 * Android service that owns the app's socket channels and keeps them connected. Callers use the
 * static helpers, which send it intents carrying an action and a list of channel names.
 * onStartCommand then creates, updates, syncs or closes the matching ISSocketMessagePolicy objects
 * in the shared PolicySet.instance map, and each start ends in an asynchronous connect. Socket
 * events come back as messages on a handler running on one static HandlerThread, where they become
 * internal broadcasts or a delayed reconnect. The user id and token stored in the session decide
 * whether existing channels are closed and reconnected.
 */
package com.pelrofen.tsapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.util.AppUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.data.ExchangePolicy;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.issocket.ISSocketAndroid;
import com.pelrofen.issocket.ISSocketMessageCenter;
import com.pelrofen.issocket.ISSocketMessagePolicy;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UserInfo;
import com.pelrofen.tmpmsg.TempPolicy;
import com.pelrofen.tsapp.message.CamCardPolicy;

import java.io.Serializable;
import java.util.Arrays;

public class ChannelService extends Service {

    /**
     * The process-wide PolicySet.instance, set in onCreate; its policies map is keyed by channel
     * name.
     */
    PolicySet session;
    /**
     * Last user id seen; it is sent with every broadcastEvent and passed to CamCardTS server
     * updates.
     */
    String userId;

    /**
     * Stops only the three listed channels; DPSMessage is not in the list.
     */
    public static void stopChannels(Context context) {
        Intent intent = new Intent(context, ChannelService.class);
        intent.setAction(CHANNEL_CMD_STOP);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CHANNELS, new String[] { "CamCardTS", "IM", "CamCard" });
        startServiceCompat(context, intent);
    }

    /**
     * Same as startDefaultChannels: starts CamCardTS and IM again with the current user info.
     */
    public static void restartChannels(Context context) {
        startDefaultChannels(context);
    }

    /**
     * Asks each listed channel that is registered and connected to sync.
     */
    public static void updateBaseInfo(Context context) {
        String [] channels = { "DPSMessage", "CamCardTS", "IM" };
        Intent intent = new Intent(context, ChannelService.class);
        intent.setPackage(context.getPackageName());
        intent.setAction(CHANNEL_CMD_UPDATEBASEINFO);
        intent.putExtra(EXTRA_CHANNELS, channels);
        startServiceCompat(context, intent);
    }

	public static final String EXTRA_CHANNELS = "EXTRA_CHANNELS";
	public static final String EXTRA_SOCKET_HOST = "EXTRA_SOCKET_HOST";
	public static final String CHANNEL_CMD_START = "com.pelrofen.camcard.ACTION_START_CHANNEL";
	public static final String CHANNEL_CMD_STOP = "com.pelrofen.camcard.ACTION_STOP_CHANNEL";
	public static final String CHANNEL_CMD_UPDATETOKEN = "com.pelrofen.camcard.ACTION_UPDATE_TOKEN";
	public static final String CHANNEL_CMD_UPDATEBASEINFO = "com.pelrofen.camcard.ACTION_UPDATE_BASE_INFO";

    /**
     * Created for each service instance in onCreate, on the shared looper.
     */
    Handler handler;

    /**
     * Static, so it is created once per process and reused if the service is created again.
     */
    private static HandlerThread handlerThread;

	void connectChannelAsync(String channel, boolean load) {
		// Each call starts its own thread running ConnectChannelTask, so onStartCommand returns
		// without waiting for the connect; load is passed on unchanged.
		new Thread(new ConnectChannelTask(this, load, channel)).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported and throws.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
        if (handlerThread == null) {
            handlerThread = new HandlerThread("ChannelService");
            handlerThread.start();
        }
        handler = new ChannelHandler(handlerThread.getLooper());
        // Wires the shared session to this service's context and handler before any channel
        // starts. The TempPolicy is registered directly under its first channel name and handed to
        // LogAgent.
        session = PolicySet.instance;
        session.deviceId = BcrApplication.deviceId;
        session.context = getApplicationContext();
        session.handler = handler;
        TempPolicy temp = new TempPolicy(getApplicationContext());
        LogAgent.UpdateSocketChannel(temp);
        session.policies.put(temp.channels()[0], temp);
        BlockedIMApi.setHandler(handler);
        BlockedIMApi.setApplication(this.getApplication());
        AbsMessagePolicy.setApplication(this.getApplication());
        // DPSMessage is connected at creation with no start intent and no user token check.
        connectChannelAsync("DPSMessage", true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service restarted by the system receives a null intent, and nothing is done for
		// it.
		if (intent == null) {
			return START_STICKY;
		}
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		if (action != null) {
			Util.d(CHANNEL_SERVICE_TAG, "onStartCommand >>> action " + action);
			if (CHANNEL_CMD_START.equals(action)) {
                UserInfo userInfo = TianShuAPI.getUserInfo();
                // When setUserInfo returns true, the CamCardTS server list is replaced and all
                // connections are refreshed before the listed channels start.
                boolean changed = session.setUserInfo(userInfo.getUserID(),userInfo.getToken());
                if (changed) {
                    this.userId = userInfo.getUserID();
                    ISSocketMessagePolicy p = session.policies.get("CamCardTS");
                    if (p != null) {
                        String[] mapis = userInfo.getMAPITCPAPI();
                        if (mapis != null) {
                            CamCardPolicy cp = (CamCardPolicy)p;
                            cp.setMapiServers(mapis, userId);
                        }
                    }
                    ISSocketMessageCenter.messageCenter().refreshChannelConnections();
                }
				// Each listed channel is started even if the user did not change; startChannel
				// decides whether to create a policy, close the channel or just reconnect.
				String[] channels = intent.getStringArrayExtra(EXTRA_CHANNELS);
				int length = channels.length;
				for (int i = 0; i < length; i++) {
					startChannel(channels[i], extras);
				}
			} else if (CHANNEL_CMD_STOP.equals(action)) {
				String[] channels = intent.getStringArrayExtra(EXTRA_CHANNELS);
				int length = channels.length;
				for (int i = 0; i < length; i++) {
					stopChannel(channels[i]);
				}
			} else if (CHANNEL_CMD_UPDATETOKEN.equals(action)) {
				UserInfo userInfo = TianShuAPI.getUserInfo();
				if (userInfo != null) {
					String token = userInfo.getToken();
					// Only a non-empty token that differs from the channels' current token
					// triggers a refresh, so repeated intents with the same token do nothing.
					if (!TextUtils.isEmpty(token) && !TextUtils.equals(token, session.userTokenForChannel())) {
						session.setUserInfo(userInfo.getUserID(),userInfo.getToken());
                        ISSocketMessageCenter.messageCenter().refreshChannelConnections();
					}
				}
			} else if (CHANNEL_CMD_UPDATEBASEINFO.equals(action)){
                if (session == null) {
                    return START_STICKY;
                }
                String[] channels = intent.getStringArrayExtra(EXTRA_CHANNELS);
                for (String channel : channels) {
                    ISSocketMessagePolicy policy = PolicySet.instance.policies.get(channel);
                    boolean isImExsit = policy != null;
                    // Only registered channels that are not disconnected, and whose policy is an
                    // AbsMessagePolicy, get requestSync.
                    boolean isNotDis = isImExsit && !ISSocketMessageCenter.messageCenter().isChannelDisConnected(channel);
                    if (isImExsit && isNotDis) {
                        policy =  session.getPolicy(channel);
                        if (policy != null && policy instanceof AbsMessagePolicy) {
                            AbsMessagePolicy absPolicy = (AbsMessagePolicy)policy;
                            absPolicy.requestSync();
                        }
                    }
                }
            }
		}
		return START_STICKY;
	}


	/**
	 * Creates the policy for a channel on first start, or updates an existing one, then always
	 * queues an async connect. Every channel except DPSMessage needs a UAPI and a token; without
	 * them it returns before touching the session.
	 */
	void startChannel(String channel, Bundle extras) {
		Util.d(CHANNEL_SERVICE_TAG, "startChannel >>> channel " + channel);
		ISSocketMessagePolicy policy = session.policies.get(channel);
		UserInfo managerUserInfo = TianShuAPI.getUserInfo();
        boolean isDpsMSg = channel.equals("DPSMessage");
        if (!isDpsMSg && (TextUtils.isEmpty(managerUserInfo.getUAPI()) || TextUtils.isEmpty(managerUserInfo.getToken()))) {
            Util.d(CHANNEL_SERVICE_TAG,"UAPI is null or Token == null?"+(managerUserInfo.getToken()==null));
            return;
        }
        // The user is recorded even when changed is false, so userId stays current for broadcasts.
        boolean changed = session.setUserInfo(managerUserInfo.getUserID(),managerUserInfo.getToken());
        this.userId = managerUserInfo.getUserID();

        Util.d(CHANNEL_SERVICE_TAG,"policy is null ? " + (policy == null) + ", isChanged >>> " + changed);

		if (policy == null) {
			// IM needs the token, the CCIM API and the IM API list. BlockedIMApi gets the
			// credentials before CCIMPolicy is built with the shared handler.
			if (channel.equals("IM")) {
                System.out.println("xxxxxxxxxxxxxxxxxx "+managerUserInfo.getUserID() + " " + Arrays.toString(managerUserInfo.getIMAPI()));
                String token = managerUserInfo.getToken();
                String ccimapi = managerUserInfo.getCCIMAPI();
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ccimapi) || managerUserInfo.getIMAPI() == null) {
                    return;
                }
                BlockedIMApi.setCredentials(ccimapi, token);
				policy = new CCIMPolicy(getApplicationContext(), managerUserInfo.getUserID(), managerUserInfo.getToken(), null, managerUserInfo.getIMAPI(),handler);
			}else if(channel.equals("CamCard")) {
				// CamCard needs the socket host from the extras; without it nothing is created or
				// connected.
				if (extras == null) {
					return;
				}
				String host = extras.getString(ChannelService.EXTRA_SOCKET_HOST);
				if (host == null) {
					return;
				}
				policy = new ExchangePolicy(host, getApplicationContext(), null);
			} else if(channel.equals("CamCardTS")){
                // CamCardTS needs the MAPI TCP server list; without it the channel is not started.
                String[] apis = managerUserInfo.getMAPITCPAPI();

                if (apis == null) {
                    Util.d(CHANNEL_SERVICE_TAG,"apis is null ");
                    return;
                }

                policy = new CamCardPolicy(getApplicationContext(), apis,this.userId);
            }
            session.registerPolicy(policy);
		} else {
            //检查是否变化
            if (TextUtils.equals(channel, "CamCard")) {
                // For CamCard, only a non-empty host that differs from the current one closes the
                // channel; the connect below then opens it again.
                if(extras != null) {
                    String host = extras.getString(ChannelService.EXTRA_SOCKET_HOST);
                    ExchangePolicy exchangePolicy = (ExchangePolicy)policy;
                    String phost = exchangePolicy.getHost();
                    if(!TextUtils.isEmpty(host) && !TextUtils.equals(host,phost)){
                        exchangePolicy.setHost(host);
                        ISSocketMessageCenter.messageCenter().closeChannel(channel);
                    }
                }
            } else if (changed && !TextUtils.equals(channel,"DPSMessage")) {
                if (channel.equals("CamCardTS")) {
                    String[] apis = managerUserInfo.getMAPITCPAPI();
                    if (apis != null) {
                        CamCardPolicy cp = (CamCardPolicy) policy;
                        cp.setMapiServers(apis,userId);
                    }
                }
                ISSocketMessageCenter.messageCenter().closeChannel(channel);
            }
		}
		// Reached for new and existing policies alike, so a channel that was not closed is handed
		// to ConnectChannelTask as well.
		connectChannelAsync(channel, false);
	}

    public static void startServiceCompat(Context context, Intent intent) {
        // From API 26, services cannot be started freely from the background, so the intent is
        // sent only while the app is in the foreground, and exceptions are printed. In the
        // background it is dropped silently. Older versions always start the service.
        if (Build.VERSION.SDK_INT >= 26) {
            boolean isForeground = ((BcrApplication) context.getApplicationContext()).isAppInForeground();
            if (isForeground) {
                try {
                    context.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            context.startService(intent);
        }
    }

	/**
	 * Stops the worker of an AbsMessagePolicy, removes the policy from the session map and closes
	 * the socket; a later startChannel builds a new policy.
	 */
	void stopChannel(String channel) {
        Util.d(CHANNEL_SERVICE_TAG, "stopChannel >>> channel " + channel);
        ISSocketMessagePolicy policy = session.policies.get(channel);
        if (policy != null && policy instanceof AbsMessagePolicy) {
            AbsMessagePolicy absPolicy = (AbsMessagePolicy)policy;
            absPolicy.stopWorker();
        }

        policy = session.policies.remove(channel);

        ISSocketMessageCenter.messageCenter().closeChannel(channel);
    }

    boolean isNetworkAvailable() {
        return Util.isNetworkAvailable(getApplicationContext());
    }

    void handleSocketState(String channel, int state) {
        // Login elsewhere broadcasts type 100 with data 1. Server busy refreshes every connection.
        // Any other state broadcasts data 2 and, if the network is available, retries the channel
        // after 3000 ms on the handler thread.
        if (state == ISSocketAndroid.ISSOCKET_LOGIN_AT_ANOTHER_PLACE) {
            //被踢回调
            broadcastEvent(channel,100,1);
        } else if (state == ISSocketAndroid.ISSOCKET_SERVER_BUSY) {
            ISSocketMessageCenter.messageCenter().refreshChannelConnections();
        } else {
            broadcastEvent(channel,100,2);
            if (isNetworkAvailable()) {
                handler.postDelayed(new ChannelStartTask(this, channel), 3000);//3s重连
            }
        }
    }

	class ChannelHandler extends Handler {
		public ChannelHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
            // 200 is a socket state change, handled only when arg2 is 0, with the channel name in
            // obj and the state in arg1. 201 broadcasts data 0 for the channel. 202 runs the app's
            // init work and removes queued 202 messages. 203 stops IM and broadcasts data 1.
            switch (msg.what) {
                case 200:
                    if (msg.arg2 == 0) {
                        String channel = msg.obj.toString();
                        int state = msg.arg1;
                        handleSocketState(channel,state);
                    }
                    break;
                case 201:
                    String channel = msg.obj.toString();
                    broadcastEvent(channel,100,0);
                    break;
                case 202:
                    BcrApplication app = (BcrApplication) getApplication();
                    app.startInitWork();
                    handler.removeMessages(202);
                    break;
                case 203:
                    //退出 im
                    stopChannel("IM");
                    broadcastEvent("IM", 100,1);
                default:
                    break;
            }

			super.handleMessage(msg);
		}

	}


    /**
     * Broadcast limited to this package, carrying the type, channel, data and current userId; send
     * failures are printed.
     */
    public void broadcastEvent(final String channel, final int typeId, final Serializable data) {
        Intent intent = new Intent("com.pelrofen.camcard.chat.Internal_event_broadcast");
        intent.putExtra("com.pelrofen.camcard.chat.Internal_event_broadcast_extra_type", typeId);
        intent.putExtra("com.pelrofen.camcard.chat.Internal_event_broadcast_extra_channel", channel);
        intent.putExtra("com.pelrofen.camcard.chat.Internal_event_broadcast_extra_data", data);
        intent.putExtra("com.pelrofen.camcard.chat.Internal_event_broadcast_extra_data_uid", this.userId);
        intent.setPackage(this.getPackageName());
        try {
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String CHANNEL_SERVICE_TAG = "ChannelService";
    public static void startChannels(Context context, String[] channels) {
        Intent intent = new Intent(context, ChannelService.class);
        intent.setAction(CHANNEL_CMD_START);
        intent.putExtra(EXTRA_CHANNELS, channels);
        startServiceCompat(context, intent);
	}

	public static void startDefaultChannels(Context context) {
		Intent intent = new Intent(context, ChannelService.class);
		intent.setAction(CHANNEL_CMD_START);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CHANNELS, new String[] {"CamCardTS", "IM"});
        startServiceCompat(context, intent);
	}

    /**
     * Generic sender: an empty action and null extras are left out, and any exception, including
     * one from the foreground check, is logged and swallowed.
     */
    public static void startChannelService(Context context, String action, Bundle extras) {
        try {
            Intent intent = new Intent(context.getApplicationContext(), ChannelService.class);
            String pakageName = context.getApplicationContext().getPackageName();
            Util.d(CHANNEL_SERVICE_TAG, "startChannelService >>> pakageName " + pakageName);
            intent.setPackage(pakageName);
            if (!TextUtils.isEmpty(action)) {
                intent.setAction(action);
            }
            if (extras != null) {
                intent.putExtras(extras);
            }
            startServiceCompat(context, intent);
        } catch (Exception e) {
            Util.d(CHANNEL_SERVICE_TAG, AppUtils.printStackAndBuild(e,"startChannelService >>> exception ") + e.toString());
        }
    }


    /**
     * Starts the service directly without the API 26 foreground check; failures are printed.
     */
    public static void startServiceSafely(Context context,Intent intent){
        try{
            context.startService(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
