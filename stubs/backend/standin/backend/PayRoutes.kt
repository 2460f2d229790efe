// Stand-in backend: goods, orders, payments, coupons, beans and codes.
package standin.backend

object PayRoutes : Routes {
    override fun register(router: Router) = with(router) {
    }
}
