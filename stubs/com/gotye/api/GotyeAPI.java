/*
 * Stand-in for the IM SDK's entry point (the real SDK and its IM server can't be had here). Its
 * state is in memory: the listeners, the signed-in user, the online state, the sessions with
 * their unread counts, the friends and the notify settings. What only the IM server could start
 * comes through the methods under "In the IM server's place", which reach the listeners as the
 * SDK would.
 */
package com.gotye.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GotyeAPI {
	private static GotyeAPI instance;

	private final List<GotyeDelegate> listeners = new ArrayList<GotyeDelegate>();
	private GotyeUser currentUser = new GotyeUser("");
	private int onLineState = 0;
	/** Each session's chat target with its unread count, newest last. */
	private final Map<GotyeChatTarget, Integer> sessions = new LinkedHashMap<GotyeChatTarget, Integer>();
	private final List<GotyeUser> friends = new ArrayList<GotyeUser>();
	private int unreadNotifyCount = 0;

	public static synchronized GotyeAPI getInstance() {
		if (instance == null) {
			instance = new GotyeAPI();
		}
		return instance;
	}

	public void addListener(GotyeDelegate listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(GotyeDelegate listener) {
		listeners.remove(listener);
	}

	/** A copy, so that a listener may remove itself while it is called. */
	private List<GotyeDelegate> listeners() {
		return new ArrayList<GotyeDelegate>(listeners);
	}

	public int login(String name, String password) {
		currentUser = new GotyeUser(name);
		onLineState = 1;
		for (GotyeDelegate l : listeners()) {
			l.onLogin(0, currentUser);
		}
		return 0;
	}

	public int logout() {
		onLineState = 0;
		for (GotyeDelegate l : listeners()) {
			l.onLogout(0);
		}
		return 0;
	}

	public GotyeUser getCurrentLoginUser() {
		return currentUser;
	}

	/** The user's details come with the user here: there is nothing more to fetch. */
	public int requestUserInfo(String name, boolean forceRequest) {
		return 0;
	}

	public int getOnLineState() {
		return onLineState;
	}

	public int getTotalUnreadMsgCount() {
		int count = 0;
		for (int unread : sessions.values()) {
			count += unread;
		}
		return count;
	}

	public int getUnreadNotifyCount() {
		return unreadNotifyCount;
	}

	public boolean isNewMsgNotify() {
		return true;
	}

	public boolean isNotReceiveGroupMsg() {
		return false;
	}

	public boolean isGroupDontdisturb(long groupID) {
		return false;
	}

	public void deleteSession(GotyeChatTarget target, boolean alsoRemoveMessages) {
		sessions.remove(target);
	}

	public List<GotyeChatTarget> getSessionList() {
		List<GotyeChatTarget> list = new ArrayList<GotyeChatTarget>(sessions.keySet());
		Collections.reverse(list);
		return list;
	}

	public List<GotyeUser> getLocalFriendList() {
		return new ArrayList<GotyeUser>(friends);
	}

	// In the IM server's place: what only the server could start.

	public void receiveMessage(GotyeMessage message) {
		GotyeChatTarget target = message.getReceiverType() == 2 ? message.getReceiver()
				: message.getSender();
		Integer unread = sessions.remove(target);
		sessions.put(target, unread == null ? 1 : unread + 1);
		for (GotyeDelegate l : listeners()) {
			l.onReceiveMessage(0, message, true);
		}
	}

	public void receiveNotify(GotyeNotify notify) {
		unreadNotifyCount++;
		for (GotyeDelegate l : listeners()) {
			l.onReceiveNotify(0, notify);
		}
	}

	public void friendAdded(GotyeUser user) {
		friends.add(user);
		for (GotyeDelegate l : listeners()) {
			l.onAddFriend(0, user);
		}
	}

	public void friendRemoved(GotyeUser user) {
		friends.remove(user);
		for (GotyeDelegate l : listeners()) {
			l.onRemoveFriend(0, user);
		}
	}

	/** 600: signed in on another device; 700: the connection dropped. */
	public void connectionLost(int code) {
		onLineState = 0;
		for (GotyeDelegate l : listeners()) {
			l.onLogout(code);
		}
	}

	public void reconnecting() {
		onLineState = 2;
		for (GotyeDelegate l : listeners()) {
			l.onReconnecting(0, currentUser);
		}
	}
}
