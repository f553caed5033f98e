/*
 * Wraps a MediaSessionManager.RemoteUserInfo as a UserKey whose equality is delegated to that
 * info, so keys with equal RemoteUserInfo values match when used as keys.
 */
package unnamed;

import android.media.session.MediaSessionManager;

public final class RemoteUserKey implements UserKey {

    public final MediaSessionManager.RemoteUserInfo userInfo;

    public RemoteUserKey(String pkg, int pid, int uid) {
        userInfo = new MediaSessionManager.RemoteUserInfo(pkg, pid, uid);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another RemoteUserKey can match; null fails the instanceof test.
        if (!(o instanceof RemoteUserKey)) return false;
        RemoteUserKey that = (RemoteUserKey) o;
        return userInfo.equals(that.userInfo);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.b(userInfo);
    }

    public RemoteUserKey(MediaSessionManager.RemoteUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
