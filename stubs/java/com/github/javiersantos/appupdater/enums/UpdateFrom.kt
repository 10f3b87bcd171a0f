// Stand-in for AppUpdater (com.github.javiersantos.appupdater), not served here. This file: where to
// look for updates (only the store this app uses).
package com.github.javiersantos.appupdater.enums

enum class UpdateFrom { GOOGLE_PLAY }
