/* Stand-in for the IM SDK's notify, such as a friend request (the real SDK can't be had here). */
package com.gotye.api;

public class GotyeNotify {
}
