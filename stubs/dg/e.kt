// Stands in for the minified Timber facade (e.a = Timber.Forest, b = plant); hands on to timber.log.Timber.
package dg

import timber.log.Timber

class e {
    object a {
        fun b(tree: Timber.Tree) = Timber.plant(tree)
    }
}
