// Stand-in backend: account settings, feedback, grants and transfers, invites, cloud space, uploads and OSS.
package standin.backend

object MineRoutes : Routes {
    override fun register(router: Router) = with(router) {
    }
}
