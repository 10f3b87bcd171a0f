/*
 * Declares the app's Glide module, which Glide's annotation processing picks up.
 */
package com.vallaria.ppi.internal.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class DashboardGlideModule: AppGlideModule()
