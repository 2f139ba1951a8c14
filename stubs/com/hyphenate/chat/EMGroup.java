// Stand-in for the Hyphenate IM SDK's group (the served SDK needs its native libraries and its
// cloud). A department's id is its group id; the group has an owner and members.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EMGroup {
    private final String groupId;
    String owner;
    final Set<String> members = new LinkedHashSet<>();

    EMGroup(String groupId, String owner, Collection<String> members) {
        this.groupId = groupId;
        this.owner = owner;
        this.members.addAll(members);
        this.members.remove(owner);
    }

    boolean has(String user) {
        return user != null && (user.equals(owner) || members.contains(user));
    }

    /** The owner (if any) first, then the members. */
    List<String> all() {
        List<String> all = new ArrayList<>();
        if (owner != null) {
            all.add(owner);
        }
        all.addAll(members);
        return all;
    }

    EMGroup copy() {
        return new EMGroup(groupId, owner, members);
    }

    public String getGroupId() {
        return groupId;
    }

    /** The owner's user id, or null once the owner has left. */
    public String getOwner() {
        return owner;
    }

    /** The members other than the owner, in the order they joined. */
    public List<String> getMembers() {
        return new ArrayList<>(members);
    }

    /** Everyone in the group, the owner included. */
    public int getMemberCount() {
        return all().size();
    }
}
