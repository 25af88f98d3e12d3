/*
 * Runs as an androidx.startup initializer that stores the application context, the Application
 * when one is found, and the initialization time in shared properties. It then resolves services
 * from the ServiceProvider registry. The activity data source lookup runs synchronously, and any
 * failure in it is dropped. The orientation repository call and the Cronet provider install run in
 * a coroutine on startupDispatcher, and their errors are discarded.
 */
package com.unity3d.services.core.configuration

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.google.android.gms.net.CronetProviderInstaller
import com.unity3d.ads.core.data.datasource.CurrentActivityDataSource
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.properties.ClientProperties
import com.unity3d.services.core.properties.SdkProperties
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class AdsSdkInitializer(private val startupDispatcher: CoroutineDispatcher = Dispatchers.Default) : Initializer<Unit> {

	override fun create(context: Context) {
		ClientProperties.setApplicationContext(context.applicationContext)
		// The passed context is used when it is itself an Application, and its applicationContext
		// otherwise; if neither is one, no Application is set.
		if (context is Application) {
			ClientProperties.setApplication(context)
		} else if (context.applicationContext is Application) {
			ClientProperties.setApplication(context.applicationContext as Application)
		}
		SdkProperties.setAppInitializationTimeSinceEpoch(System.currentTimeMillis())

		// Resolve the current activity data source; a failure here is ignored
		runCatching {
			ServiceProvider.getRegistry().getService("", CurrentActivityDataSource::class)
		}

		// Errors thrown during startup work are swallowed by the empty handler
		(CoroutineScope(startupDispatcher) + CoroutineExceptionHandler { _, _ -> }).launch {
			ServiceProvider.getRegistry().getService("", OrientationRepository::class).invoke()

			try {
				CronetProviderInstaller.installProvider(context)
			} catch (e: Throwable) {}
		}
	}

	/**
	 * An empty list means no other initializer has to run before this one.
	 */
	override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
