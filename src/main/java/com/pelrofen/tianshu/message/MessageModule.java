package com.pelrofen.tianshu.message;

import java.util.HashMap;

/**
 * The message module of one channel (e.g. "CamCard"); one instance per channel.
 */
public class MessageModule {

	private static final HashMap<String, MessageModule> modules = new HashMap<>();

	public final String channel;

	private MessageModule(String channel) {
		this.channel = channel;
	}

	public static synchronized MessageModule getInstance(String channel) {
		MessageModule module = modules.get(channel);
		if (module == null) {
			module = new MessageModule(channel);
			modules.put(channel, module);
		}
		return module;
	}
}
