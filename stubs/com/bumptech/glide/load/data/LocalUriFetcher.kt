// Stands in for Glide's LocalUriFetcher family; kind 0 is StreamLocalUriFetcher (an InputStream from a ContentResolver).
package com.bumptech.glide.load.data

import android.content.ContentResolver
import android.net.Uri
import java.io.InputStream

class LocalUriFetcher(private val uri: Uri, private val resolver: ContentResolver, kind: Int) : DataFetcher {
    private var data: InputStream? = null

    override fun loadData(): Any? = resolver.openInputStream(uri).also { data = it }

    override fun cleanup() {
        data?.close()
    }
}
