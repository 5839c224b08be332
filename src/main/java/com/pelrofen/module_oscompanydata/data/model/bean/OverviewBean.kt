package com.pelrofen.module_oscompanydata.data.model.bean

/** A company's registration overview: its international and native names. */
class OverviewBean(val interName: OverviewField, val nativeName: OverviewField) {
    /** One entry of the overview. */
    class OverviewField(val value: String?)
}
