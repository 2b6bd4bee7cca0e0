/*
 * Keeps an in-memory copy of the signed-in account's friend list and folders, plus two LRU profile
 * caches, and resolves user ids to profiles by trying memory first, then the local Cache, then the
 * network. reloadFriends starts a background reload only while reloadTask is null. performReload
 * fills the store from Cache or from a FriendsGet request and clears reloadTask when it ends,
 * while fillFriends waits on that task before copying the list. getUsersWithCase is the
 * asynchronous lookup, and fetchUsers blocks on it with a latch. Changes are announced through
 * broadcasts that need the app's data permission.
 */
package com.dalsaza.lite.data;

import android.content.Intent;
import android.util.LruCache;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.collection.ArraySet;

import com.vk.api.base.ApiCallback;
import com.vk.api.friends.FriendsGet;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.users.UsersGetUsersAndGroups;
import com.vk.contacts.ContactsSyncUtils;
import com.vk.core.concurrent.VkExecutors;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.common.FriendFolder;
import com.vk.dto.group.Group;
import com.vk.dto.user.OnlineInfo;
import com.vk.dto.user.UserProfile;
import com.vk.dto.user.VisibleStatus;
import com.vk.im.engine.internal.utils.FutureUtils;
import com.vk.metrics.eventtracking.VkTracker;
import com.dalsaza.lite.BroadcastEvents;
import com.dalsaza.lite.MenuCountersState;
import com.dalsaza.lite.NetworkStateReceiver;
import com.dalsaza.lite.SearchIndexer;
import com.dalsaza.lite.auth.VKAccountManager;
import com.dalsaza.lite.cache.Cache;
import com.dalsaza.lite.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class Friends {
   /**
    * Holds up to 1000 entries. Whole-list loads and single adds key them by plain uid, and
    * name-case lookups key them by (nameCase << 32) + uid.
    */
   private static final Friends.ProfileCache profileCache;
   /**
    * Holds up to 25 entries, is filled only by cacheRecentUser, and is read first by findUser.
    */
   private static final Friends.ProfileCache recentCache;
   private static final Friends.FriendsStore store;
   /**
    * Set to true only after a successful network reload. While it is false, reloadIfNeeded forces
    * a network reload whenever the network is allowed and connected.
    */
   private static volatile boolean friendsLoaded;
   private static final ExecutorService executor;
   /**
    * Non-null from the moment a reload is queued until performReload's finally block resets it.
    */
   @Nullable
   static volatile Future<?> reloadTask;

   private static void log(String message) {
   }

   /**
    * Returns null when no stored folder has this id.
    */
   public static FriendFolder getFolder(int id) {
      return store.findFolder(id);
   }

   /**
    * An existing entry for the same uid is kept, not replaced.
    */
   public static void cacheRecentUser(UserProfile user) {
      recentCache.putIfAbsent(user);
   }

   /**
    * The profile goes into profileCache only if its uid is absent, but it is always appended to
    * the store, which also persists it and rebuilds the search index.
    */
   @WorkerThread
   public static void addFriend(UserProfile user) {
      profileCache.putIfAbsent(user);
      store.add(user);
      notifyFriendListChanged();
   }

   /**
    * Blocks until the lookup finishes and uses the nominative case (0).
    */
   @WorkerThread
   public static ArrayList<UserProfile> getUserById(int id) {
      ArrayList<Integer> ids = new ArrayList();
      ids.add(id);
      return getUsersById(ids);
   }

   /**
    * May start a reload and then waits for it. If the wait ends while the reload is still running,
    * whatever the store holds at that moment is copied, possibly nothing. A limit of -1 copies
    * every friend.
    */
   @WorkerThread
   public static void fillFriends(List<UserProfile> items, int limit, boolean allowNetwork) {
      reloadIfNeeded(allowNetwork);
      waitForReload();
      store.fillFriends(items, limit);
   }

   /**
    * Only the plain-uid key is read, so only nominative entries are found. A recentCache entry
    * wins over a profileCache entry for the same uid.
    */
   public static UserProfile findUser(int id) {
      UserProfile user = recentCache.getProfile(id);
      if (user == null) {
         user = profileCache.getProfile(id);
      }

      return user;
   }

   /**
    * The same profile instances go into profileCache and the store, so later in-place changes
    * (online status) show in both.
    */
   @WorkerThread
   static void loadFriends(List<UserProfile> friends, List<FriendFolder> folders) {
      log("fillFriends invoked");
      profileCache.putAll(friends);
      store.setAll(friends, folders);
      notifyFriendListChanged();
   }

   /**
    * The cached profile is changed in place only if present, but the presence broadcast is sent
    * either way.
    */
   @AnyThread
   public static void updateOnlineInfo(int id, OnlineInfo info) {
      profileCache.updateOnlineInfo(id, info);
      Intent intent = new Intent("com.vkontakte.android.USER_PRESENCE");
      intent.putExtra("uid", id);
      intent.putExtra("online", info);
      BroadcastEvents.send(intent, true);
   }

   private static void notifyFriendListChanged() {
      AppContextHolder.context.sendBroadcast(new Intent("com.vkontakte.android.FRIEND_LIST_CHANGED"), "com.dalsaza.lite.permission.ACCESS_DATA");
   }

   /**
    * Example: allowNetwork true, friendsLoaded false and connected gives a forced network reload.
    * Otherwise, an empty store with no pending task gives a cache-first reload. Either reload is
    * skipped inside reloadFriends if a task already exists.
    */
   private static boolean reloadIfNeeded(boolean allowNetwork) {
      if (allowNetwork && !friendsLoaded && NetworkStateReceiver.isConnected()) {
         log("reloadFriendsIfNeeded started");
         reloadFriends(true);
         return true;
      } else if (store.isEmpty() && reloadTask == null) {
         reloadFriends(false);
         return true;
      } else {
         return false;
      }
   }

   @WorkerThread
   public static void fillFolders(List<FriendFolder> target) {
      store.fillFolders(target);
   }

   @AnyThread
   public static void getUsers(Collection<Integer> ids, final Friends.UsersCallback callback) {
      getUsersWithCase(ids, callback, 0);
   }

   private static void waitForReload() {
      // The volatile field is read once so the null check and the wait use the same task even if
      // performReload clears the field meanwhile.
      Future<?> task = reloadTask;
      if (task != null) {
         try {
            // Any exception from the wait is swallowed, so the caller carries on with the store as
            // it stands.
            FutureUtils.await(task, 4000L);
         } catch (Exception e) {
         }

         log("finish waiting reload started");
      }
   }

   /**
    * The work runs on the I/O executor, so it may not have happened when this returns. recentCache
    * is left as it is.
    */
   public static void clearCaches() {
      executor.submit(new Runnable() {
         public void run() {
            Friends.friendsLoaded = false;
            Friends.profileCache.clear();
            Friends.store.clear();
         }
      });
   }

   /**
    * Blocking, nominative-case lookup through fetchUsers.
    */
   @WorkerThread
   public static ArrayList<UserProfile> getUsersById(List<Integer> ids) {
      return fetchUsers(ids, 0);
   }

   @AnyThread
   public static void getUsersWithCase(Collection<Integer> ids, final Friends.UsersCallback callback, final int nameCase) {
      final ArrayList<Integer> list = new ArrayList(ids);
      // Removes one 0 entry from the working list. The original ids collection still goes to
      // collectCached.
      list.remove(Integer.valueOf(0));
      StringBuilder log = new StringBuilder();
      log.append("Get users: ");
      log.append(list);
      log.append(" case: ");
      log.append(nameCase);
      log(log.toString());
      // collectCached removes each id it resolves from list. Example: ids [7, -3] where the group
      // for 3 is known leaves list [7] if no cached profile for 7 has a name.
      final ArrayList<UserProfile> result = store.collectCached(list, ids, nameCase);
      // When memory resolves everything, the callback runs on the calling thread before this
      // method returns. Otherwise it runs on an executor thread.
      if (list.isEmpty()) {
         log("getUsers all from ram");
         callback.onUsersLoaded(result);
      } else {
         executor.submit(new Runnable() {
            public void run() {
               ArrayList<UserProfile> cache = Cache.getUsers(list, false, nameCase);
               result.addAll(cache);
               // Removes from list each id whose Cache profile has a non-empty name and caches it
               // under the case key. Profiles with empty names are still in result but stay in
               // list, so they are requested again.
               Friends.profileCache.putAllFiltered(cache, list, nameCase);
               Friends.log("getUsers from cache");
               if (list.isEmpty()) {
                  callback.onUsersLoaded(result);
               } else {
                  Friends.log("getUsers from network");

                  // Up to three attempts; once all have failed, the stored users are the fallback.
                  final AtomicInteger attempts = new AtomicInteger(3);
                  boolean success = false;
                  // The counter drops only in failure, so the loop ends when executeSync reports
                  // success or after the third failure.
                  while (attempts.get() > 0 && !success) {
                     UsersGetUsersAndGroups request = new UsersGetUsersAndGroups(list, Friends.NameCases.caseSuffix(nameCase));
                     // Both photo fields are passed as one comma-joined array element.
                     request.setFields(new String[]{"photo_50,photo_100"});
                     success = request.withCallback(new ApiCallback<ArrayList<UserProfile>>() {
                        @Override
                        public void success(ArrayList<UserProfile> items) {
                           Cache.putUsers(items, true, nameCase);
                           Friends.profileCache.putAllWithCase(items, nameCase);
                           result.addAll(items);
                           Friends.log("getUsers from network finished");
                        }

                        @Override
                        public void failure(VKApiExecutionException err) {
                           Friends.log("getUsers from network failed");
                           if (attempts.decrementAndGet() == 0) {
                              // After the final failure, the users Cache returns for the true flag
                              // are added as the fallback.
                              result.addAll(Cache.getUsers(list, true, nameCase));
                           }
                        }
                     }).executeSync();
                  }

                  // Called with whatever result holds, which may cover only some of the ids.
                  callback.onUsersLoaded(result);
               }
            }
         });
      }

   }

   /**
    * Runs the replacement on the calling thread, not through a reload task.
    */
   public static void replaceFriends(List<UserProfile> friends, List<FriendFolder> folders) {
      loadFriends(friends, folders);
   }

   /**
    * While a reload is pending, further calls are ignored along with their forceNetwork flag, so a
    * forced network reload asked for during a cache reload is dropped.
    */
   public static void reloadFriends(boolean forceNetwork) {
      log("reload " + forceNetwork);
      if (reloadTask == null) {
         // Set before the task runs: a task that ends at once clears it, not the other way round.
         FutureTask<?> task = new FutureTask<>(() -> performReload(forceNetwork), null);
         reloadTask = task;
         executor.execute(task);
      }

   }

   /**
    * An unauthorized account returns at once. Without forceNetwork the Cache is tried first, and
    * an empty cached friend list falls through to the network request.
    */
   static void performReload(boolean forceNetwork) {
      try {
         if (!VKAccountManager.getCurrent().isAuthorized()) {
            return;
         }

         if (!forceNetwork) {
            log("reload from cache started");
            List<UserProfile> friends = Cache.getFriends();
            List<FriendFolder> folders = Cache.getFolders();
            if (!friends.isEmpty()) {
               log("reloaded from cache");
               loadFriends(friends, folders);
               return;
            }
         }

         log("reload from network started");
         new FriendsGet(VKAccountManager.getCurrent().getUid(), false).withCallback(new ApiCallback<FriendsGet.Result>() {
            @Override
            public void success(FriendsGet.Result response) {
               // Resets the friends currently in the store before they are replaced by the
               // response. Those instances may also sit in profileCache.
               Friends.resetOnlineStatus();
               Friends.loadFriends(response.friends, response.folders);
               Friends.friendsLoaded = true;
               Friends.log("reload from network finished");
            }

            @Override
            public void failure(VKApiExecutionException err) {
               // On failure the store is refilled from Cache, and friendsLoaded stays false, so
               // the next reloadIfNeeded with network allowed and a connection tries the network
               // again.
               Friends.loadFriends(Cache.getFriends(), Cache.getFolders());
               Friends.friendsLoaded = false;
               Friends.log("reload from network failed");
            }
         }).executeSync();
      } catch (Throwable t) {
         // Errors are logged, not rethrown, so waiting callers just see the task finish.
         VkTracker.INSTANCE.logException(t);
      } finally {
         // Runs on every exit, including the early return and exceptions. Without it reloadTask
         // would stay set and reloadFriends would never start another reload.
         reloadTask = null;
      }
   }

   /**
    * Keeps the candidates whose uid is among the stored friends, in the candidates' order.
    */
   @WorkerThread
   public static ArrayList<UserProfile> filterFriends(ArrayList<UserProfile> candidates) {
      return store.filterExisting(candidates);
   }

   @WorkerThread
   public static void resetOnlineStatus() {
      store.resetOnlineStatus();
   }

   /**
    * Appends the whole list to users after any reload that fillFriends triggers.
    */
   @WorkerThread
   public static void updateFriends(ArrayList<UserProfile> users) {
      fillFriends(users, -1, true);
   }

   static {
      reloadTask = null;
      profileCache = new Friends.ProfileCache(1000);
      recentCache = new Friends.ProfileCache(25);
      store = new Friends.FriendsStore();
      friendsLoaded = false;
      // This shared I/O executor runs reloads, clearCaches and the off-memory part of
      // getUsersWithCase.
      executor = VkExecutors.INSTANCE.getIoExecutor();
   }

   /**
    * Sends the broadcast, then asks for a contacts sync.
    */
   public static void broadcastFriendStatus(int id, int status) {
      Intent intent = new Intent("com.vkontakte.android.ACTION_FRIEND_STATUS_CHANGED");
      intent.putExtra("id", id).putExtra("status", status);
      AppContextHolder.context.sendBroadcast(intent, "com.dalsaza.lite.permission.ACCESS_DATA");
      ContactsSyncUtils.requestSync();
   }

   /**
    * Unlike findUser, skips recentCache and reads only the plain-uid key.
    */
   @Nullable
   public static UserProfile getProfile(int id) {
      return profileCache.getProfile(id);
   }

   @WorkerThread
   public static void removeFriend(int id) {
      profileCache.remove(id);
      store.removeById(id);
      notifyFriendListChanged();
   }

   /**
    * The enum goes into the Intent as a Serializable extra.
    */
   public static void broadcastFriendCounter(int count, Friends.Request type) {
      Intent intent = new Intent("com.vkontakte.android.FRIEND_COUNTER_CHANGED");
      intent.putExtra("value", count);
      intent.putExtra("type", type);
      AppContextHolder.context.sendBroadcast(intent, "com.dalsaza.lite.permission.ACCESS_DATA");
   }

   @WorkerThread
   public static ArrayList<UserProfile> fetchUsers(List<Integer> ids, int nameCase) {
      // Counted down once by the callback. If memory resolves every id, the count is already zero
      // before await, which then returns at once.
      final CountDownLatch theLatch = new CountDownLatch(1);
      final ArrayList<UserProfile> list = new ArrayList();
      getUsersWithCase(ids, new Friends.UsersCallback() {
         public void onUsersLoaded(ArrayList<UserProfile> data) {
            list.addAll(data);
            theLatch.countDown();
         }
      }, nameCase);

      try {
         theLatch.await();
      } catch (InterruptedException e) {
         // Restores the interrupt flag and returns whatever the list holds, possibly nothing.
         Thread.currentThread().interrupt();
      }

      return list;
   }

   public static void notifyRequestsChanged(int value) {
      Intent intent = new Intent("com.vkontakte.android.FRIEND_REQUESTS_CHANGED");
      intent.putExtra("value", value);
      AppContextHolder.context.sendBroadcast(intent, "com.dalsaza.lite.permission.ACCESS_DATA");
   }

   /**
    * Decrements the stored count first, then sends the new value. Example: 3 becomes 2, and 2 is
    * broadcast with the decrease flag.
    */
   public static void notifyRequestsDecreased() {
      Intent intent = new Intent("com.vkontakte.android.FRIEND_REQUESTS_CHANGED");
      MenuCountersState.setFriendRequestsCount(MenuCountersState.getFriendRequestsCount() - 1);
      intent.putExtra("value", MenuCountersState.getFriendRequestsCount());
      intent.putExtra("decrease", true);
      AppContextHolder.context.sendBroadcast(intent, "com.dalsaza.lite.permission.ACCESS_DATA");
   }

   // Entries stored with a name case are keyed by (nameCase << 32) + uid.
   private static class ProfileCache {
      /**
       * LruCache's default sizeOf counts each entry as 1, so maxSize is an entry count.
       */
      private final LruCache<Long, UserProfile> cache;

      ProfileCache(int maxSize) {
         this.cache = new LruCache(maxSize);
      }

      UserProfile getProfile(long userId) {
         // Every method locks on this ProfileCache instance, so a get followed by a put, as in
         // putIfAbsent, acts as one step.
         synchronized(this) {
            UserProfile userProfile = (UserProfile)this.cache.get(userId);
            return userProfile;
         }
      }

      void clear() {
         synchronized(this) {
            this.cache.evictAll();
         }
      }

      void updateOnlineInfo(long userId, OnlineInfo info) {
         synchronized(this) {
            // Changes the shared UserProfile in place, so every holder of that instance sees the
            // new status.
            UserProfile user = (UserProfile)this.cache.get(userId);
            if (user != null) {
               user.online = info;
            }

         }
      }

      void putIfAbsent(UserProfile user) {
         synchronized(this) {
            UserProfile cached = (UserProfile)this.cache.get((long)user.uid);
            if (cached == null) {
               this.cache.put((long)user.uid, user);
            }

         }
      }

      void putAllWithCase(ArrayList<UserProfile> data, int nameCase) {
         synchronized(this) {
            Iterator iterator = data.iterator();

            while(iterator.hasNext()) {
               UserProfile item = (UserProfile)iterator.next();
               // With nameCase 0 the key is the plain uid, so only nominative entries are found by
               // getProfile(uid). For nameCase 2 and uid 5 the key is (2L << 32) + 5 = 8589934597.
               this.cache.put(((long)nameCase << 32) + item.uid, item);
            }

         }
      }

      void putAllFiltered(ArrayList<UserProfile> data, ArrayList<Integer> ids, int nameCase) {
         synchronized(this) {
            Iterator iterator = data.iterator();

            while(iterator.hasNext()) {
               UserProfile item = (UserProfile)iterator.next();
               if (!Utils.isEmpty(item.fullName)) {
                  // The Object cast makes remove match the uid value instead of treating it as a
                  // list index.
                  ids.remove((Object)item.uid);
                  this.cache.put(((long)nameCase << 32) + item.uid, item);
               }
            }

         }
      }

      void putAll(List<UserProfile> profiles) {
         synchronized(this) {
            Iterator iterator = profiles.iterator();

            while(iterator.hasNext()) {
               UserProfile item = (UserProfile)iterator.next();
               // Plain uid keys. An existing entry for the same uid is overwritten.
               this.cache.put((long)item.uid, item);
            }

         }
      }

      void remove(long userId) {
         synchronized(this) {
            this.cache.remove(userId);
         }
      }
   }

   public interface UsersCallback {
      void onUsersLoaded(ArrayList<UserProfile> users);
   }

   public static class NameCases {
      /**
       * Groups always get fullName. Cases 1-5 give full-name forms, cases 10-15 give first-name
       * forms from extras, and any other value gives null.
       */
      public static String getCaseName(UserProfile user, int nameCase) {
         if (user.isGroup()) {
            return user.fullName;
         } else {
            switch(nameCase) {
            case 0:
               return user.fullName;
            case 1:
               return user.extras.getString("name_gen");
            case 2:
               return user.extras.getString("name_dat");
            case 3:
               return user.extras.getString("name_acc");
            case 4:
               return user.extras.getString("name_ins");
            case 5:
               return user.extras.getString("name_abl");
            case 6:
            case 7:
            case 8:
            case 9:
            default:
               return null;
            case 10:
               return user.firstName;
            case 11:
               return user.extras.getString("first_name_gen");
            case 12:
               return user.extras.getString("first_name_dat");
            case 13:
               return user.extras.getString("first_name_acc");
            case 14:
               return user.extras.getString("first_name_ins");
            case 15:
               return user.extras.getString("first_name_abl");
            }
         }
      }

      /**
       * Only cases 1-5 give a suffix. Every other value, including 10-15, gives an empty string.
       */
      public static String caseSuffix(int nameCase) {
         switch(nameCase) {
         case 0:
            return "";
         case 1:
            return "gen";
         case 2:
            return "dat";
         case 3:
            return "acc";
         case 4:
            return "ins";
         case 5:
            return "abl";
         default:
            return "";
         }
      }
   }

   /**
    * All four fields are read and written under this instance's lock.
    */
   public static class FriendsStore {
      private final List<UserProfile> friends = new ArrayList();
      private final List<Integer> friendIds = new ArrayList();
      private final List<FriendFolder> folders = new ArrayList();
      private final SearchIndexer<UserProfile> searchIndex = new SearchIndexer();

      private static UserProfile groupProfile(int id) {
         // Example: id -3 looks up group 3 and yields uid -3, matching the id removed from the
         // missing list. An unknown group yields null.
         Group group = Groups.getById(Math.abs(id));
         if (group == null) {
            return null;
         } else {
            UserProfile profile = new UserProfile();
            profile.uid = -group.id;
            profile.fullName = group.name;
            profile.photo = group.photo;
            return profile;
         }
      }

      private static void rebuildSearchIndex() {
         // Indexes the shared Friends.store instance, not necessarily the instance that called it.
         Friends.store.searchIndex.setItems(Friends.store.friends);
      }

      /**
       * Linear scan that returns the first folder with a matching id, or null.
       */
      FriendFolder findFolder(int id) {
         synchronized(this) {
            Iterator iterator = this.folders.iterator();

            FriendFolder folder;
            do {
               if (!iterator.hasNext()) {
                  return null;
               }

               folder = (FriendFolder)iterator.next();
            } while(folder.getId() != id);

            return folder;
         }
      }

      ArrayList<UserProfile> filterExisting(ArrayList<UserProfile> candidates) {
         synchronized(this) {
            ArrayList<UserProfile> result = new ArrayList();
            // The friend uids are gathered once so that each candidate is checked by set
            // membership.
            Set<Integer> ids = new ArraySet(this.friends.size());
            Iterator iterator = this.friends.iterator();

            UserProfile candidate;
            while(iterator.hasNext()) {
               candidate = (UserProfile)iterator.next();
               ids.add(candidate.uid);
            }

            iterator = candidates.iterator();

            while(iterator.hasNext()) {
               candidate = (UserProfile)iterator.next();
               if (ids.contains(candidate.uid)) {
                  result.add(candidate);
               }
            }

            return result;
         }
      }

      ArrayList<UserProfile> collectCached(ArrayList<Integer> missing, Collection<Integer> ids, int nameCase) {
         synchronized(this) {
            ArrayList<UserProfile> result = new ArrayList();
            Iterator iterator = ids.iterator();

            int id;
            while(iterator.hasNext()) {
               id = (Integer)iterator.next();
               UserProfile user;
               // Non-positive ids down to -2000000000 refer to communities.
               if (id <= 0 && id >= -2000000000) {
                  user = groupProfile(id);
               } else {
                  // For nameCase 0 the key is the plain uid.
                  user = Friends.profileCache.getProfile(((long)nameCase << 32) + id);
               }

               // A profile without a name counts as a miss, so its id stays in missing.
               if (user != null && !Utils.isEmpty(user.fullName)) {
                  result.add(user);
                  missing.remove((Object)user.uid);
               }
            }

            return result;
         }
      }

      void clear() {
         synchronized(this) {
            this.friends.clear();
            this.friendIds.clear();
            this.folders.clear();
         }
      }

      void add(UserProfile profile) {
         synchronized(this) {
            this.friends.add(profile);
            // Example: with 2 ids the new one is appended at index 2, and with 10 ids it goes in
            // at index 4. The friends list itself is always appended.
            this.friendIds.add(Math.min(this.friendIds.size(), 4), profile.uid);
            Cache.putFriends(Collections.singletonList(profile), false);
            rebuildSearchIndex();
         }
      }

      void fillFolders(List<FriendFolder> target) {
         synchronized(this) {
            target.addAll(this.folders);
         }
      }

      void fillFriends(List<UserProfile> target, int limit) {
         synchronized(this) {
            // A limit of -1 copies everything. Any other limit copies the first min(limit, size)
            // friends, so 0 or a negative value copies none.
            if (limit == -1) {
               target.addAll(this.friends);
            } else {
               for(int i = 0; i < limit && i < this.friends.size(); ++i) {
                  target.add(this.friends.get(i));
               }
            }

         }
      }

      /**
       * The store keeps its own lists, so later changes to the caller's lists do not reach it.
       * Both lists are also persisted to Cache.
       */
      void setAll(List<UserProfile> friends, List<FriendFolder> folders) {
         synchronized(this) {
            this.friends.clear();
            this.friends.addAll(friends);
            Cache.putFriends(friends, true);
            this.folders.clear();
            this.folders.addAll(folders);
            Cache.putFolders(this.folders, true);
            this.friendIds.clear();
            Iterator iterator = friends.iterator();

            while(iterator.hasNext()) {
               UserProfile f = (UserProfile)iterator.next();
               // friendIds is rebuilt in the input order, unlike add's insertion near the front.
               this.friendIds.add(f.uid);
            }

            rebuildSearchIndex();
         }
      }

      void removeById(int id) {
         synchronized(this) {
            int count = this.friends.size();

            for(int i = 0; i < count; ++i) {
               // Only the first friend with this uid is removed. The cast below makes friendIds
               // match by value.
               if (this.friends.get(i).uid == id) {
                  this.friends.remove(i);
                  break;
               }
            }

            this.friendIds.remove((Object)id);
            rebuildSearchIndex();
            Cache.removeFriend(id);
         }
      }

      boolean isEmpty() {
         boolean empty;
         synchronized(this) {
            // Folders alone make the store non-empty, which stops reloadIfNeeded from starting a
            // cache reload.
            empty = this.friends.isEmpty() && this.folders.isEmpty();
         }

         return empty;
      }

      void resetOnlineStatus() {
         synchronized(this) {
            Iterator iterator = this.friends.iterator();

            while(iterator.hasNext()) {
               UserProfile u = (UserProfile)iterator.next();
               // These instances may also be in profileCache, so the reset shows there too.
               u.online = VisibleStatus.OFFLINE;
            }

         }
      }
   }

   /**
    * Passed as the type extra of the friend counter broadcast.
    */
   public static enum Request {
      IN,
      OUT,
      SUGGEST;

      private Request() {
      }
   }
}
