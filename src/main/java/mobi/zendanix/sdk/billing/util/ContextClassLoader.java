/*
 * DexClassLoader that behaves like its parent, except that it logs each resource name at debug
 * level before delegating the lookup.
 */
package mobi.zendanix.sdk.billing.util;

import dalvik.system.DexClassLoader;

import java.io.InputStream;

import mobi.zendanix.sdk.util.Logger;

public class ContextClassLoader extends DexClassLoader {

    public ContextClassLoader(String dexPath, String optimizedDirectory, String libraryPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, libraryPath, parent);
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        Logger.d("Loading resource:" + name);
        return super.getResourceAsStream(name);
    }

}
