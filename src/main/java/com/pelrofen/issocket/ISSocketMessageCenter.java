/*
 * Keeps one shared instance that manages named socket channels. A policy object supplies the
 * channel list, the host:port candidates and the login details. connectChannel opens one
 * ISSocketAndroid per channel and records it in two maps: sockets (channel to socket) and hosts
 * (socket UUID to channel). Socket callbacks look up their channel through hosts and pass events
 * on to the policy. sendJSON registers an observer under the returned message identity, and acks
 * are routed back to that observer. Failures can trigger a bounded automatic retry on a new
 * thread, which skips channels the client closed and servers reported busy.
 */
package com.pelrofen.issocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class ISSocketMessageCenter implements ISSocketAndroidCallback {
	/**
	 * Channel name to its current socket; an entry is removed when certification fails, when the
	 * socket finishes loading, or when it fails without a retry.
	 */
	private Map<String, ISSocketAndroid> sockets;
	/**
	 * Socket UUID to channel name, so callbacks, which receive only the socket, can find their
	 * channel; entries are removed once a failure or finish is handled.
	 */
	private Map<String, String> hosts;
	/**
	 * Observers keyed by the positive identity from writeJson; the synchronized wrapper makes each
	 * single get, put or remove atomic; entries go on the final ack or on an ack error.
	 */
	private Map<Integer, ISSocketJSONMsgObserver> observers;
	/**
	 * Consecutive automatic retries per channel. It stays between 0 and 3 and is reset to 0 when
	 * retrying stops or the channel connects.
	 */
	private Map<String, Integer> failcount;
	/**
	 * Eagerly built singleton returned by messageCenter(); the constructor is private.
	 */
	private static final ISSocketMessageCenter _messageCenter = new ISSocketMessageCenter();;
	private ISSocketMessagePolicy policy;
	/**
	 * Channels closed through closeChannel; the retry path refuses them until
	 * connectChannel(String) removes the name or a new policy clears the set.
	 */
	private Set<String> filterChannel;
	/**
	 * Server strings reported busy; connectChannel skips them, and refreshChannelConnections
	 * clears them.
	 */
	private Set<String> busyServers;
	/**
	 * Serializes bulk close, refresh and the reconnects made by retry threads, separately from the
	 * object monitor used by the synchronized methods.
	 */
	private Lock   lock;

	public ISSocketMessagePolicy PolicyObject()
	{
		return policy;
	}
	public static ISSocketMessageCenter messageCenter() {
		return _messageCenter;
	}

	private ISSocketMessageCenter() {
		sockets = new HashMap<String, ISSocketAndroid>();
		hosts = new HashMap<String, String>();
		observers = Collections.synchronizedMap(new HashMap<Integer, ISSocketJSONMsgObserver>());
		failcount = new HashMap<String, Integer>();
		filterChannel = new HashSet<String>();
		busyServers = new HashSet<String>();
		lock = new ReentrantLock();
	}

	/**
	 * Closes the socket only if it is connected or connecting, but always marks the channel as
	 * client-closed; the socket stays in the map.
	 */
	public synchronized void closeChannel(String channelName) {
		if (channelName == null || channelName.length() == 0) {
			return;
		}
		ISSocketAndroid socket = sockets.get(channelName);
		if (socket != null && (socket.isConnected() || socket.isConnecting())) {
			socket.close();
		}
		filterChannel.add(channelName);
	}
	
	public void closeChannelConnections() {
		lock.lock();
		try {
			// The loop runs over a snapshot of the channel names rather than the live map.
			ArrayList<String> channels = new ArrayList<String>();
			for (Map.Entry<String, ISSocketAndroid> entry : sockets.entrySet()) {  
			    channels.add(entry.getKey());  
			}  
			
			for (String channelName: channels) {
				closeChannel(channelName);
			}
		}catch(Exception e) {
			
		}finally {
			lock.unlock();
		}
	}

	/**
	 * Clears the client-closed mark first, so unlike the retry path this reopens channels closed
	 * earlier.
	 */
	public synchronized boolean connectChannel(String channelName) {
		filterChannel.remove(channelName);
		return connectChannel(channelName, false);
	}

	public boolean isChannelConnected(String channelName) {
		ISSocketAndroid socket = sockets.get(channelName);
		if (socket != null)
			return socket.isConnected();
		return false;
	}

	/**
	 * Not the negation of isChannelConnected: a connecting socket gives false for both.
	 */
	public boolean isChannelDisConnected(String channelName) {
		ISSocketAndroid socket = sockets.get(channelName);
		if (socket == null)
			return true;
		if (socket.isConnected() || socket.isConnecting())
			return false;
		return true;
	}

	public void refreshChannelConnections() {
		lock.lock();
		// Resetting the counters and the busy set gives every server a fresh chance; connecting
		// each policy channel also clears its client-closed mark.
		failcount.clear();
		busyServers.clear();
		try {
			String []allChannels = policy.channels();
			for (String channel : allChannels) {
				connectChannel(channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally  {
			lock.unlock();
		}
	}
	
	public int sendJSON(JSONObject jsonMsg, int appAPI, String channelName, ISSocketJSONMsgObserver obs) throws JSONException {
		return sendJSON(jsonMsg, appAPI, channelName, ISSocketAndroid.ISSOCKET_DEFAULT_ACK_TIMEOUT, obs);
	}

	public int sendJSON(JSONObject jsonMsg, int appAPI, String channelName,
			long timeoutSec, ISSocketJSONMsgObserver obs)
			throws JSONException {
		// Returns 0 for bad arguments or an unknown channel; only a positive identity from
		// writeJson gets an observer.
		if (appAPI <= 0 || jsonMsg == null || channelName == null
				|| channelName.length() == 0) {
			return 0;
		}

		ISSocketAndroid socket = sockets.get(channelName);		
		if (null == socket)
			return 0;

		// The message is flushed only after its observer has been stored.
		socket.disableWrite();
		JSONObject content = new JSONObject();
		// For appAPI 5 the envelope is {"api_type":"5","api_content":jsonMsg}, with the type sent
		// as a string.
		content.put("api_type", String.valueOf(appAPI));
		content.put("api_content", jsonMsg);
		int msgIdentity = socket.writeJson(content, timeoutSec, false, appAPI);
		ISSocketSDKLoger.issocketsdklog(ISSocketSDKLoger.DEBUG, "Channel "+channelName+" xxxxxxxxxxxx identify="+msgIdentity);
		if (msgIdentity > 0) {
			observers.put(msgIdentity, obs);
		}
		
		socket.enableWrite();
		socket.flushMsg();
		return msgIdentity;
	}

	/**
	 * Needs an accessible no-arg constructor; a class that is not a policy fails with
	 * ClassCastException at the cast.
	 */
	public void setPolicyClass(Class clazz) throws Exception {
		if (null != clazz) {
			ISSocketMessagePolicy object = (ISSocketMessagePolicy) clazz.newInstance();
			setPolicyObject(object);
		}
	}

	public void setPolicyObject(ISSocketMessagePolicy pObject) throws Exception {
		if (null == pObject)
			return;

		// Existing channels are closed before the type check runs.
		closeChannelConnections();		
		if (!ISSocketMessagePolicy.class.isAssignableFrom(pObject.getClass()) ) {
			throw new Exception("Object " + pObject.toString()+ " does not implement ISSocketMessagePolicy interface.");
		}
		
		// All channel state is cleared before the policy is swapped, then every channel of the new
		// policy is connected.
		sockets.clear();
		hosts.clear();
		failcount.clear();
		filterChannel.clear();
		policy = pObject;
		refreshChannelConnections();
	}

	/**
	 * With autoReconnect true, channels the client closed are refused. A connecting or connected
	 * socket counts as success; any other socket is discarded and replaced.
	 */
	protected synchronized boolean connectChannel(final String channelName, boolean autoReconnect) {
		if (channelName == null || policy == null || !policy.isInternetConnectionAvailable()) {
			return false;
		}

		if (autoReconnect) {
			if (filterChannel.contains(channelName)) {
				ISSocketSDKLoger.issocketsdklog(2, "Channel " + channelName + " is closed by client. "
						+ "DO not auto retry.");
				return false;
			}
		}

		ISSocketAndroid socket = sockets.get(channelName);
		if (null != socket) {
			if (socket.isConnecting() || socket.isConnected() ) {
				ISSocketSDKLoger.issocketsdklog(2, "Channel " + channelName+ " is connecting or connected, do nothing.");
				return true;
			} else {
				hosts.remove(socket.getUUID());
				sockets.remove(channelName);
			}
		}

		// Takes the first server, in policy order, that is not busy: with ["a:80","b:80"] and
		// "a:80" busy, it picks "b:80". If none is free, the policy is told SERVER_BUSY with no
		// retry.
		String server = null;
		String[] servers = policy.hostForChannel(channelName);
		if (servers != null && servers.length > 0) {
			for (String s : servers) {
				if (!busyServers.contains(s)) {
					server = s;
					break;
				}
			}
		}
		if (server == null) {
			ISSocketSDKLoger.issocketsdklog(2, "All server for channel " + channelName + " is busy now. Use refreshChannelConnections to reconnect.");
			
			policy.channelDidDisconnect(channelName, ISSocketAndroid.ISSOCKET_SERVER_BUSY, false);
			return false;
		}

		// The server must split into exactly host and port: "a:80" gives host a, port 80. A
		// non-numeric port makes parseInt throw NumberFormatException.
		String[] comp = server.split(":");
		if (comp.length != 2) {
			ISSocketSDKLoger.issocketsdklog(2, "Host <" +server + "> for channel <"
					+ channelName + "> is not valid.");
			return false;
		}

		String host = comp[0];
		int port = Integer.parseInt(comp[1]);
		boolean bAnonymous = policy.isChannelAnonymous(channelName);
		boolean bMonopolize = policy.isChannelMonopolize(channelName);
		int platform = policy.platform();
		int product = policy.product(channelName);
		int pv = policy.productProtocolVersion(channelName);
		String clientApp = policy.clientApp();
		String appVersion = policy.appVersion();
		String language = policy.language();
		String country = policy.country();
		boolean certify = false;

		// The socket is registered in both maps before certifying, so callbacks for it can resolve
		// its channel.
		socket = new ISSocketAndroid();
		socket.server = server;
		hosts.put(socket.getUUID(), channelName);
		sockets.put(channelName, socket);

		policy.channelDidStartConnect(channelName);
		// The anonymous and monopolize flags choose one of four connect methods; the anonymous
		// ones send only the device ID, with no user ID or token.
		if (!bAnonymous && !bMonopolize) {
			certify = socket.certifySharedSocketToHost(host, port, policy.userIDForChannel(),
					policy.userTokenForChannel(), policy.deviceIDForChannel(), 
					platform, product, pv,clientApp,appVersion, language, country, this);
		} else if (!bAnonymous && bMonopolize) {
			certify = socket.certifyMonopolizedSocketToHost(host, port, policy.userIDForChannel(),
					policy.userTokenForChannel(), policy.deviceIDForChannel(), 
					platform, product, pv,clientApp, appVersion,language, country, this);
		} else if (bAnonymous && !bMonopolize) {
			certify = socket.anonymousSharedSocketToHost(host, port, policy.deviceIDForChannel(),
					platform, product, pv,clientApp,appVersion, language, country, this);
		} else {
			certify = socket.anonymousMonopolizedSocketToHost(host, port, policy.deviceIDForChannel(),
					platform, product, pv,clientApp,appVersion, language, country, this);
		}

		// A false result undoes the registration and reports UID_TOKEN_INVALID without a retry.
		if (!certify) {
			hosts.remove(socket.getUUID());
			sockets.remove(channelName);
			// The user token is a secret and is masked in the log.
			ISSocketSDKLoger.issocketsdklog(2, "Connect failed because arguments <" + policy.userIDForChannel()
					+ ",***> not valid or malloc faied.");
			policy.channelDidDisconnect(channelName, ISSocketAndroid.ISSOCKET_UID_TOKEN_INVALID, false);
		}

		return certify;
	}

	@Override
	public void socketAckError(ISSocketAndroid socket, int identify, int err) {
		// channelName is null if this socket's entry was already removed; the policy hears of the
		// timeout even when no observer exists.
		String channelName = hosts.get(socket.getUUID());
		ISSocketJSONMsgObserver obs = observers.get(identify);
		if (obs != null) {
			obs.jsonDidAckError(channelName, identify, err);
			observers.remove(identify);
		}
		policy.channelDidReadTimeout(channelName, identify);
	}

	@Override
	public void socketDidConnectedToHost(ISSocketAndroid socket) {
		String channelName = hosts.get(socket.getUUID());
		ISSocketSDKLoger.issocketsdklog(ISSocketSDKLoger.DEBUG, "Channel " + channelName
				+ " did connected to host.");

		// A successful connect resets the retry counter.
		failcount.put(channelName, 0);
		policy.channelDidConnect(channelName);
	}

	@Override
	public void socketDidFailedWithError(ISSocketAndroid socket, int error) {
		String uuid = socket.getUUID();
		String channelName = hosts.get(uuid);
		boolean retry = true;
		// A socket no longer mapped to a channel is ignored.
		if (channelName == null) {
			hosts.remove(uuid);
			return;
		}

		ISSocketSDKLoger.issocketsdklog(ISSocketSDKLoger.DEBUG,"Channel " + channelName + " did failed with error<"+ error + "-" + ISSocketAndroid.errorDescription(error) + ">.");

		// Token errors never retry and go to channelTokenDidExpired. The socket is removed only if
		// it is still the current one, so a newer socket for the channel is kept.
		if (error == ISSocketAndroid.ISSOCKET_TOKEN_EXPIRED
				|| error == ISSocketAndroid.ISSOCKET_UID_TOKEN_INVALID) {
			retry = false;
			policy.channelTokenDidExpired(channelName);
			if (sockets.get(channelName) == socket)
				sockets.remove(channelName);
		} else if (error == ISSocketAndroid.ISSOCKET_LOGIN_AT_ANOTHER_PLACE) {
			retry = false;
			policy.channelDidDisconnect(channelName, error, retry);
			if (sockets.get(channelName) == socket)
				sockets.remove(channelName);
		} else {
			// A network down or unreachable error stops retrying and resets the counter.
			if (error == ISSocketAndroid.ISSOCKET_NETWORK_DOWN
					|| error == ISSocketAndroid.ISSOCKET_NETWORK_UNREACH) {
				retry = false;
				failcount.put(channelName, 0);
			} else {
				// Other errors retry while the count is below 3: failures one to three store 1, 2,
				// 3 and retry. The fourth consecutive failure finds 3, stops and resets to 0.
				if (failcount.get(channelName) == null
						|| failcount.get(channelName) < 3) {
					if (failcount.get(channelName) == null) {
						failcount.put(channelName, 1);
					} else {
						int frequency = failcount.get(channelName);
						frequency++;
						failcount.put(channelName, frequency);
					}
					retry = true;
				} else {
					retry = false;
					failcount.put(channelName, 0);
				}
			}

			// The busy server is excluded from later picks, so the retry tries the next host.
			if (error == ISSocketAndroid.ISSOCKET_SERVER_BUSY) {
				busyServers.add(socket.server);
			}

			policy.channelDidDisconnect(channelName, error, retry);

			if (retry) {
				// The retry runs on a new thread under lock with autoReconnect true. The UUID is
				// removed first, so later callbacks from the failed socket are ignored.
				Thread thr = new Thread(new Runnable() {

					@Override
					public void run() {
						lock.lock();
						try {
							connectChannel(channelName, true);
						} finally {
							lock.unlock();
						}
					}
				});
				hosts.remove(uuid);
				thr.start();
				return;
			} else {
				if (sockets.get(channelName) == socket)
					sockets.remove(channelName);
			}
		}
		hosts.remove(uuid);
	}

	@Override
	public void socketDidFinishLoading(ISSocketAndroid socket) {
		// Reported as a disconnect with NO_ERROR and no retry.
		String channelName = hosts.get(socket.getUUID());
		if (channelName == null)
			return;

		ISSocketSDKLoger.issocketsdklog(ISSocketSDKLoger.DEBUG, "Channel " + channelName + " did finish loading.");
		policy.channelDidDisconnect(channelName,ISSocketAndroid.ISSOCKET_NO_ERROR, false);
		hosts.remove(socket.getUUID());
		if (sockets.get(channelName) == socket)
			sockets.remove(channelName);
	}
	
	@Override
	public void socketDidReceiveAuthenticationChallenge(ISSocketAndroid socket) {
	}
	
	@Override
	public void socketDidReceiveData(ISSocketAndroid socket, byte[] data, int identify, boolean bIsFinishedMsg) {		
		if (data == null) {
			return;
		}

		String channelName = hosts.get(socket.getUUID());
		try {
			JSONObject content = new JSONObject(new String(data));
			// Even identities are server pushes for the policy. Odd identities are acks for the
			// sendJSON observer, which stays registered until the last part arrives. Bytes are
			// decoded with the platform default charset.
			if (identify % 2 == 0) // server push.
			{
				ISSocketSDKLoger.issocketsdklog(ISSocketSDKLoger.DEBUG,"Channel " + channelName + " did receive server push msg.");
				policy.channelDidReceiveJSON(content, identify, channelName);
			} else {
				ISSocketSDKLoger.issocketsdklog(ISSocketSDKLoger.DEBUG, "Channel " + channelName + 
						" did receive ack " + identify + ", last one "+bIsFinishedMsg +".");
				
				ISSocketJSONMsgObserver obs = observers.get(identify);
				if (obs != null) {
					obs.jsonDidGetAck(channelName, identify, content, bIsFinishedMsg);
					if (bIsFinishedMsg)
						observers.remove(identify);
				} else {
					ISSocketSDKLoger.issocketsdklog(ISSocketSDKLoger.DEBUG, "Channel " + channelName + " observer null for identify " + identify);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void socketDidReadTimeout(ISSocketAndroid socket) {}

	@Override
	public void socketDidResolvedDNS(ISSocketAndroid socket, byte[] ip) {
		String channelName = hosts.get(socket.getUUID());
		// The IP bytes become a string in the platform default charset.
		policy.channelDidResolveDNS(channelName, new String(ip));
	}

	@Override
	public void socketDidSendBytes(ISSocketAndroid socket, int upBytes,
			int totalBytes, int identify) {
		String channelName = hosts.get(socket.getUUID());
		// The observer stays registered after this send notice; only the final ack or an ack error
		// removes it.
		ISSocketJSONMsgObserver obs = observers.get(identify);
		if (obs != null) {
			obs.jsonDidSend(channelName, identify);
		}
	}

	@Override
	public void socketIsReadyToWriteData(ISSocketAndroid socket) {
	}

	@Override
	public void socketDidPingTestToHost(ISSocketAndroid socket, String ip, long AvrageTimeMillisec,
			long AverageTimeNanoSec) {

	}

	@Override
	public void socketWillSendAuthenticationChallenge(ISSocketAndroid socket) {
	}

	/**
	 * Returns null for a channel with no socket.
	 */
	public ISSocketAndroid socketForChannel(String channel) {
		return sockets.get(channel);
	}
}
