package com.telmetro.app.ui.ads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AdvertiseViewModel(private val repository: AppRepository) : ViewModel() {

    private val _state = MutableStateFlow(AdvertiseUiState())
    val state: StateFlow<AdvertiseUiState> = _state.asStateFlow()

    /** Pricing + the member's ads. Also called again after a successful submit. */
    fun load() {
        viewModelScope.launch {
            // Fetched independently: one failure shouldn't withhold the other's good data.
            val pricing = (repository.adPricing() as? ApiResult.Ok)?.value
            val ads = (repository.myAds() as? ApiResult.Ok)?.value?.ads
            // loading clears even when both fetches fail; state then keeps its earlier pricing
            // and ads.
            _state.update {
                it.copy(
                    pricing = pricing ?: it.pricing,
                    ads = ads ?: it.ads,
                    loading = false,
                )
            }
        }
    }

    fun toggle(id: Long) {
        viewModelScope.launch {
            when (val result = repository.toggleMyAd(id)) {
                is ApiResult.Ok -> _state.update {
                    // Only the matching ad is swapped for the server's copy; if the id is absent,
                    // the list is unchanged.
                    it.copy(ads = it.ads.map { ad -> if (ad.id == id) result.value.ad else ad })
                }
                is ApiResult.Err -> _state.update { it.copy(message = result.message) }
            }
        }
    }

    fun submit(fields: Map<String, String>, file: File, mime: String) {
        if (_state.value.submitting) return // no double-tap
        // Set before launching, so a second call made before the coroutine runs already sees
        // submitting and returns.
        _state.update {
            it.copy(submitting = true, message = null, needsBalance = false)
        }
        viewModelScope.launch {
            val result = repository.createAd(fields, file, mime)
            // The upload file is deleted after every attempt, success or failure.
            file.delete()
            when (result) {
                is ApiResult.Ok -> {
                    val ad = result.value.ad
                    _state.update {
                        // The new ad goes first so it shows at once; the load() that follows keeps
                        // this list if the myAds fetch fails.
                        it.copy(submitting = false, ads = listOf(ad) + it.ads, submitted = ad)
                    }
                    // Refresh from the server.
                    load()
                }
                is ApiResult.Err -> _state.update {
                    it.copy(
                        submitting = false,
                        message = result.message,
                        needsBalance = result.code == "insufficient_balance",
                    )
                }
            }
        }
    }

    /** A local problem, shown like a server error. */
    fun problem(message: String) {
        _state.update { it.copy(message = message) }
    }

    fun clearMessage() {
        // Both cleared together, so a balance prompt never outlives its message.
        _state.update { it.copy(message = null, needsBalance = false) }
    }

    fun clearSubmitted() {
        _state.update { it.copy(submitted = null) }
    }
}
