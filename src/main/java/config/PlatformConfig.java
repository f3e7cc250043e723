package config;

import android.content.Context;

import com.pelvelor.gm.x.utils.base.FileUtils;

import java.io.File;
import java.util.Properties;

/**
 * Platform settings read from the asset three/platform.gm (Properties). Key "flow_switch": "1"
 * shows the splash on the first init, any other value skips it. A missing file or key gives "0".
 */
public class PlatformConfig {
    private static final String CONFIG_FILE = "three" + File.separator + "platform.gm";

    private String flowSwitch = "0";

    public static PlatformConfig load(Context context) {
        return new PlatformConfig(context);
    }

    private PlatformConfig(Context context) {
        Properties properties = FileUtils.readProperties(context, CONFIG_FILE);
        if (properties != null) {
            flowSwitch = properties.getProperty("flow_switch", "0").trim();
        }
    }

    public String getFlowSwitch() {
        return flowSwitch;
    }
}
