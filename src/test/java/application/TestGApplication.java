package application;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric, which uses this class in place of the manifest's
 * GApplication: Robolectric leaves ApplicationInfo.nativeLibraryDir null, so SoLoader (called by
 * Fresco.initialize) is put in test mode before the app starts.
 */
public class TestGApplication extends GApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
