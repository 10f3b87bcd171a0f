/*
 * Sets up app-wide state when the process starts and supplies the dependency container that the
 * rest of the app retrieves objects from. On creation it keeps a static reference to itself and
 * initializes date-time support. The Kodein container is built lazily and binds the API service,
 * location client, connectivity interceptor, network source and repository as shared singletons.
 * Each constructor argument is resolved by type from the same container.
 */
package com.vallaria.ppi

import android.app.Application
import android.content.Context
import com.vallaria.ppi.data.network.DashboardApiService
import com.vallaria.ppi.data.network.interceptor.ConnectivityInterceptor
import com.vallaria.ppi.data.network.interceptor.ConnectivityInterceptorImpl
import com.vallaria.ppi.data.network.source.DashboardNetworkSource
import com.vallaria.ppi.data.network.source.DashboardNetworkSourceImpl
import com.vallaria.ppi.data.repository.DashboardRepository
import com.vallaria.ppi.data.repository.DashboardRepositoryImpl
import com.vallaria.ppi.ui.contact.ContactViewModelFactory
import com.vallaria.ppi.ui.faq.FaqViewModelFactory
import com.vallaria.ppi.ui.guide.GuideViewModelFactory
import com.vallaria.ppi.ui.information.InformationViewModelFactory
import com.vallaria.ppi.ui.maps.MapsViewModelFactory
import com.vallaria.ppi.ui.news.NewsViewModelFactory
import com.vallaria.ppi.ui.news.detail.NewsDetailViewModelFactory
import com.vallaria.ppi.ui.perangkat.PerangkatViewModelFactory
import com.google.android.gms.location.LocationServices
import com.jakewharton.threetenabp.AndroidThreeTen
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.androidXModule
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

class DashboardApplication : Application(), KodeinAware {

    companion object {
        /**
         * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException;
         * the private setter keeps assignment inside this class.
         */
        lateinit var iContext: DashboardApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        iContext = this
        // ThreeTenABP needs its time-zone data loaded here, before any code uses zoned date-time
        // values.
        AndroidThreeTen.init(this)
    }

    /**
     * Kodein.lazy defers building the container until kodein is first accessed. The imported
     * androidXModule supplies Android bindings such as the Context that the location client asks
     * for.
     */
    override val kodein = Kodein.lazy {
        import(androidXModule(this@DashboardApplication))

        //Dashboard instance
        bind() from singleton { DashboardApiService(instance()) }

        //Location Client
        bind() from singleton { LocationServices.getFusedLocationProviderClient(instance<Context>())}

        //ConnectivityInterceptor
        bind<ConnectivityInterceptor>() with singleton { ConnectivityInterceptorImpl(instance()) }

        //Network Source
        bind<DashboardNetworkSource>() with singleton { DashboardNetworkSourceImpl(instance()) }

        //Repository
        bind<DashboardRepository>() with singleton { DashboardRepositoryImpl(instance()) }

        //BindFactory
        bind() from provider { MapsViewModelFactory(instance()) }
        // Provider bindings build a new factory on every retrieval, unlike the singletons above,
        // which are created once and shared.
        bind() from provider { ContactViewModelFactory(instance()) }
        bind() from provider { FaqViewModelFactory(instance()) }
        bind() from provider { GuideViewModelFactory(instance()) }
        bind() from provider { NewsViewModelFactory(instance()) }
        bind() from provider { NewsDetailViewModelFactory(instance()) }
        bind() from provider { PerangkatViewModelFactory(instance()) }
        bind() from provider { InformationViewModelFactory(instance()) }
    }

}
