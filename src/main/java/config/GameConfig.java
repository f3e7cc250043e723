/*
 * Reads the properties file three/config.gm through FileUtils.readProperties, checks the game id
 * and orientation flag, and writes game id, platform id, refer and SDK version into SessionStore
 * during construction. Instances come only from load, so every GameConfig has already published
 * those session values. A missing file or an empty game id throws RuntimeException, stopping
 * start-up before any session write.
 */
package config;

import android.content.Context;
import android.text.TextUtils;

import com.pelvelor.gm.ThreeGMQuantity;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.x.utils.base.FileUtils;

import java.io.File;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GameConfig {
    private static final String CONFIG_FILE = "three" + File.separator + "config.gm";

    private String gameId;
    private String ptId;
    /**
     * Stays null when the file has no c key.
     */
    private String channel = null;
    private String refer;
    private boolean landscape;

    /**
     * Each call rereads the file and rewrites SessionStore; nothing is cached.
     */
    public static GameConfig load(Context context) {
        return new GameConfig(context);
    }

    private GameConfig(Context context) {
        Properties properties = FileUtils.readProperties(context, CONFIG_FILE);
        if (properties == null) {
            throw new RuntimeException("three sdk exception. config file read fail");
        }
        gameId = properties.getProperty("a");
        // Platform id and refer are constants, not read from the file.
        ptId = "1";
        refer = "ANDROID";

        if (properties.containsKey("c")) {
            channel = properties.getProperty("c");
        }

        String isLandscape = null;
        if (properties.containsKey("b")) {
            isLandscape = properties.getProperty("b");
        }
        // Orientation defaults to landscape when b is absent or empty; otherwise only the exact
        // value 1 means landscape, so b=0 or b=true gives portrait.
        if (TextUtils.isEmpty(isLandscape)) {
            landscape = true;
        } else {
            landscape = "1".equals(isLandscape);
        }

        // Validation runs after every field is read but before any SessionStore write, so a
        // rejected file leaves the session values as they were.
        if (TextUtils.isEmpty(gameId)) {
            throw new RuntimeException("three sdk exception. three/config.gm config error, chenId read exception, please check three/config.gm.");
        }
        if (TextUtils.isEmpty(ptId)) {
            throw new RuntimeException("three sdk exception. three/config.gm config error, ptId read exception, please check three/config.gm.");
        }
        if (TextUtils.isEmpty(refer)) {
            throw new RuntimeException("three sdk exception. three/config.gm config error, refer read exception, please check three/config.gm.");
        }

        // These writes happen on every load call and overwrite values from earlier calls.
        SessionStore.setGameId(gameId);
        SessionStore.setPtId(ptId);
        SessionStore.setDefaultRefer(refer);
        SessionStore.setSdkVersion(ThreeGMQuantity.SDK_VERSION);
    }

    public String getGameId() {
        return gameId;
    }

    public String getPtId() {
        return ptId;
    }

    public String getChannel() {
        return channel;
    }

    public String getRefer() {
        return refer;
    }

    public boolean isLandscape() {
        return landscape;
    }

    @Override
    public String toString() {
        try {
            JSONObject object = new JSONObject();
            object.put("game_id", gameId);
            object.put("pt_id", ptId);
            object.put("refer", refer);
            object.put("isLand", landscape);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "null";
    }
}
