// Stand-in for the Hyphenate IM SDK's group manager (the served SDK needs its native libraries and
// its cloud). Synchronous calls on the in-process IM service's groups (EMServer.createGroup makes
// them), acting as the logged-in user; refusals throw HyphenateException.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMGroupManager {

    /** Adds the logged-in user to the group; a member joining again changes nothing. */
    public void joinGroup(String groupId) throws HyphenateException {
        synchronized (EMServer.LOCK) {
            EMGroup group = group(groupId);
            if (!group.has(user())) {
                group.members.add(user());
            }
        }
    }

    /** Takes the logged-in user out of the group; an owner who leaves gives up the ownership. */
    public void leaveGroup(String groupId) throws HyphenateException {
        synchronized (EMServer.LOCK) {
            EMGroup group = group(groupId);
            String user = user();
            if (!group.has(user)) {
                throw error(EMServer.GROUP_NOT_JOINED);
            }
            if (user.equals(group.owner)) {
                group.owner = null;
            }
            group.members.remove(user);
        }
    }

    /** Only the group's owner may remove a member. */
    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        synchronized (EMServer.LOCK) {
            EMGroup group = group(groupId);
            if (!user().equals(group.owner)) {
                throw error(EMServer.GROUP_PERMISSION_DENIED);
            }
            if (!group.members.remove(username)) {
                throw error(EMServer.GROUP_NOT_JOINED);
            }
        }
    }

    /** The group as the service holds it now (owner, members). */
    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        synchronized (EMServer.LOCK) {
            return group(groupId).copy();
        }
    }

    private static String user() throws HyphenateException {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            throw error(EMServer.USER_NOT_LOGIN);
        }
        return user;
    }

    private static EMGroup group(String groupId) throws HyphenateException {
        user();
        EMGroup group = EMServer.groups.get(groupId);
        if (group == null) {
            throw error(EMServer.GROUP_INVALID_ID);
        }
        return group;
    }

    private static HyphenateException error(int code) {
        return new HyphenateException(code, EMServer.describe(code));
    }
}
