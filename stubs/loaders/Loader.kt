// Stands in for Glide's model loading: ModelLoader, ModelLoaderFactory, MultiModelLoaderFactory (with Glide's registry setup), DataUrlLoader, ResourceLoader, UriLoader.
package loaders

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.Base64
import app.bridge.ServiceBridge
import com.bumptech.glide.load.data.DataFetcher
import java.io.ByteArrayInputStream
import java.io.InputStream

interface Loader {
    fun fetcher(model: Any): DataFetcher
}

interface LoaderFactory {
    fun build(factory: MultiLoaderFactory): Loader
}

interface UriFetcherFactory {
    fun buildFetcher(uri: Uri): DataFetcher
}

/** Glide's registry: data-URL strings, resource ids and local Uris, each loaded as an InputStream. */
class MultiLoaderFactory(context: Context) {
    private class Entry(val model: Class<*>, val data: Class<*>, val factory: LoaderFactory)

    private val entries = listOf(
        Entry(String::class.java, InputStream::class.java, ServiceBridge(21)),
        Entry(Int::class.javaObjectType, InputStream::class.java, ServiceBridge(context.resources, 22)),
        Entry(Uri::class.java, InputStream::class.java, ServiceBridge(context.contentResolver, 0)),
    )

    fun build(model: Class<*>, data: Class<*>): Loader =
        entries.first { it.model.isAssignableFrom(model) && data.isAssignableFrom(it.data) }.factory.build(this)
}

/** Kind 7 decodes "data:image/...;base64,..." URLs. */
class DataConverter(kind: Int) {
    fun decode(url: String): InputStream {
        val comma = url.indexOf(',')
        require(url.startsWith("data:image") && comma > 0 && url.substring(0, comma).endsWith(";base64")) { "Not a valid image data URL." }
        return ByteArrayInputStream(Base64.decode(url.substring(comma + 1), Base64.DEFAULT))
    }

    fun close(data: InputStream) = data.close()
}

/** Kind 1 is DataUrlLoader: the model's text is decoded through the converter. */
class ConvertingLoader(private val converter: DataConverter, kind: Int) : Loader {
    override fun fetcher(model: Any) = object : DataFetcher {
        private var data: InputStream? = null
        override fun loadData(): Any? = converter.decode(model.toString()).also { data = it }
        override fun cleanup() {
            data?.let(converter::close)
        }
    }
}

/** A resource id becomes its android.resource Uri, loaded by the Uri loader. */
class ResourceLoader(private val resources: Resources, private val uriLoader: Loader) : Loader {
    override fun fetcher(model: Any): DataFetcher {
        val id = model as Int
        return uriLoader.fetcher(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(id) +
            '/' + resources.getResourceTypeName(id) + '/' + resources.getResourceEntryName(id)))
    }
}

/** Glide's UriLoader: local Uris get the factory's fetcher. */
class UriLoader(private val factory: UriFetcherFactory) : Loader {
    override fun fetcher(model: Any) = factory.buildFetcher(model as Uri)
}
