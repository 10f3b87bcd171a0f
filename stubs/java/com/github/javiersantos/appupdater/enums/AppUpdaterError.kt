// Stand-in for AppUpdater (com.github.javiersantos.appupdater), not served here. This file: why a
// check failed (here only when the installed version can't be read).
package com.github.javiersantos.appupdater.enums

enum class AppUpdaterError { UPDATE_VARIES_BY_DEVICE }
