package com.garbezo.rosetta.lib.passport;

import androidx.core.content.FileProvider;

/**
 * Lends the camera app the file that CameraActivity has it write the picture to (the manifest's
 * provider, with the paths of res/xml/rosetta_file_paths.xml).
 */
public class PassportFileProvider extends FileProvider {
}
