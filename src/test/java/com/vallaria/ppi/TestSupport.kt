package com.vallaria.ppi

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.vallaria.ppi.base.Config
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import stubserver.StubServer
import java.time.Duration

/**
 * The server stand-in, started once per class loader, and the host set-up the app's jobs need.
 */
object TestServer {
    val server = StubServer()
    val url: String = server.start()
}

/** Points the app and the place-search stand-ins at the server stand-in. */
fun useServer(): StubServer {
    Config.url = TestServer.url
    System.setProperty("nominatim.url", TestServer.url + "/")
    return TestServer.server
}

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * What Android does before an app runs and Robolectric leaves out: the manifest's content
 * providers (Firebase, Picasso, FileProvider) are created. Then the server is pointed at and the
 * permissions granted.
 */
fun startHost(): StubServer {
    @Suppress("DEPRECATION")
    val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
    info.providers?.forEach {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
    }
    grantAll()
    return useServer()
}

fun grantAll() = shadowOf(app).grantPermissions(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)

/** The device's position, as its GPS reports it. */
fun placeDevice(lat: Double, lng: Double) {
    val manager = app.getSystemService(LocationManager::class.java)
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        time = System.currentTimeMillis()
    })
}

private val sensorManager get() = app.getSystemService(SensorManager::class.java)

/** The accelerometer and magnetometer of the compass, there before an activity registers for them. */
fun addCompassSensors() = listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD).forEach {
    shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(it))
}

/** The device held flat, facing east: magnetic north lies to its left. */
fun faceEast() = repeat(3) {
    for ((type, values) in listOf(Sensor.TYPE_ACCELEROMETER to floatArrayOf(0f, 0f, 9.8f), Sensor.TYPE_MAGNETIC_FIELD to floatArrayOf(-20f, 0f, -40f)))
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensorManager.getDefaultSensor(type), values).build())
}

/**
 * Runs the main looper, its clock 100 ms ahead each round, while background work (the server,
 * image loads) goes on in real time, until condition holds.
 */
fun idleUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}
