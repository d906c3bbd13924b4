/*
 * Resolves classpath resources to URLs by joining path segments with slashes. It uses this
 * object's class loader, or the system loader when that is null.
 */
package unnamed

import java.net.URL
import java.util.Optional

object ResourceLoader {
    fun getResource(vararg segments: String): URL = ResourceLoader.getResource(segments.joinToString("/"))
    fun getResource(path: String): URL = ResourceLoader.getResource(path, ResourceLoader.classLoaderOf(ResourceLoader::class.java))
    /**
     * The !! throws NullPointerException when no resource is found.
     */
    fun getResource(path: String?, classLoader: ClassLoader): URL = classLoader.getResource(path)!!

    private fun classLoaderOf(clazz: Class<*>): ClassLoader = Optional
        .ofNullable(clazz.classLoader)
        .orElseGet(ClassLoader::getSystemClassLoader)
}
