/*
 * Builds one shared set of services from the Application: the session store feeds the API client,
 * and both feed the repository used by calls and billing.
 */
package com.telmetro.app

import android.app.Application
import com.telmetro.app.billing.PlayBilling
import com.telmetro.app.call.CallManager
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.SessionStore
import com.telmetro.app.data.api.ApiClient

class AppContainer(app: Application) {
    val session = SessionStore(app)
    private val client = ApiClient(session)
    val repository = AppRepository(client, session)
    val calls = CallManager(app, repository)
    val billing = PlayBilling(app, repository)
}
