/*
 * Keeps the saved account list as one JSON array string held by SessionStore. Each writer follows
 * the same cycle: loadUsers parses the stored string into a fresh LinkedList, the method edits
 * that list in memory, and the entries are turned back into JSON with UserAccount.toLoginJson and
 * saved. Entries are matched by user id in addUser, removeUser and updateUser, and by user name in
 * updateMatchedUser. Nothing is cached between calls, so every call reads and writes the stored
 * string anew.
 */
package com.pelvelor.gm.sdk.user;

import android.text.TextUtils;

import com.pelvelor.gm.sdk.SessionStore;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserStore {

    /**
     * Drops any stored entry with the same non-empty user id, then inserts the given account at
     * the head, so re-adding an account moves it to the front instead of duplicating it. Example:
     * stored [A, B, C] plus a new B gives [B', A, C]. A null user leaves the loaded list
     * unchanged, but it is still written back. A user with an empty id removes nothing, so
     * repeated adds of such accounts pile up.
     */
    public static void addUser(UserAccount user) {
        LinkedList<UserAccount> users = loadUsers();
        if (users != null && user != null) {
            if (!users.isEmpty()) {
                Iterator<UserAccount> iterator = users.iterator();
                while (iterator.hasNext()) {
                    UserAccount us = iterator.next();
                    // Both ids must be non-empty, so two accounts with blank ids never count as
                    // the same user.
                    if (!TextUtils.isEmpty(user.getUserId())
                            && !TextUtils.isEmpty(us.getUserId())
                            && user.getUserId().equals(us.getUserId())) {
                        iterator.remove();
                    }
                }
            }

            // Index 0 is always the most recently added account.
            users.addFirst(user);
        }
        if (users != null && !users.isEmpty()) {
            try {
                JSONArray list = new JSONArray();
                for (int j = 0; j < users.size(); j++) {
                    JSONObject object = UserAccount.toLoginJson(users.get(j));
                    if (object != null) {
                        list.put(object);
                    }
                }
                // When no entry serialises, the previous stored string is kept rather than
                // replaced by an empty array.
                if (list.length() > 0) {
                    SessionStore.saveUserList(list.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes every entry whose user id equals the given one. Unlike the other writers, an emptied
     * list is saved as an empty string, which loadUsers reads back as an empty list. Nothing is
     * written when the user is null, has no id, or nothing is stored.
     */
    public static void removeUser(UserAccount user) {
        LinkedList<UserAccount> users = loadUsers();
        if (users != null && !users.isEmpty() && user != null && !TextUtils.isEmpty(user.getUserId())) {
            Iterator<UserAccount> iterator = users.iterator();
            while (iterator.hasNext()) {
                UserAccount us = iterator.next();
                if (!TextUtils.isEmpty(user.getUserId())
                        && !TextUtils.isEmpty(us.getUserId())
                        && user.getUserId().equals(us.getUserId())) {
                    iterator.remove();
                }
            }

            if (!users.isEmpty()) {
                try {
                    JSONArray list = new JSONArray();
                    for (int j = 0; j < users.size(); j++) {
                        JSONObject object = UserAccount.toLoginJson(users.get(j));
                        if (object != null) {
                            list.put(object);
                        }
                    }
                    if (list.length() > 0) {
                        SessionStore.saveUserList(list.toString());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                SessionStore.saveUserList("");
            }
        }
    }

    /**
     * Copies only the non-empty name and password onto the entry with the same user id, so a blank
     * password in the argument keeps the stored one. The entry keeps its position in the list.
     */
    public static void updateUser(UserAccount user) {
        LinkedList<UserAccount> users = loadUsers();
        if (users != null && !users.isEmpty() && user != null && !TextUtils.isEmpty(user.getUserId())) {
            for (UserAccount us : users) {
                if (!TextUtils.isEmpty(user.getUserId())
                        && !TextUtils.isEmpty(us.getUserId())
                        && user.getUserId().equals(us.getUserId())) {
                    if (!TextUtils.isEmpty(user.getUserName())) {
                        us.setUserName(user.getUserName());
                    }

                    if (!TextUtils.isEmpty(user.getPassword())) {
                        us.setPassword(user.getPassword());
                    }
                }
            }
        }

        // The list is rewritten even when no entry matched.
        if (users != null && !users.isEmpty()) {
            try {
                JSONArray list = new JSONArray();
                for (int j = 0; j < users.size(); j++) {
                    JSONObject object = UserAccount.toLoginJson(users.get(j));
                    if (object != null) {
                        list.put(object);
                    }
                }
                if (list.length() > 0) {
                    SessionStore.saveUserList(list.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Matches by user name, not id, and overwrites the password of each match even when the new
     * password is empty or null. The argument must not be null whenever any account is stored.
     */
    public static void updateMatchedUser(UserAccount user) {
        LinkedList<UserAccount> users = loadUsers();
        if (users != null && !users.isEmpty()) {
            for(UserAccount us : users) {
                if (!TextUtils.isEmpty(us.getUserName())
                        && !TextUtils.isEmpty(user.getUserName()) 
                        && us.getUserName().equals(user.getUserName())) {
                    us.setPassword(user.getPassword());
                }
            }
        }
        if (users != null && !users.isEmpty()) {
            try {
                JSONArray list = new JSONArray();
                for (int j = 0; j < users.size(); j++) {
                    JSONObject object = UserAccount.toLoginJson(users.get(j));
                    if (object != null) {
                        list.put(object);
                    }
                }
                if (list.length() > 0) {
                    SessionStore.saveUserList(list.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Never returns null: a missing or unparsable string yields an empty list. Entries keep their
     * stored order through addLast, and entries that fromLoginJson rejects are skipped.
     */
    public static LinkedList<UserAccount> loadUsers() {
        LinkedList<UserAccount> loadUsers = new LinkedList<UserAccount>();
        String userString = SessionStore.getUserList();
        if (!TextUtils.isEmpty(userString)) {
            try {
                JSONArray loadUserArrays = new JSONArray(userString);
                for (int i = 0; i < loadUserArrays.length(); ++i) {
                    JSONObject object = loadUserArrays.getJSONObject(i);
                    if (object == null || TextUtils.isEmpty(object.toString())) {
                        continue;
                    }

                    UserAccount u = UserAccount.fromLoginJson(object.toString());
                    if (u != null) {
                        loadUsers.addLast(u);
                    }
                }
            } catch (Exception ex) {
                // An exception ends the loop, so entries parsed before the failing element stay in
                // the returned list.
                ex.printStackTrace();
            }
        }

        return loadUsers;
    }
}
