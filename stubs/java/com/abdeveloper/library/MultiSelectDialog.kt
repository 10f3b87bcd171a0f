// Stand-in for MultiSelectDialog (com.abdeveloper.library), not served here: only the members this app
// calls. The app builds the dialog but never shows it, so this keeps the settings and shows nothing.
package com.abdeveloper.library

class MultiSelectDialog {

    interface SubmitCallbackListener {
        fun onSelected(selectedIds: ArrayList<Int>?, selectedNames: ArrayList<String>?, dataString: String?)
        fun onCancel()
    }

    private var title: String = ""
    private var titleSize: Float = 0f
    private var positiveText: String = ""
    private var negativeText: String = ""
    private var minSelectionLimit: Int = 1
    private var maxSelectionLimit: Int = 0
    private var choices: ArrayList<MultiSelectModel> = ArrayList()
    private var submitCallback: SubmitCallbackListener? = null

    fun title(title: String) = apply { this.title = title }

    fun titleSize(size: Float) = apply { titleSize = size }

    fun positiveText(text: String) = apply { positiveText = text }

    fun negativeText(text: String) = apply { negativeText = text }

    fun setMinSelectionLimit(limit: Int) = apply { minSelectionLimit = limit }

    fun setMaxSelectionLimit(limit: Int) = apply { maxSelectionLimit = limit }

    fun multiSelectList(list: ArrayList<MultiSelectModel>) = apply { choices = list }

    fun onSubmit(callback: SubmitCallbackListener) = apply { submitCallback = callback }
}
