package cn.elnonia.app.databinding

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
import cn.elnonia.app.R
import java.io.File
import java.lang.reflect.Modifier
import java.net.JarURLConnection
import org.junit.Assert.fail
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Every binding class of this package inflates its layout: each view it looks up is there, with the class
 * it is bound as. Layouts whose root is the caller's parent (<merge>) are inflated into a FrameLayout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BindingsInflateTest {

    @Test
    fun everyBindingInflates() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_CloudVMOS)
        val inflater = LayoutInflater.from(context)
        val classes = bindingClasses()
        // Until the build compiles this package, there is nothing to inflate.
        assumeTrue("no binding classes on the class path", classes.isNotEmpty())
        val failures = mutableListOf<String>()
        for (cls in classes) {
            try {
                val binding = inflate(cls, inflater, FrameLayout(context))
                if (binding == null) failures += "${cls.simpleName}: no inflate method"
                else if (rootOf(binding) == null) failures += "${cls.simpleName}: no root view"
            } catch (e: Throwable) {
                val cause = generateSequence(e) { it.cause }.last()
                failures += "${cls.simpleName}: ${cause.javaClass.simpleName}: ${cause.message}"
            }
        }
        if (failures.isNotEmpty()) fail("${failures.size} of ${classes.size} bindings fail to inflate:\n" + failures.joinToString("\n"))
    }

    private fun inflate(cls: Class<*>, inflater: LayoutInflater, parent: ViewGroup): Any? {
        cls.methods.firstOrNull { isStatic(it) && it.name == "inflate" && it.parameterTypes.contentEquals(arrayOf(LayoutInflater::class.java)) }
            ?.let { return it.invoke(null, inflater) }
        // merge layouts: inflate(inflater, parent) puts the views into parent
        cls.methods.firstOrNull { isStatic(it) && it.name == "inflate" && it.parameterTypes.contentEquals(arrayOf(LayoutInflater::class.java, ViewGroup::class.java)) }
            ?.let { return it.invoke(null, inflater, parent) }
        return null
    }

    private fun rootOf(binding: Any): View? = when (binding) {
        is ViewBinding -> binding.root
        else -> binding.javaClass.getMethod("getRoot").invoke(binding) as View?
    }

    private fun isStatic(m: java.lang.reflect.Method) = Modifier.isStatic(m.modifiers)

    /** The public binding classes of this package (not the data binding *Impl classes), from the class path. */
    private fun bindingClasses(): List<Class<*>> {
        val pkg = javaClass.`package`!!.name
        val path = pkg.replace('.', '/')
        val names = sortedSetOf<String>()
        for (url in javaClass.classLoader!!.getResources(path)) {
            when (url.protocol) {
                "file" -> File(url.toURI()).list()?.forEach { names += it }
                "jar" -> (url.openConnection() as JarURLConnection).jarFile.use { jar ->
                    jar.entries().asSequence().map { it.name }.filter { it.startsWith("$path/") }
                        .forEach { names += it.substringAfterLast('/') }
                }
            }
        }
        return names.filter { it.endsWith("Binding.class") && '$' !in it }
            .map { Class.forName("$pkg.${it.removeSuffix(".class")}") }
            .filter { Modifier.isPublic(it.modifiers) }
    }
}
