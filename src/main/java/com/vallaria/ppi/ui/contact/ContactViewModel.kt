/*
 * Thin ViewModel that hands contact-screen requests to DashboardRepository and returns whatever
 * LiveData it gives back, adding no logic of its own. The contact and antenna lists are exposed as
 * lazily built Deferred values, so the screen must await them from a coroutine. Mux lookups and
 * message sending are suspend functions called directly with their arguments.
 */
package com.vallaria.ppi.ui.contact

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.vallaria.ppi.data.db.entity.antenna.AntennaResponse
import com.vallaria.ppi.data.network.response.contact.ContactResponse
import com.vallaria.ppi.data.network.response.message.MessageResponse
import com.vallaria.ppi.data.network.response.mux.MuxResponse
import com.vallaria.ppi.data.repository.DashboardRepository
import com.vallaria.ppi.internal.lazyDeferred
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody

class ContactViewModel(private val dashboardRepository: DashboardRepository) : ViewModel() {

    /**
     * Built with lazyDeferred rather than in the constructor; callers await the Deferred to get
     * the LiveData.
     */
    val contact: Deferred<LiveData<out ContactResponse>> by lazyDeferred {
        dashboardRepository.getContactList()
    }

    /**
     * Same lazyDeferred wrapping as contact, applied to the repository's antenna list.
     */
    val antenna: Deferred<LiveData<out AntennaResponse>> by lazyDeferred {
        dashboardRepository.getAntennaList()
    }

    /**
     * Not wrapped or kept: each call asks the repository again for the mux options of the given
     * area id.
     */
    suspend fun mux(areaId:Int): LiveData<out MuxResponse> {
            return dashboardRepository.getMuxOptArea(areaId)
    }

    /**
     * Every field is passed on unchanged, with the attached file as propFile.
     */
    suspend fun sendMessage(
        type: String,
        name: String,
        email: String,
        receiver: String,
        transmitter: String,
        message: String,
        location: String,
        phone: String,
        propFile: MultipartBody.Part
        ): LiveData<out MessageResponse> {
        return dashboardRepository.postSaveMessage(
            type,
            name,
            email,
            receiver,
            transmitter,
            message,
            location,
            phone,
            propFile
        )
    }

}
