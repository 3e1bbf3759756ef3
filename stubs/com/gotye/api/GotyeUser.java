/* Stand-in for the IM SDK's user (the real SDK can't be had here). */
package com.gotye.api;

public class GotyeUser extends GotyeChatTarget {
	public GotyeUser(String name) {
		super(name);
	}
}
