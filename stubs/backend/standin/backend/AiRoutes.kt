// Stand-in backend: the AI BFF and assistant servers.
package standin.backend

object AiRoutes : Routes {
    override fun register(router: Router) = with(router) {
    }
}
