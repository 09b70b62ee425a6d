// Stands in for ExoPlayer's ExoPlayerImpl.ComponentListener: the player that metadata output updates.
package t4

class ComponentListener(@JvmField val player: ExoPlayerImpl)
