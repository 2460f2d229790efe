// Stand-in backend: phones, groups and device actions.
package standin.backend

object HomeRoutes : Routes {
    override fun register(router: Router) = with(router) {
    }
}
