/*
 * Checks that every app layout inflates under the app theme. Layouts that have a generated
 * view-binding class are inflated through that class's static inflate method. This fails the test
 * if a binding expects a view the layout lacks.
 */
package pl.evtatro.mobile

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    /** Every layout inflates with the app theme, and each binding class finds all its views. */
    @Test
    fun everyLayoutInflatesAndBinds() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(R.style.Theme_PAD)
        val inflater = LayoutInflater.from(ContextThemeWrapper(activity, R.style.Theme_PAD)).cloneInContext(activity)
        var bound = 0
        for (field in R.layout::class.java.fields) {
            val id = field.getInt(null)
            val bindingName = "pl.evtatro.mobile.databinding." +
                field.name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "Binding"
            val binding = try { Class.forName(bindingName) } catch (_: ClassNotFoundException) { null }
            if (binding == null) {
                // Layouts without a binding class are still inflated, so a broken one still fails
                // the test.
                inflater.inflate(id, FrameLayout(activity), false)
            } else {
                binding.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                    .invoke(null, inflater, FrameLayout(activity), false)
                bound++
            }
        }
        // Pins how many layouts have binding classes; adding or removing one means changing 17.
        assertEquals(17, bound)
    }
}
