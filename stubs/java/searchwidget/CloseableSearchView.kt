// Stand-in for the searchBar / searchView widgets of activity_maps: no served library has their
// close(), so this is a minimal view whose close() hides it.
package searchwidget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class CloseableSearchView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun close() {
        visibility = View.GONE
    }
}
