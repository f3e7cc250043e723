// Stand-in for the Facebook Android SDK (sign-in service): com.facebook.CallbackManager.
// The stand-in login opens no screen (LoginManager answers at once), so no activity result
// belongs to it: onActivityResult hands nothing on and returns false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
