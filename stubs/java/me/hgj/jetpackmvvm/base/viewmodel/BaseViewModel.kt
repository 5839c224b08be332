/*
 * Stand-in for the JetpackMvvm library's base view model (the registry does not serve the
 * library): the view models of the company data module extend an androidx ViewModel.
 */
package me.hgj.jetpackmvvm.base.viewmodel

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
