// Stand-in for AppUpdater (com.github.javiersantos.appupdater), not served here. This file: the
// answer of a check.
package com.github.javiersantos.appupdater.objects

import java.net.URL

class Update(val latestVersion: String, val urlToDownload: URL)
