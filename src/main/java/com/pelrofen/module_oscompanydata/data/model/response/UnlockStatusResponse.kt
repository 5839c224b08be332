package com.pelrofen.module_oscompanydata.data.model.response

/** The company's unlock state for the user: 1 for yes. */
class UnlockStatusResponse(val is_unlocked: Int, val is_recommended: Int)
