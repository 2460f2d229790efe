// Stand-in backend: the stream server (PLEX v2) and the cloud-phone SDK host.
package standin.backend

object StreamRoutes : Routes {
    override fun register(router: Router) = with(router) {
    }
}
