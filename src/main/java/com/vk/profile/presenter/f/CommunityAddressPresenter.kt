/*
 * Presents a community's addresses: it builds the address repository, reads the device's last
 * known location, loads plain addresses for it, and only then creates the PaginationHelper that
 * pages full addresses with this class as data source. Page results, single-address loads and
 * errors go to CommunityAddressView. initRepository must run before any call that uses the
 * repository, and every subscription is added to one CompositeDisposable that release disposes.
 */
package com.vk.profile.presenter.f

import android.Manifest
import android.annotation.SuppressLint
import android.location.Location

import androidx.core.content.ContextCompat

import com.vk.core.extensions.addTo
import com.vk.core.extensions.withLoader
import com.vk.core.util.Optional
import com.vk.dto.profile.Address
import com.vk.dto.profile.PlainAddress
import com.vk.lists.PaginationHelper
import com.vk.profile.data.AddressesRepository
import com.vk.profile.utils.AddressesUtils
import com.vk.profile.view.CommunityAddressView

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class CommunityAddressPresenter(private val ownerId: Int, val view: CommunityAddressView) : AddressesRepository.Listener, PaginationHelper.DataSource<List<Address>>, PaginationHelper.DataInfoProvider {

    /**
     * Set only by initRepository; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var addressesRepository: AddressesRepository
    val disposables = CompositeDisposable()

    var location: Location? = null
    var paginationHelper: PaginationHelper? = null

    /**
     * Zero is PackageManager.PERMISSION_GRANTED, so this is true when fine location has been
     * granted.
     */
    private val hasLocationPermission: Boolean
        get() = ContextCompat.checkSelfPermission(view.ctx, Manifest.permission.ACCESS_FINE_LOCATION) == 0


    /**
     * Always reports data present and no error to the pagination helper.
     */
    override fun isEmpty() = false

    override fun hasError() = false

    /**
     * The offset is not passed on: loadNext and reload make the same argument-free repository
     * call.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper) = addressesRepository.loadAddresses()

    override fun reload(helper: PaginationHelper, fromCache: Boolean) = addressesRepository.loadAddresses()

    fun loadAddress(address: PlainAddress) {
        addressesRepository
        .getAddress(address.id)
        .withLoader(view.ctx, 1500L)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<Address>{ view.showAddress(it) }, Consumer<Throwable>{ view.onAddressLoadError() })
        .addTo(disposables)
    }

    @SuppressLint("CheckResult")
    override fun subscribeToPage(page: Observable<List<Address>>?, fromCache: Boolean, helper: PaginationHelper) {
        // A null page subscribes to nothing. For each emitted list, the helper's hasMore is
        // refreshed from the repository before the view shows the list, with fromCache passed
        // through.
        if (page != null) {
            page.subscribe(Consumer<List<Address>>{address ->
                helper.setHasMore(addressesRepository.hasMore())
                view.showAddresses(address, fromCache)
            }, Consumer<Throwable>{ view.showError(it) })
            .addTo(disposables)
        }
    }

    override fun onPlainAddressesLoaded(list: List<PlainAddress>) {
        view.setPlainAddresses(list)
    }

    override fun clear() {
        
    }

    fun plainAddresses() = addressesRepository.getPlainAddresses()

    /**
     * Each call builds a new PaginationHelper once the plain addresses arrive, replacing any
     * earlier one; refreshPage does nothing until then.
     */
    protected open fun loadLocation() {
        view.showProgress(true)

        AddressesUtils
        .getLastKnownLocationOptional(view.ctx)
        .doOnNext(Consumer<Optional<Location>>{
            // Stored before the view is told, so location is current when onLocationUpdated runs.
            location = it.get()
            view.onLocationUpdated(location)
        })
        .flatMap(Function<Optional<Location>, Observable<List<PlainAddress>>>{
            addressesRepository.loadPlainAddresses(it.get())
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<List<PlainAddress>>{
            paginationHelper =
            PaginationHelper.PaginationBuilder(this@CommunityAddressPresenter)
            .setDataInfoProvider(this@CommunityAddressPresenter)
            .build(view.getPaginatedView())

        }, Consumer<Throwable>{ view.showError(it) })
        .addTo(disposables)
    }

    fun initRepository() {
        // The presenter is passed as the Listener, so repository results reach
        // onPlainAddressesLoaded.
        addressesRepository = AddressesRepository(ownerId, this, true)
        if(!hasLocationPermission) {
            loadLocation()
        }
    }

    fun release() {
        // A disposed CompositeDisposable disposes anything added later, so loads started after
        // release are cancelled at once.
        disposables.dispose()
    }

    fun checkLocation() {
        if(!hasLocationPermission) {
            loadLocation()
        }
    }

    fun requestLocation() {
        loadLocation()
    }

    fun refreshPage() {
        paginationHelper?.reload()
    }
}
