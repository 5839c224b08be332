package com.pelrofen.module_oscompanydata.data.model.bean

/** The detail page's unlock state: unlocked, unlocked just now by this user, recommended. */
class UnlockRefreshData(val unlocked: Boolean, val unlockedNow: Boolean, val recommended: Boolean)
