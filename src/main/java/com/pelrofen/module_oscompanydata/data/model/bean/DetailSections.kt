package com.pelrofen.module_oscompanydata.data.model.bean

/** A company's financial section; the detail page only tells whether it came. */
class FinancialBean

/** A shareholder row; the detail page counts the rows. */
class ShareHolderBean

/** A manager row; the detail page counts the rows. */
class ManagerBean
