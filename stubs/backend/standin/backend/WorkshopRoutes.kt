// Stand-in backend: workflows, recordings, queues and tasks.
package standin.backend

object WorkshopRoutes : Routes {
    override fun register(router: Router) = with(router) {
    }
}
