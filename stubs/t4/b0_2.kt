// Stands in for ExoPlayer's ExoPlayerImpl.ComponentListener: the player (a) that metadata output updates.
package t4

class b0_2(@JvmField val a: e0)
