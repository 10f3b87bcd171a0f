// Stand-in for MultiSelectDialog (com.abdeveloper.library), not served here: only the members this app
// calls. This file: one choice of the dialog.
package com.abdeveloper.library

class MultiSelectModel(val id: Int, val name: String)
