package com.beltavo.sdk.SDKMgr;

import androidx.core.content.FileProvider;

/**
 * The bridge's own FileProvider (authority "<package>.provider", paths in
 * res/xml/sdk_file_paths.xml, both declared in the manifest). A subclass of its own keeps it from
 * clashing with a FileProvider the game declares.
 */
public class SDKFileProvider extends FileProvider {
}
