// Stands in for Glide's DataFetcher: loads the data of one model.
package com.bumptech.glide.load.data

interface DataFetcher {
    fun loadData(): Any?
    fun cleanup()
}
