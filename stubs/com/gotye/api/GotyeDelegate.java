/*
 * Stand-in for the IM SDK's listener (the real SDK can't be had here): every callback that the
 * app's screens write, each doing nothing unless a screen overrides it.
 */
package com.gotye.api;

public interface GotyeDelegate {
	default void onLogin(int code, GotyeUser currentLoginUser) {
	}

	default void onLogout(int code) {
	}

	default void onReconnecting(int code, GotyeUser currentLoginUser) {
	}

	default void onReceiveMessage(int code, GotyeMessage message, boolean unRead) {
	}

	default void onSendMessage(int code, GotyeMessage message) {
	}

	default void onReceiveNotify(int code, GotyeNotify notify) {
	}

	default void onAddFriend(int code, GotyeUser user) {
	}

	default void onRemoveFriend(int code, GotyeUser user) {
	}

	default void onNotifyStateChanged() {
	}
}
